/*
 * Shows the work-table screen as a vertical list of tool groups and opens a different activity for
 * whichever tool entry is tapped. initView sets up the RecyclerView, initData builds two
 * WorkTableBean groups of WorkTableEnum entries and binds a WorkTableAdapter to that view, and
 * initListeners attaches the click handler to the adapter. The three must run in that order, or
 * the bind or listener call meets a null field. A click hands its WorkTableEnum to jumpTo, which
 * switches on the enum's numeric type to pick the target screen.
 */
package com.dorvizo.employee.main.ui.main.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.main.WorkTableBean;
import com.dorvizo.employee.main.modle.bean.main.WorkTableEnum;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.home.activity.ProjectOrderActivity;
import com.dorvizo.employee.main.ui.main.adapter.WorkTableAdapter;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerManageActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerVisitActivity;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkTableFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_table;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    /**
     * Set in initView and used again by initData as the view the adapter binds to.
     */
    private RecyclerView recyclerView;
    /**
     * Group list shared with the adapter; it is created only when null, and each initData call
     * appends the two groups to it.
     */
    private List<WorkTableBean> beanList;
    /**
     * Created in initData; initListeners dereferences it, so it must exist before listeners are
     * attached.
     */
    private WorkTableAdapter adapter;

    @Override
    protected void initView(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.mRecycleView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds 10 dp of vertical spacing between groups, converted to pixels for the current
        // display.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F),
         RecyclerView.VERTICAL));
    }

    @Override
    protected void initData() {
        if (this.beanList == null) {
            this.beanList = new ArrayList<>();
        }
        // First group: a single tab entry for the errand tool and no grid list.
        WorkTableBean errandBean = new WorkTableBean();
        errandBean.setTitle("门店工具");
        List<WorkTableEnum> errandTab = new ArrayList<>();
        errandTab.add(WorkTableEnum.ERRAND);
        errandBean.setTabList(errandTab);

        // The second group carries two lists: a tab list holding the project-order entry and a
        // grid list holding three customer-related entries; the adapter decides how each list is
        // drawn.
        WorkTableBean customerServiceBean = new WorkTableBean();
        customerServiceBean.setTitle("业务助手");
        List<WorkTableEnum> customerServiceTab = new ArrayList<>();
        customerServiceTab.add(WorkTableEnum.PROJECT_ORDER);
        List<WorkTableEnum> customerTab = new ArrayList<>();
        customerTab.add(WorkTableEnum.CUSTOMER_MANAGEMENT);
        customerTab.add(WorkTableEnum.CUSTOMER_VISIT);
        customerTab.add(WorkTableEnum.ORDER_FORECAST);
        customerServiceBean.setGridList(customerTab);
        customerServiceBean.setTabList(customerServiceTab);


        // Insertion order sets display order, so the errand group appears above the business
        // group.
        this.beanList.add(errandBean);
        this.beanList.add(customerServiceBean);

        this.adapter = new WorkTableAdapter(this.beanList);
        // Binding attaches the adapter to the RecyclerView from initView, so initView must have
        // run first.
        this.adapter.bindToRecyclerView(this.recyclerView);
    }

    @Override
    protected void initListeners() {
        // The adapter reports group and child positions, the group bean and the tapped enum.
        this.adapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Ignores the positions and the bean and forwards only the tapped entry, so navigation depends
     * solely on the enum's type code.
     */
    private void onItemClick(BaseQuickAdapter parent, BaseQuickAdapter adapter, View view, int groupPosition, int childPosition, WorkTableBean groupBean, WorkTableEnum tableEnum) {
        this.jumpTo(tableEnum);
    }

    private void jumpTo(WorkTableEnum tableEnum) {
        // A click with no enum does nothing instead of failing at the switch.
        if (tableEnum == null) {
            return;
        }
        // Type codes map to screens: 0 errand run, 1 project order, 2 customer management, 3
        // customer-visit selection, 4 customer selection; any other code falls through with no
        // action.
        switch (tableEnum.getType()) {
            case 0:
                this.toErrandRun();
                break;
            case 1:
                this.toProjectOrder();
                break;
            case 2:
                this.toCustomerManage();
                break;
            case 3:
                this.toSelectCustomerVisit();
                break;
            case 4:
                this.toSelectCustomer();
        }
    }


    private void toSelectCustomerVisit() {
        NavigationUtils.startActivity(this.getActivity(), SelectCustomerVisitActivity.class);
    }

    private void toSelectCustomer() {
        NavigationUtils.startActivity(this.getActivity(), SelectCustomerActivity.class);
    }

    private void toCustomerManage() {
        NavigationUtils.startActivity(this.getActivity(), CustomerManageActivity.class);
    }

    private void toErrandRun() {
        NavigationUtils.startActivity(this.getActivity(), ErrandRunActivity.class);

    }

    private void toProjectOrder() {
        // Unlike the other targets, this screen is opened through its own start helper, with a
        // fixed page URL passed in.
        ProjectOrderActivity.start(getActivity(), "https://app.example/bookingApp/index.html#/");

    }

    /**
     * Nothing is fetched here; the list is built entirely in initData.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public boolean handleBackPressed() {
        // Always reports the back press as not handled by this fragment.
        return false;
    }

    @Override
    public void onSingleClick(View view) {
        // No view ids are matched, so clicks routed here have no effect.
        switch (view.getId()) {
            default:
        }
    }
}

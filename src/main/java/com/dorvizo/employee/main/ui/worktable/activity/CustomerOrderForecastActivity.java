/*
 * Shows one customer's number, contact and company, and lists that customer's projects; tapping a
 * project opens its assessment screen. start puts the customer into the intent extras under
 * "data", and initData reads it back, binds the adapter and fills the header. onResume requests
 * the project list whenever loaded is false. A ProjectAssessEvent reloads the list at once if this
 * screen is on top, or clears loaded so the next resume reloads it.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectBean;
import com.dorvizo.employee.main.modle.event.ProjectAssessEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.CustomerProjectAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CustomerApi;
import unnamed.SimpleApiCallback;

public class CustomerOrderForecastActivity extends BaseActivity {

    /**
     * Null when the screen is started without a customer; the header and the project request are
     * then skipped.
     */
    private CRMBean customer;
    private CustomerProjectAdapter projectAdapter;
    /**
     * Gates the project request in onResume; the event handler sets it false when this screen is
     * not on top.
     */
    private boolean loaded;

    private ImageButton backButton;
    private TextView customerNumberView;
    private TextView contactNameView;
    private TextView companyNameView;
    private RecyclerView recyclerView;

    /**
     * A null customer leaves "data" out of the bundle, and initData checks containsKey before
     * reading it.
     */
    public static void start(Context context, CRMBean customer) {
        Bundle bundle = new Bundle();
        if (customer != null) {
            bundle.putSerializable("data", customer);
        }
        NavigationUtils.startActivity(context, CustomerOrderForecastActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_forecast;
    }

    @Override
    protected int getEventBusMode() {
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        customerNumberView = findViewById(R.id.tv_customer_number);
        contactNameView = findViewById(R.id.tv_contact_name);
        companyNameView = findViewById(R.id.tv_company_name);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), RecyclerView.VERTICAL));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            customer = (CRMBean) bundle.getSerializable("data");
        }
        projectAdapter = new CustomerProjectAdapter();
        projectAdapter.bindToRecyclerView(recyclerView);
        bindCustomerInfo();
    }

    private void bindCustomerInfo() {
        if (customer == null) {
            return;
        }
        // getCode is a String; String.valueOf shows a null code as the text "null".
        customerNumberView.setText(String.valueOf(customer.getCode()));
        contactNameView.setText(customer.getName());
        companyNameView.setText(customer.getCompanyName());
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        // Passes the tapped row's project bean to the assessment screen.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                CustomerProjectBean projectBean = projectAdapter.getItem(position);
                openProjectAssess(projectBean);
            }
        });
    }

    private void openProjectAssess(CustomerProjectBean project) {
        CustomerProjectAssessActivity.start(getActivityInstance(), project);
    }

    @Override
    protected void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            loadProjects();
        }
    }

    /**
     * Sends only customerId, with no paging; each success replaces all rows with setNewData.
     */
    private void loadProjects() {
        if (customer == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("customerId", customer.getCustomerId());
        CustomerApi.getInstance().getCustomerProject(getActivityInstance(), params, new SimpleApiCallback<List<CustomerProjectBean>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(List<CustomerProjectBean> projectBeans) {
                projectAdapter.setNewData(projectBeans);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProjectAssessEvent(ProjectAssessEvent event) {
        ActivityStack activityStack = ActivityStack.getInstance();
        // Reloads at once only when this screen is visible on top; otherwise clearing loaded
        // defers the reload to onResume.
        if (activityStack.isActivityOnTop(getActivityInstance())) {
            loadProjects();
        } else {
            loaded = false;
        }
    }

}

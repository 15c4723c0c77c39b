/*
 * Lists one customer's visits page by page in a pull-to-refresh list, with a header taken from the
 * CRMBean passed to start. Both pull gestures start a LoadRecordsTask, whose onPostExecute either
 * resets to the first page through refresh or requests the current page through loadRecords,
 * depending on the refreshing flag. Results replace or extend the adapter, and pageIndex advances
 * only after a non-empty page. loading blocks overlapping requests until finishLoading clears it,
 * and loaded controls the automatic refresh in onResume. Rows and the add button open
 * VisitDetailActivity, whose save event triggers a reload.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerVisitBean;
import com.dorvizo.employee.main.modle.event.CustomerVisitEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.VisitRecordAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SimpleApiCallback;
import unnamed.CustomerApi;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class VisitRecordActivity extends BaseActivity{

    private static final int PAGE_SIZE = 20;
    private ImageButton backButton;
    private ImageButton addButton;
    private TextView customerNumberView;
    private TextView contactNameView;
    private TextView companyNameView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * False until the first load finishes, and reset by onVisitEvent, so onResume knows when to
     * refresh.
     */
    private boolean loaded;
    // 正在加载中
    private boolean loading;
    // 当前页码
    private int pageIndex = 1;
    // 第一页码
    private int startPage = 1;
    // 是否刷新操作
    private boolean refreshing = true;

    private CRMBean crmBean;
    private VisitRecordAdapter adapter;

    public static void start(Context context, @NonNull CRMBean data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        NavigationUtils.startActivity(context, VisitRecordActivity.class, bundle);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        addButton = findViewById(R.id.ib_add);
        customerNumberView = findViewById(R.id.tv_customer_number);
        contactNameView = findViewById(R.id.tv_contact_name);
        companyNameView = findViewById(R.id.tv_company_name);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), RecyclerView.VERTICAL));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            crmBean = (CRMBean) bundle.getSerializable("data");
        }

        adapter = new VisitRecordAdapter();
        adapter.bindToRecyclerView(recyclerView);
        showCrmInfo();
    }

    private void showCrmInfo() {
        if (crmBean == null) {
            return;
        }
        customerNumberView.setText(String.valueOf(crmBean.getCode()));
        contactNameView.setText(crmBean.getName());
        companyNameView.setText(crmBean.getCompanyName());
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Each gesture only sets refreshing and starts a task; the page to request is chosen when
        // the task finishes.
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the item from this activity's adapter field, not from the adapter
                // parameter.
                openVisitDetail(VisitRecordActivity.this.adapter.getItem(position));
            }
        });
    }

    /**
     * loading is set right after execute, and since onPostExecute runs later on the main thread,
     * the flag is already true before any request starts.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!loading) {
            refreshing = true;
            LoadRecordsTask task = new LoadRecordsTask();
            task.execute();
            loading = true;
        }
    }

    /**
     * pageIndex is left as it is, because appendRecords already advanced it past the last page
     * that returned rows.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (!loading) {
            refreshing = false;
            LoadRecordsTask task = new LoadRecordsTask();
            task.execute();
            loading = true;
        }
    }

    private void openVisitDetail(CustomerVisitBean data) {
        // A null item, as from the add button, opens the detail screen with visitId 0.
        VisitDetailActivity.start(getActivityInstance(), crmBean, data == null ? 0 : data.getVisitId());
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_add:
                openVisitDetail(null);
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume, and after a save event received while covered, this starts a
        // refresh through the layout.
        if (!loaded) {
            autoRefresh();
        }
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            // Starting the layout's refresh animation also calls the onRefresh listener, so the
            // load goes through the same loading guard.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visit_record;
    }

    public void refresh() {
        // Resetting to startPage makes the request fetch page 1 again, and appendRecords then
        // replaces the list.
        pageIndex = startPage;
        refreshing = true;
        loadRecords();
    }

    @Override
    protected int getEventBusMode() {
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    /**
     * Both finish calls are made because either a refresh or a load-more may be the active
     * gesture.
     */
    private void finishLoading() {
        loading = false;
        loaded = true;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void loadRecords() {
        // Without a customer there is nothing to query, but the spinner must still stop and
        // loading must be cleared.
        if (crmBean == null) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("customerId", crmBean.getCustomerId());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);

        CustomerApi.getInstance().getCustomerVisitByPage(getActivityInstance(), params, new SimpleApiCallback<List<CustomerVisitBean>>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(List<CustomerVisitBean> data) {
                appendRecords(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // finishLoading is called from onFinish rather than from onSuccess or onError, so
                // it is not tied to either outcome.
                finishLoading();
            }
        });
    }

    private void appendRecords(List<CustomerVisitBean> items) {
        // With a page size of 20, a refresh that returns 20 rows replaces the list and moves
        // pageIndex from 1 to 2, so the next load-more asks for page 2. An empty or null page
        // leaves pageIndex unchanged.
        if (items != null && items.size() > 0) {
            if (refreshing) {
                adapter.setNewData(items);
            } else {
                adapter.addData(items);
            }
            pageIndex++;
        } else {
            // 第一页就没有数据
            if (refreshing) {
                adapter.setNewData(items);
            }
            // Marks the end of the list so further load-more gestures are not offered.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitEvent(CustomerVisitEvent event) {
        if (event == null) {
            return;
        }

        // If this screen is in front, it reloads at once; otherwise clearing loaded makes onResume
        // reload when the user returns.
        if (event.getEditType() == CustomerVisitEvent.TYPE_SAVE_VISIT) {
            if (ActivityStack.getInstance().isActivityOnTop(getActivityInstance())) {
                autoRefresh();
            } else {
                loaded = false;
            }
            return;
        }

    }

    /**
     * Carries no data: doInBackground returns null, and the work happens on the main thread once
     * the task completes.
     */
    private class LoadRecordsTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... values) {
            return fetchRecords(values);
        }

        // No background work; the request is started from onPostExecute
        protected String[] fetchRecords(final Void... data) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] items) {
            onRecordsLoaded(items);
        }

        protected void onRecordsLoaded(String[] items) {
            // refreshing is read here, when the task finishes, and not when it was started.
            if (refreshing) {
                refresh();
            } else {
                loadRecords();
            }
            super.onPostExecute(items);
        }
    }

}

/*
 * Shows a refreshable list of assessments for one project and opens a screen to add an assessment.
 * A pull to refresh calls onRefresh, which sets refreshing and loading and starts
 * ProjectAssessLoadTask; the task's onPostExecute calls reload, which requests page 1 through
 * CustomerApi. showAssessList marks which rows are enabled and replaces or appends them, and
 * onFinish clears loading through onLoadComplete. Only a ProjectAssessEvent of the save type
 * refreshes the list, at once if this screen is on top, otherwise on the next resume.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectAssessBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectBean;
import com.dorvizo.employee.main.modle.event.ProjectAssessEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.ProjectAssessAdapter;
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

import unnamed.CustomerApi;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class CustomerProjectAssessActivity extends BaseActivity {

    /**
     * Sent as pageSize; the footer shows no more data only after an empty page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Null when started without a project; the title stays unset, and requestAssessList completes
     * without calling the API.
     */
    private CustomerProjectBean project;
    private ProjectAssessAdapter assessAdapter;
    private boolean loaded;
    /**
     * Carries over from one page to the next so appended rows stay disabled after a type 1 row;
     * only a refresh resets it to false.
     */
    private boolean allAssessed = false;

    private ImageButton backButton;
    private ImageButton addButton;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * One-based page number of the next request; reset to 1 by reload and increased only after a
     * non-empty page.
     */
    private int pageIndex = 1;
    private int startPage = 1;
    private boolean refreshing = true;
    /**
     * Blocks overlapping requests; set when the task starts and cleared in onLoadComplete.
     */
    private boolean loading;

    public static void start(Context context, CustomerProjectBean project) {
        Bundle bundle = new Bundle();
        if (project != null) {
            bundle.putSerializable("data", project);
        }
        NavigationUtils.startActivity(context, CustomerProjectAssessActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_project_forecast;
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
        addButton = findViewById(R.id.ib_add);
        titleView = findViewById(R.id.tv_title);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(5.0F), RecyclerView.VERTICAL));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            project = (CustomerProjectBean) bundle.getSerializable("data");
        }
        if (project != null) {
            titleView.setText(project.getName());
        }
        assessAdapter = new ProjectAssessAdapter();
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        assessAdapter.setEmptyView(emptyView);
        assessAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // With load-more off, only onRefresh starts the task, and it sets refreshing true, so
        // every load goes through reload and page 1.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> {
            onRefresh(layout);
        });
    }

    /**
     * A gesture made while a load is running is dropped; its spinner stops when the running load
     * calls onLoadComplete.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!loading) {
            refreshing = true;
            new ProjectAssessLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ib_add:
                openAddAssess();
                break;
            default:
                break;
        }
    }

    private void openAddAssess() {
        // Passes the project as held here, which may be null.
        AddProjectAssessActivity.start(getActivityInstance(), project);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            autoRefresh();
        }
    }

    // Does no background work; only defers the list request to onPostExecute.
    private class ProjectAssessLoadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            // Reads refreshing on the main thread when the task completes.
            if (refreshing) {
                reload();
            } else {
                requestAssessList();
            }
            super.onPostExecute(strings);
        }
    }

    /**
     * Starts the layout's refresh animation, which calls onRefresh and therefore passes the
     * loading guard.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    public void reload() {
        pageIndex = 1;
        startPage = 1;
        refreshing = true;
        requestAssessList();
    }

    /**
     * Stops both indicators and marks the list as loaded, even when the request failed or was
     * skipped.
     */
    private void onLoadComplete() {
        loading = false;
        loaded = true;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void requestAssessList() {
        // With no project there is nothing to request, but onLoadComplete still runs so the
        // spinner stops and loading is cleared.
        if (project == null) {
            onLoadComplete();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", project.getProjectId());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        CustomerApi.getInstance().getProjectAssess(getActivityInstance(), params, new SimpleApiCallback<List<CustomerProjectAssessBean>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(List<CustomerProjectAssessBean> assessBeans) {
                showAssessList(assessBeans);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoadComplete();
            }
        });
    }

    /**
     * Example: on a refresh, assess types 0, 1, 0, 2 give enabled true, true, false, false,
     * because allAssessed becomes true at the second row. An empty refresh clears the list to the
     * empty view and marks no more data.
     */
    private void showAssessList(List<CustomerProjectAssessBean> assessBeans) {
        if (assessBeans != null && assessBeans.size() > 0) {
            if (refreshing) {
                allAssessed = false;
            }
            // Items after the first one with assess type 1 are disabled.
            for (CustomerProjectAssessBean assessBean : assessBeans) {
                assessBean.setEnable(!allAssessed);
                if (!allAssessed) {
                    allAssessed = assessBean.getAssessType() == 1;
                }
            }
            if (refreshing) {
                assessAdapter.setNewData(assessBeans);
            } else {
                assessAdapter.addData(assessBeans);
            }
            // Advances only after a non-empty page, so an empty result leaves the next page number
            // unchanged.
            pageIndex++;
        } else {
            if (refreshing) {
                assessAdapter.setNewData(assessBeans);
            }
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProjectAssessEvent(ProjectAssessEvent event) {
        // Events of any other edit type, and a null event, leave the list as it is.
        if (event == null || event.getEditType() != ProjectAssessEvent.TYPE_SAVE_ASSESS) {
            return;
        }
        ActivityStack activityStack = ActivityStack.getInstance();
        // Refreshes at once when visible on top; otherwise clearing loaded makes onResume refresh
        // later.
        if (activityStack.isActivityOnTop(getActivityInstance())) {
            autoRefresh();
        } else {
            loaded = false;
        }
    }

}

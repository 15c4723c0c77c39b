/*
 * Shows the user's canteen consumption records in a paged list with pull-to-refresh and load-more.
 * A gesture starts a CanteenRecordLoadTask whose background step does no work. Back on the main
 * thread, the task either restarts from page 1 or requests the current page from CanteenApi. The
 * reloading flag set by the gesture decides whether results replace or extend the adapter's rows,
 * and the loading flag ignores new gestures until onLoadFinished clears it. The first load comes
 * from autoRefresh when the fragment is visible and initialized, and stops happening once any
 * request has ended.
 */
package com.dorvizo.employee.main.ui.my.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.CanteenRecordBean;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.my.adapter.CanteenConsumeRecordAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import unnamed.CanteenApi;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class CanteenConsumeRecordFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View footerView;

    private CanteenConsumeRecordAdapter adapter;

    /**
     * Next page to request, counting from 1. It is reset by reload and advanced only after a
     * non-empty page arrives.
     */
    private int pageIndex = 1;
    /**
     * True for a refresh, whose results replace the list, and false for load-more, whose results
     * are appended. It is read both when the task finishes and when the response arrives.
     */
    private boolean reloading = true;

    /**
     * Set after the first request finishes, whether it failed or succeeded. From then on loadData
     * no longer calls autoRefresh.
     */
    private boolean dataLoaded = false;
    /**
     * True from the moment a gesture starts a task until the response or the error reaches
     * onLoadFinished.
     */
    private boolean loading;

    public static CanteenConsumeRecordFragment newInstance() {
        return new CanteenConsumeRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_canteen_consume_record;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(1.0F), LinearLayoutManager.VERTICAL));
        recyclerView.setNestedScrollingEnabled(true);

        // Inflated without attaching it to the list; initData adds it to the adapter. It tells the
        // user that only consumption records from the last three months are shown.
        footerView = getLayoutInflater().inflate(R.layout.item_footer_consume, recyclerView, false);
        TextView textView = footerView.findViewById(R.id.tv_footer);
        textView.setText("仅显示最近三个月内的消费记录");
    }

    @Override
    protected void initData() {
        adapter = new CanteenConsumeRecordAdapter();
        if (footerView != null) {
            adapter.setFooterView(footerView);
        }
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        // Both gestures use the same task and differ only in the reloading flag they set.
        refreshLayout.setOnRefreshListener(layout -> refresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> loadMore(layout));
    }

    private void refresh(RefreshLayout layout) {
        if (!loading) {
            reloading = true;
            // execute only queues the task, and onPostExecute is posted back to the main thread,
            // so loading is already set before any result can be handled.
            new CanteenRecordLoadTask().execute();
            loading = true;
        }
    }

    private void loadMore(RefreshLayout layout) {
        if (!loading) {
            reloading = false;
            new CanteenRecordLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void loadData() {
        // visible and initialized come from BaseFragment. The dataLoaded check keeps the list from
        // refreshing every time the fragment becomes visible again.
        if (visible && initialized) {
            if (!dataLoaded) {
                autoRefresh();
            }
        }
    }

    /**
     * autoRefresh shows the refresh header and fires the refresh listener, which starts the load
     * task. The null check covers calls made before initView.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    protected void onSingleClick(View v) {

    }

    @Override
    public boolean immersionBarEnabled() {
        return false;
    }

    /**
     * Starts again from page 1 in replace mode and requests at once, without going through the
     * loading guard.
     */
    public void reload() {
        pageIndex = 1;
        reloading = true;
        requestCanteenRecords();
    }

    /**
     * Ends both the refresh and the load-more animations, because this runs after either gesture.
     * dataLoaded is set even on error, so loadData will not retry automatically.
     */
    private void onLoadFinished() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        dataLoaded = true;
    }

    /**
     * Requests page pageIndex with PAGE_SIZE rows. An error shows a toast and ends loading; a
     * success goes to showData, which ends loading itself.
     */
    private void requestCanteenRecords() {
        CanteenApi.getInstance().getConsumptionRecords(getActivity(), pageIndex, PAGE_SIZE,
                new SimpleApiCallback<List<CanteenRecordBean>>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.showErrorToast(getActivity(), errorCode, errorMessage);
                        onLoadFinished();
                    }

                    @Override
                    public void onSuccess(List<CanteenRecordBean> data) {
                        showData(data);
                    }
                });
    }

    /**
     * With data, a refresh replaces the rows and a load-more appends them, and then pageIndex
     * advances. For example, after page 1 arrives with 20 rows, the next load-more asks for page
     * 2.
     */
    private void showData(@Nullable List<CanteenRecordBean> data) {
        onLoadFinished();

        if (data != null && data.size() > 0) {
            if (reloading) {
                adapter.setNewData(data);
            } else {
                adapter.addData(data);
            }

            // update page index
            ++pageIndex;
        } else if (reloading) {
            // A null or empty refresh result clears the rows.
            adapter.setNewData(data);
        } else {
            // An empty load-more result reports the end of the data, so the layout stops offering
            // load-more.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * The background step returns null; the task only moves the request to onPostExecute on the
     * main thread, where the reloading flag chooses between reload and a next-page request.
     */
    private class CanteenRecordLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return doLoad(voids);
        }

        @Override
        protected void onPostExecute(String[] results) {
            handleResult(results);
        }

        protected void handleResult(String[] results) {
            if (reloading) {
                reload();
            } else {
                requestCanteenRecords();
            }

            // The AsyncTask default onPostExecute does nothing.
            super.onPostExecute(results);
        }

        /**
         * The result array is ignored by handleResult.
         */
        protected String[] doLoad(Void... voids) {
            return null;
        }
    }
}

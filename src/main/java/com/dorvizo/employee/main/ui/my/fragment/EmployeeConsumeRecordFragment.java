/*
 * Shows the balance of the user's first card and a paged list of that card's consumption records,
 * with pull-to-refresh and load-more. A gesture starts an EmployeeRecordLoadTask. Back on the main
 * thread, the task either reloads from page 1 or asks StaffApi.getIcRecord for the current page
 * using the member's mobile number and the card number. Results collect in a list that this
 * fragment owns, and the whole list is handed to the adapter again after each response. loading
 * ignores gestures while a request runs, and dataLoaded stops loadData from auto-refreshing after
 * the first request has ended.
 */
package com.dorvizo.employee.main.ui.my.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.ConsumeRecordBean;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.my.adapter.EmployeeConsumeRecordAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.TimeUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi;

public class EmployeeConsumeRecordFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;

    private TextView balanceText;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View footerView;

    private EmployeeConsumeRecordAdapter adapter;

    /**
     * All rows loaded so far. showData clears it on refresh, appends each non-empty page and then
     * passes it to the adapter.
     */
    private List<ConsumeRecordBean> records;
    /**
     * Page to request, counting from 1. It is reset by reload and advanced only when a page has
     * rows.
     */
    private int pageIndex = 1;
    private boolean reloading = true;

    /**
     * Set after the first request finishes, whether it failed or succeeded. From then on loadData
     * no longer calls autoRefresh.
     */
    private boolean dataLoaded = false;
    /**
     * True from the start of a gesture's task until onLoadFinished; while it is set, refresh and
     * loadMore do nothing.
     */
    private boolean loading;

    public static EmployeeConsumeRecordFragment newInstance() {
        return new EmployeeConsumeRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_employee_consume_record;
    }

    @Override
    protected void initView(View rootView) {
        balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(1.0F), LinearLayoutManager.VERTICAL));
        recyclerView.setNestedScrollingEnabled(true);

        // Attached to the adapter in initData; it says that only the last three months of records
        // are shown.
        footerView = getLayoutInflater().inflate(R.layout.item_footer_consume, recyclerView, false);
        TextView textView = footerView.findViewById(R.id.tv_footer);
        textView.setText("仅显示最近三个月内的消费记录");
    }

    @Override
    protected void initData() {
        // The balance is set once from the cached first card and is not updated by later
        // refreshes. If there is no card, the text keeps its layout value.
        CardInfoBean cardInfoBean = SessionHelper.getFirstCardInfo(getActivity());
        if (cardInfoBean != null) {
            balanceText.setText(String.format("¥%s",
                    DistanceUtils.formatMoney(cardInfoBean.getTotalmoney().doubleValue())));
        }

        records = new ArrayList<>();
        // The adapter starts out with the same list instance that showData later fills.
        adapter = new EmployeeConsumeRecordAdapter(records);
        if (footerView != null) {
            adapter.setFooterView(footerView);
        }
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(layout -> refresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> loadMore(layout));
    }

    private void refresh(RefreshLayout layout) {
        if (!loading) {
            reloading = true;
            new EmployeeRecordLoadTask().execute();
            loading = true;
        }
    }

    private void loadMore(RefreshLayout layout) {
        if (!loading) {
            reloading = false;
            new EmployeeRecordLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void loadData() {
        if (visible && initialized) {
            // Only the first visible, initialized call triggers autoRefresh; once a request has
            // ended, reloading is left to the user's gestures.
            if (!dataLoaded) {
                autoRefresh();
            }
        }
    }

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
     * Starts over at page 1 in replace mode and sends the request directly, without going through
     * the loading guard.
     */
    public void reload() {
        pageIndex = 1;
        reloading = true;
        requestConsumeRecords();
    }

    /**
     * Ends both animations and marks dataLoaded, including after an error or a skipped request.
     */
    private void onLoadFinished() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        dataLoaded = true;
    }

    private void requestConsumeRecords() {
        MemberInfoBean memberInfoBean = SessionHelper.getMemberInfo(getActivity());
        CardInfoBean cardInfoBean = SessionHelper.getFirstCardInfo(getActivity());

        // Both the member's mobile number and the card number are required. If either is missing,
        // no request is sent and loading ends at once, which also sets dataLoaded.
        if (memberInfoBean == null || TextUtils.isEmpty(memberInfoBean.getMobile())) {
            onLoadFinished();
            return;
        }

        String phoneno = memberInfoBean.getMobile();

        if (cardInfoBean == null || TextUtils.isEmpty(cardInfoBean.getCardno())) {
            onLoadFinished();
            return;
        }

        String cardno = cardInfoBean.getCardno();

        // startdate is derived from enddate by TimeUtils.shiftDate with an offset of -3, so the
        // query covers a window that ends at enddate.
        String enddate = TimeUtils.getDateString(2);
        String startdate = TimeUtils.shiftDate(enddate, -3, 14);

        // Every request sends the phone number, card number, date window and paging values; only
        // pageindex changes between pages.
        Map<String, Object> params = new HashMap<>();
        params.put("phoneno", phoneno);
        params.put("cardno", cardno);
        params.put("startdate", startdate);
        params.put("enddate", enddate);
        params.put("pageindex", pageIndex);
        params.put("pagesize", PAGE_SIZE);
        StaffApi.getInstance().getIcRecord(getActivity(), params, new SimpleApiCallback<List<ConsumeRecordBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showErrorToast(getActivity(), errorCode, errorMessage);
                onLoadFinished();
            }

            @Override
            public void onSuccess(List<ConsumeRecordBean> data) {
                showData(data);
            }
        });
    }

    /**
     * The list is cleared before the response is checked, so a refresh that returns nothing leaves
     * it empty. For example, with 5 rows loaded, an empty refresh response shows 0 rows.
     */
    private void showData(List<ConsumeRecordBean> data) {
        if (reloading) {
            records.clear();
        }

        onLoadFinished();

        // Step. update ui
        if (data != null && data.size() > 0) {
            // Appending is used for both gestures; on a refresh the list has just been cleared, so
            // the page replaces what was there.
            records.addAll(data);

            // update page index
            ++pageIndex;
        } else if (!reloading) {
            // An empty load-more result tells the layout that there is no more data. An empty
            // refresh result needs no call here, because the cleared list is shown below.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

        // Passing the owned list after every response redraws the whole adapter, so the fragment
        // and the adapter keep sharing one list.
        adapter.setNewData(records);
    }

    /**
     * The background step returns null. The task only moves the request onto the main thread in
     * onPostExecute, where reloading chooses between reload and the next-page request.
     */
    private class EmployeeRecordLoadTask extends AsyncTask<Void, Void, String[]> {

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
                requestConsumeRecords();
            }

            super.onPostExecute(results);
        }

        protected String[] doLoad(Void... voids) {
            return null;
        }
    }
}

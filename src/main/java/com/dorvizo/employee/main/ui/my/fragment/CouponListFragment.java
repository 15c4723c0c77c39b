/*
 * Lists the card holder's coupons for one state in a paged list with pull-to-refresh and
 * load-more. The state comes from the arguments set by newInstance; it is given to CouponAdapter
 * and sent with every StaffApi.getTicket request. A gesture starts a CouponLoadTask that, back on
 * the main thread, either reloads from page 1 or requests the next page. The reloading flag
 * decides whether results replace or extend the list, and loading ignores new gestures while a
 * request runs. loadData calls autoRefresh every time the fragment is visible and initialized, and
 * an empty view stands in for the list when there are no coupons.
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
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.CouponAllBean;
import com.dorvizo.employee.main.modle.bean.my.CouponBean;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.my.adapter.CouponAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi;

public class CouponListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the coupon state.
     */
    private static final String ARG_STATE = "couponlistfragment";
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private CouponAdapter adapter;

    /**
     * Page number counting from 1. Because it is a long, it goes into the params map as a Long.
     */
    private long pageIndex = 1;
    private boolean reloading = true;

    private boolean loading;

    /**
     * Defaults to 2 when no arguments are set. It is read by initData and requestCoupons, so it
     * must be set in onCreate before either of them runs.
     */
    private int state = 2;

    public static CouponListFragment newInstance(int state) {
        CouponListFragment fragment = new CouponListFragment();

        Bundle bundle = new Bundle();
        // Stored as a Serializable Integer, and onCreate casts it back to Integer, so both sides
        // must use the same key and type.
        bundle.putSerializable(ARG_STATE, state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Unboxing throws if the arguments exist but have no value under this key; newInstance
            // always sets one.
            state = (Integer) getArguments().getSerializable(ARG_STATE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupon_list;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(15.0F), LinearLayoutManager.VERTICAL));

        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        // The empty view hides its refresh action and shows a "no coupons yet" message.
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("暂无礼券");
    }

    @Override
    protected void initData() {
        adapter = new CouponAdapter(state);
        adapter.bindToRecyclerView(recyclerView);
        // The adapter shows this view whenever its data is empty, for example after a refresh that
        // returns no tickets.
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(layout -> refresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> loadMore(layout));
    }

    private void refresh(RefreshLayout layout) {
        if (!loading) {
            reloading = true;
            new CouponLoadTask().execute();
            loading = true;
        }
    }

    private void loadMore(RefreshLayout layout) {
        if (!loading) {
            reloading = false;
            new CouponLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void loadData() {
        // There is no first-load flag here, so each call made while the fragment is visible starts
        // a new refresh.
        if (visible && initialized) {
            autoRefresh();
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

    /**
     * Resets to page 1 in replace mode and sends the request directly, without going through the
     * loading guard.
     */
    public void reload() {
        pageIndex = 1;
        reloading = true;
        requestCoupons();
    }

    /**
     * Clears the guard and both animations, whichever gesture started the load.
     */
    private void onLoadFinished() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void requestCoupons() {
        // If there is no card info, no request is sent. The guard and animations are still
        // cleared, so later gestures keep working.
        CardInfoBean cardInfoBean = SessionHelper.getFirstCardInfo(getActivity());
        if (cardInfoBean == null) {
            onLoadFinished();
            return;
        }

        // The state filters the tickets, and pageindex and pagesize select the page; all four keys
        // are sent on every request.
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", cardInfoBean.getCardno());
        params.put("state", state);
        params.put("pageindex", pageIndex);
        params.put("pagesize", PAGE_SIZE);

        StaffApi.getInstance().getTicket(getContext(), params, new SimpleApiCallback<CouponAllBean>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showErrorToast(getActivity(), errorCode, errorMessage);
                onLoadFinished();
            }

            @Override
            public void onSuccess(CouponAllBean data) {
                // A null response is handled like an empty ticket list, so a refresh clears the
                // list and a load-more ends.
                showData(data == null ? null : data.getTickets());
            }
        });
    }

    /**
     * With tickets, a refresh replaces the rows and a load-more appends them, and then pageIndex
     * advances. For example, page 1 arriving on refresh makes the next load-more request page 2.
     */
    private void showData(List<CouponBean> data) {
        onLoadFinished();

        // Step. update ui
        if (data != null && data.size() > 0) {
            if (reloading) {
                adapter.setNewData(data);
            } else {
                adapter.addData(data);
            }

            // update page index
            ++pageIndex;
        } else if (reloading) {
            // An empty or null result on refresh clears the rows, and the empty view appears.
            adapter.setNewData(data);
        } else {
            // An empty load-more result tells the layout that there is no more data.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * The background step returns null; the task only defers the request to onPostExecute on the
     * main thread, where reloading chooses between reload and requestCoupons.
     */
    private class CouponLoadTask extends AsyncTask<Void, Void, String[]> {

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
                requestCoupons();
            }

            super.onPostExecute(results);
        }

        protected String[] doLoad(Void... voids) {
            // handleResult never reads this value.
            return null;
        }
    }
}

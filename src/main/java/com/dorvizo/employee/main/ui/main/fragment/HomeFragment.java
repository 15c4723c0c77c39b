/*
 * Shows the home tab: a vertically spaced list whose first entry carries banners fetched from the
 * server, plus two card images that open payment-code screens. Loading starts lazily in loadData,
 * which asks the refresh layout to auto-refresh once. The refresh listener runs RefreshTask, whose
 * post-execute step calls reload, which resets the page and requests the banners. showBanners or
 * the error callback then calls finishLoading, which clears the loading flag and stops the
 * animation. The loading flag blocks a second request while one is running, and the refreshing
 * flag decides whether the list is cleared first.
 */
package com.dorvizo.employee.main.ui.main.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.home.BannerInfoBean;
import com.dorvizo.employee.main.modle.bean.home.HomeBean;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeCanteenActivity;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeEmployeeActivity;
import com.dorvizo.employee.main.ui.main.adapter.HomeStickyAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerClickHandler;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi2;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;

    private ImageView canteenCardImage;
    private ImageView employeeCardImage;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HomeStickyAdapter adapter;
    /**
     * Backing list shared with the adapter: initData hands this same instance to
     * HomeStickyAdapter, and showBanners changes it and passes it again through setHomeList.
     */
    private List<HomeBean> homeItems;

    /**
     * Page counter: reload resets it to 1 and each non-empty banner response adds one, so a first
     * successful load leaves it at 2.
     */
    private int page = 1;
    /**
     * When true, showBanners clears the list before rebuilding it and RefreshTask calls reload
     * rather than a plain requestBanners; refreshData and reload both set it.
     */
    private boolean refreshing = true;
    /**
     * Set when a RefreshTask is started and cleared by finishLoading on success or error; while it
     * is set, refreshData ignores refresh gestures.
     */
    private boolean loading;
    /**
     * Makes loadData start the auto-refresh only the first time the fragment is both initialized
     * and visible.
     */
    private boolean dataLoaded;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View rootView) {
        canteenCardImage = rootView.findViewById(R.id.iv_canteen_card);
        employeeCardImage = rootView.findViewById(R.id.iv_employee_card);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        recyclerView = rootView.findViewById(R.id.mRecycleView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(5.0F), RecyclerView.VERTICAL));
    }

    @Override
    protected void initData() {
        // Keeps an existing list rather than replacing it; recyclerView must already be set by
        // initView before the adapter is attached.
        if (homeItems == null) {
            homeItems = new ArrayList<>();
        }
        adapter = new HomeStickyAdapter(getActivity(), homeItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {

        canteenCardImage.setOnClickListener(this);
        employeeCardImage.setOnClickListener(this);

        // Only pull-to-refresh is enabled; the no-more-data branch in showBanners is reached only
        // when refreshing is false.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::refreshData);

        adapter.setOnItemClickListener((rootView, parentPosition, childPosition, item) -> onBannerClick(rootView, parentPosition, childPosition, item));
    }

    private void refreshData(RefreshLayout refreshlayout) {
        if (!loading) {
            refreshing = true;
            new RefreshTask().execute();
            loading = true;
        }
    }

    /**
     * Both positions are ignored; only the clicked banner item decides what opens.
     */
    private void onBannerClick(View rootView, int parentPosition, int childPosition, BannerInfoBean item) {
        BannerClickHandler.openBanner(getActivity(), item);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_canteen_card:
                openCanteenCode();
                break;
            case R.id.iv_employee_card:
                openEmployeeCode();
                break;
            default:
                break;
        }
    }

    private void openCanteenCode() {
        // Asks for fresh second-card info instead of a cached copy; only a non-null card opens the
        // canteen payment code, while a null result or any error shows the same prompt to apply
        // for a meal card on the My page.
        SessionHelper.refreshSecondCardInfo(getActivity(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean result) {
                if (result != null) {
                    PaymentCodeCanteenActivity.start(getActivity());
                } else {
                    ToastUtils.showToast(getActivity(), "请先到\"我的\"页面申请饭卡");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showToast(getActivity(), "请先到\"我的\"页面申请饭卡");
            }
        });
    }

    private void openEmployeeCode() {
        // Same pattern for the first card: a non-null result opens the employee payment code,
        // anything else prompts to apply for or bind an employee card.
        SessionHelper.refreshFirstCardInfo(getActivity(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean result) {
                if (result != null) {
                    PaymentCodeEmployeeActivity.start(getActivity());
                } else {
                    ToastUtils.showToast(getActivity(), "请先申请或绑定员工卡");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showToast(getActivity(), "请先申请或绑定员工卡");
            }
        });
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void loadData() {
        if (initialized && visible && !dataLoaded) {
            dataLoaded = true;
            autoRefresh();
        }
    }

    /**
     * Called from RefreshTask while refreshing is set; resets paging and goes straight to the
     * banner request.
     */
    public void reload() {
        page = 1;
        refreshing = true;
        requestBanners();
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Stops both refresh and load-more animations and clears the loading guard; it runs on success
     * and on error, so a failed request still re-enables pull-to-refresh.
     */
    private void finishLoading() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void requestBanners() {
        // Errors show a toast with the server code and message and still end the loading state; on
        // success all list handling is left to showBanners.
        StaffApi2.getInstance().getBoothList(getActivity(), "vVInGN", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onSuccess(List<BannerInfoBean> data) {
                showBanners(data);
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showErrorToast(getActivity(), errorCode, message);
                finishLoading();
            }
        });
    }

    private void showBanners(List<BannerInfoBean> data) {

        if (homeItems == null) {
            homeItems = new ArrayList<>();
        }

        // On a refresh the old entries are dropped, so the header entry below is rebuilt from
        // scratch.
        if (refreshing) {
            homeItems.clear();
        }

        // Ensures there is a header HomeBean at index 0, tagged with the section name, for the
        // banner list to attach to.
        if (homeItems.size() == 0) {
            HomeBean homeBean = new HomeBean();
            homeBean.setTagName("青禾资讯");
            homeItems.add(homeBean);
        }

        finishLoading();// 1.结束刷新动画

        // 2.轮播图
        if (data != null && data.size() > 0) {
            // Example: 3 banners on a refresh give one header item holding those 3 banners, and
            // page goes from 1 to 2.
            if (homeItems.size() > 0) {
                homeItems.get(0).setList(data);
            }
            page++;
        } else {
            // A null or empty response marks no more data only outside a refresh; during a refresh
            // the header item stays without banners.
            if (!refreshing) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // 3.刷新列表
        adapter.setHomeList(homeItems);
    }

    /**
     * 异步加载列表数据
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // The background step returns whatever loadData yields, which is null, and that value
            // passes unchanged to onPostExecute.
            return loadData(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onDataLoaded(result);
        }

        protected String[] loadData(Void... params) {
            return null;
        }

        protected void onDataLoaded(String[] result) {
            // Runs on the main thread after the background step, so the banner request and list
            // updates start from the UI thread; refreshing picks reload (reset paging) or a plain
            // request.
            if (refreshing) {
                reload();
            } else {
                requestBanners();
            }
            super.onPostExecute(result);
        }
    }
}

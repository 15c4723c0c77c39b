/*
 * Lets the user search for an address by keyword, using Tencent place search limited to one city
 * and, when known, a center point. The city and center come from the stored store info; if there
 * is none, the screen asks for location permission and takes them from a single device location
 * fix. Typing, the keyboard search key and pull-to-refresh restart at page one, and load-more asks
 * for the next page of 20. Each search takes a ticket from searchCount, so only the newest
 * response changes the list or the paging. Tapping a row posts it on EventBus and closes the
 * screen.
 */
package com.dorvizo.employee.main.ui.errand.activity;

import android.Manifest;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.StoreBean;
import com.dorvizo.employee.main.modle.event.SearchAddrEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.errand.adapter.SearchAddressAdapter;
import com.dorvizo.employee.recycler_decoration.CustomDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.LocationUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.utils.Utils;
import com.dorvizo.employee.widget.ClearEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.PermissionHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SessionHelper;

public class SearchAddressActivity extends BaseActivity {
    /**
     * Rows asked for per request; handleResult also uses it as the upper limit for pageCount.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private TextView cityNameView;
    private ClearEditText keywordEdit;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private SearchAddressAdapter adapter;

    /**
     * 1-based page that the next search() will request; handleResult moves it forward after each
     * page it applies.
     */
    private int pageIndex = 1;
    /**
     * Number of pages in the last applied response. Starting at 1 lets the first request through
     * the pageIndex > pageCount check in search().
     */
    private int pageCount = 1;
    /**
     * Tells handleResult whether to replace the list (refresh) or append to it (load more).
     */
    private boolean isRefresh = true;
    /** Counts the searches started; only the answer to the latest one is shown. */
    private int searchCount = 0;

    private TencentSearch tencentSearch;
    /**
     * Region the search is bounded to; it stays empty until store info or a location fix sets it.
     */
    private String cityName = "";
    /**
     * Stays null unless the store coordinates are usable or a location fix arrives; without it the
     * search region has no center.
     */
    private LatLng center = null;

    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    /**
     * Created lazily in startLocation and set back to null in stopLocation, so each location run
     * gets a fresh listener.
     */
    TencentLocationListener locationListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_address;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        cityNameView = findViewById(R.id.tv_city_name);
        keywordEdit = findViewById(R.id.et_keyword);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        // Puts a drawable divider between rows, with a size of 12dp converted to pixels.
        recyclerView.addItemDecoration(new CustomDecoration(getActivityInstance(), RecyclerView.VERTICAL, R.drawable.item_divider, DisplayUtils.dpToPx(12.0F)));
    }

    @Override
    protected void initData() {
        // With store info, the city and coordinates are used as they are and no location is
        // needed. Without it, a device fix supplies them later, after permission is granted.
        StoreBean storeInfo = SessionHelper.getStoreInfo(getActivityInstance());
        if (storeInfo != null) {
            cityName = storeInfo.getCityName();
            cityNameView.setText(cityName);

            // Both values must be strictly positive, so zero or negative coordinates leave center
            // unset.
            if (storeInfo.getLatitude() > 0.0 && storeInfo.getLongitude() > 0.0) {
                if (center == null) {
                    center = new LatLng();
                }
                center.setLatitude(storeInfo.getLatitude());
                center.setLongitude(storeInfo.getLongitude());
            }
        } else {
            requestLocationPermission();
        }
        adapter = new SearchAddressAdapter();

        // Empty-list placeholder with its refresh button hidden, because this screen reloads
        // through typing or the refresh gesture instead.
        View view = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        view.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        adapter.setEmptyView(view);

        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        adapter.setOnItemClickListener(this::onItemClick);
        keywordEdit.setOnEditorActionListener(this::onEditorAction);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit restarts at page one straight away, without the loading guard or the
                // refresh animation. Overlapping requests are sorted out by the searchCount ticket
                // in search().
                resetAndSearch();
            }
        });
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The lambda parameter hides the field, so the item is read through this.adapter. The post
        // happens before onBackPressed, so a subscriber gets the choice while this screen is
        // closing.
        EventBus.getDefault().post(new SearchAddrEvent(this.adapter.getItem(position)));
        onBackPressed();
    }

    /**
     * The IME search key hides the keyboard and starts a refresh, which runs the query again
     * through onRefresh. Returning true consumes the action.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ToastUtils.hideKeyboard(getActivityInstance());
            autoRefresh();
            return true;
        }
        return false;
    }

    /**
     * The loading flag, set in loadData and cleared in finishLoading, stops a gesture from
     * starting a second request while one is still running.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!loading) {
            isRefresh = true;
            loadData();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (!loading) {
            isRefresh = false;
            loadData();
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 搜索功能
    ///////////////////////////////////////////////////////////////////////////

    private boolean loading;

    /**
     * Used by both gestures. A refresh resets paging before searching; load-more asks for the
     * current pageIndex.
     */
    private void loadData() {
        this.loading = true;
        if (isRefresh) {
            resetAndSearch();
        } else {
            search();
        }
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Public and called on every text change. It forces refresh mode, so the response replaces the
     * list instead of adding to it.
     */
    public void resetAndSearch() {
        pageIndex = 1;
        pageCount = 1;
        isRefresh = true;
        search();
    }

    /**
     * Stops both indicators whichever one is running, so every exit path from a search can call
     * this one method.
     */
    private void finishLoading() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void search() {
        // Ticket for this request. The callbacks compare it with searchCount, and any later search
        // bumps the counter and makes this answer stale.
        final int search = ++searchCount;
        final String keyword = keywordEdit.getText() == null ? "" : keywordEdit.getText().toString().trim();
        // A blank keyword sends no request, and the rows already shown stay on screen.
        if (TextUtils.isEmpty(keyword)) {
            finishLoading();
            return;
        }
        // Reached only on load-more once the last page is in: for example, after 3 of 3 pages
        // pageIndex is 4, so the footer shows there is no more data.
        if (pageIndex > pageCount) {
            finishLoading();
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        if (tencentSearch == null) {
            tencentSearch = new TencentSearch(getActivityInstance());
        }
        // With autoExtend(false), results stay inside the named city instead of spreading beyond
        // it.
        SearchParam.Region region = new SearchParam.Region().poi(cityName).autoExtend(false);
        if (center != null) {
            region.center(center);
        }
        SearchParam searchParam = new SearchParam().keyword(keyword).pageIndex(pageIndex).pageSize(PAGE_SIZE).boundary(region);
        tencentSearch.search(searchParam, new HttpResponseListener<BaseObject>() {
            @Override
            public void onSuccess(int statusCode, BaseObject baseObject) {
                // Network callbacks arrive off the main thread; notifySuccess moves the work to
                // the UI thread before the ticket is checked.
                notifySuccess(statusCode, baseObject);
            }

            // An answer to a search that a later one replaced (typing on while it ran) is dropped,
            // so it neither moves the page index nor changes the list.
            private void handleSuccess(final BaseObject baseObject) {
                if (search == searchCount) {
                    SearchAddressActivity.this.handleResult(baseObject);
                }
            }

            public void notifySuccess(final int statusCode, final BaseObject baseObject) {
                runOnUiThread(() -> handleSuccess(baseObject));
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                runOnUiThread(() -> handleFailure(message));
            }

            private void handleFailure(final String message) {
                // A stale failure is ignored completely. The newer search, which is still running,
                // will clear the loading state itself.
                if (search == searchCount) {
                    ToastUtils.showToast(getActivityInstance(), message);
                    SearchAddressActivity.this.finishLoading();
                }
            }
        });
    }

    /**
     * Turns the total count into a page count rounded up and held between 1 and 20. Then it moves
     * the page index on and either replaces or appends the rows.
     */
    private void handleResult(final BaseObject baseObject) {
        finishLoading();
        int count = 0;
        if (baseObject instanceof SearchResultObject) {
            count = ((SearchResultObject) baseObject).count;
        } else if (baseObject instanceof SuggestionResultObject) {
            count = ((SuggestionResultObject) baseObject).count;
        }
        // Rounding up: count 45 gives mod 5, so pageCount = 2 + 1 = 3. Count 40 gives exactly 2.
        // Count 0 gives 0, which is then raised to 1.
        int mod = count % PAGE_SIZE;
        if (mod > 0) {
            pageCount = (count / PAGE_SIZE) + 1;
        } else {
            pageCount = count / PAGE_SIZE;
        }
        if (pageCount <= 0) {
            pageCount = 1;
        } else if (pageCount > 20) {
            pageCount = PAGE_SIZE;
        }
        if (pageIndex <= pageCount) {
            // After page 1 of 3 is applied, pageIndex becomes 2, which is the page the next
            // load-more will request.
            pageIndex++;
        }

        // With a single page (count 0 to 20), pageIndex becomes 2 > 1, so load-more is turned off
        // right after the first response.
        if (pageIndex > pageCount) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

        if (isRefresh) {
            adapter.setResults(baseObject);
        } else {
            adapter.addResults(baseObject);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 定位功能
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPause() {
        // Stopping on pause drops any fix that has not arrived yet. Nothing restarts it on resume.
        super.onPause();
        stopLocation();
    }

    /**
     * Asks for coarse and fine location together. Only the granted case starts locating; after a
     * denial the city stays empty and center stays null.
     */
    private void requestLocationPermission() {
        PermissionHelper.requestPermissions(getActivityInstance(), new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                startLocation();
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The manager, request and listener are created only if missing, so calling this again after
     * stopLocation builds a new set.
     */
    private void startLocation() {
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(getActivityInstance());
        }
        if (locationRequest == null) {
            locationRequest = TencentLocationRequest.create().setRequestLevel(3);
        }
        if (locationListener == null) {
            locationListener = new LocationListenerImpl();
        }

        LocationUtils.getInstance().registerListener(getActivityInstance(), locationListener);
        // The return code is only logged, and a nonzero code does not change the flow.
        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
        switch (error) {
            case 0:
                LogUtils.debug(logTag + " location", "成功注册监听器");
                break;
            case 1:
                LogUtils.debug(logTag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(logTag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(logTag + " location", "自动加载libtencentloc.so失败");
                break;
            default:
                break;
        }
    }

    /**
     * Removes the updates first, then drops the manager and listener so the next start creates new
     * ones. The LocationUtils cleanup runs even if nothing was started.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
        LocationUtils.getInstance().removeListenersFor(getActivityInstance());
    }

    private class LocationListenerImpl implements TencentLocationListener {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // The callback may arrive off the main thread, and handleLocation updates views, so it
            // is posted to the UI thread.
            Utils.runOnUiThread(() -> handleLocation(error, tencentLocation, reason));
        }

        /**
         * A successful fix replaces the city and center, and later searches use them; rows already
         * shown are not searched again. Success or failure, location stops after this first
         * callback.
         */
        private void handleLocation(int error, TencentLocation tencentLocation, String msg) {
            if (error == TencentLocation.ERROR_OK) {
                cityName = tencentLocation.getCity();
                cityNameView.setText(cityName);

                if (center == null) {
                    center = new LatLng();
                }
                center.setLatitude(tencentLocation.getLatitude());
                center.setLongitude(tencentLocation.getLongitude());

            } else {
                ToastUtils.showToast(getActivityInstance(), "定位失败，失败原因：" + msg + "。请重新定位");
            }
            stopLocation();
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            String msg = "";
            switch (status) {
                case 3:
                    msg = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    msg = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    msg = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                case 0:
                    msg = "模块关闭";
                    break;
                case 1:
                    msg = "模块开启";
                    break;
                case 2:
                    msg = "权限被禁止";
                    ToastUtils.showToast(getActivityInstance(), "系统已禁止使用定位权限,请开启。");
                    break;
                default:
                    break;
            }
            LogUtils.debug(logTag + " location", "location status:" + status + ", " + desc + " " + msg);
        }
    }
}

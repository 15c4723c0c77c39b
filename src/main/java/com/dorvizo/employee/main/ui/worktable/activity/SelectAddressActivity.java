/*
 * Lets the user pick an address on a map and returns it to the caller. Once location permission is
 * granted, location fixes place a marker, record the city and center the camera on the first fix.
 * Each finished camera move starts a reverse-geocode search with nearby POIs around the new
 * center, and each edit of the input starts a keyword search bounded by the city. Both searches go
 * through the refresh layout: a refresh or load-more runs a LoadDataTask whose completion calls
 * the search for the current mode, and the result handler updates paging and replaces or extends
 * the list. Confirm hands the list's selected item back through setResult and closes the screen.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.worktable.adapter.SuggestionAddressAdapter;
import com.dorvizo.employee.recycler_decoration.CustomDecoration;
import com.dorvizo.employee.utils.LocationUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.List;

import unnamed.PermissionHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class SelectAddressActivity extends BaseActivity {

    @interface SearchMode {
    }

    /**
     * Passed to setResult on confirm instead of a standard result code, so the caller must compare
     * against this value and read the "result" extra.
     */
    public static final int RESULT_CODE = 10001;
    //周边地点搜索
    public static final int MODE_NEARBY = 1;
    //关键词搜索
    public static final int MODE_KEYWORD = 2;
    //每页条数
    private static final int PAGE_SIZE = 20;
    private static final int ZOOM_LEVEL = 15;
    private EditText addressInput;
    private MapView mapView;
    private TencentMap map;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentLocationListener locationListener;
    /** Set when onPause stops running location updates, so that onResume starts them again. */
    private boolean restartLocation;
    TencentSearch searcher;
    private Marker locationMarker;
    /**
     * 1-based page that the next search requests; reloadData resets it to 1 and onSearchResult
     * advances it only while pages remain.
     */
    private int pageIndex = 1;
    /**
     * Total pages from the last result, clamped by onSearchResult to the range 1..20.
     */
    private int pageCount = 1;
    private RecyclerView recyclerView;
    private SuggestionAddressAdapter adapter;
    private TextView cancelView;
    private TextView confirmView;
    /**
     * True when the next result replaces the list (refresh), false when it is appended (load
     * more); starts true so the first result replaces.
     */
    private boolean refreshing = true;
    /**
     * Set while a load is in flight so that onRefresh and onLoadMore ignore new requests; only
     * finishLoading clears it.
     */
    private boolean loading;
    /**
     * Lets only the first successful fix move the camera, so later fixes don't undo the user's
     * panning.
     */
    private boolean firstLocate = true;
    /**
     * Stays null until the first camera move finishes; while it is null a nearby search ends at
     * once with no request.
     */
    private LatLng centerLatLng;
    private SmartRefreshLayout refreshLayout;

    // 搜索方式
    @SearchMode
    private int searchMode = MODE_NEARBY;
    //城市
    private String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location updates start only from the grant callback of this permission request.
        checkPermission();
    }

    @Override
    protected void initViews() {
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        addressInput = findViewById(R.id.et_address);
        mapView = findViewById(R.id.mapView);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        recyclerView.addItemDecoration(new CustomDecoration(getActivityInstance(), RecyclerView.VERTICAL, R.drawable.item_divider));

        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        // Asks for a location update every 1000 ms.
        locationRequest.setInterval(1000);

        map = mapView.getMap();
    }

    @Override
    protected void initData() {
        // 搜索类
        searcher = new TencentSearch(this);
        adapter = new SuggestionAddressAdapter();
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        // The empty view is shown when the list has no items; its refresh button is hidden.
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        addressInput.addTextChangedListener(searchTextWatcher);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        // 地图移动监听
        map.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                // Each settled camera position becomes the nearby-search center and forces nearby
                // mode, even if a keyword was typed, so panning the map replaces keyword results.
                centerLatLng = cameraPosition.target;
                setSearchMode(MODE_NEARBY);
            }
        });
        // A tap only marks the row as selected; nothing is returned until confirm is pressed.
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /*开启下拉刷新*/
    private void onRefresh(RefreshLayout refreshLayout) {
        // Ignored while a load is running; otherwise the next result will replace the list, and
        // the flag is set to block overlapping loads.
        if (!loading) {
            refreshing = true;
            // The task does no background work; its onPostExecute runs the actual search on the
            // main thread.
            new LoadDataTask().execute();
            loading = true;
        }
    }

    /*开启上拉加载*/
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (!loading) {
            // A load-more appends results and requests the current pageIndex, which onSearchResult
            // already advanced.
            refreshing = false;
            new LoadDataTask().execute();
            loading = true;
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.adapter.setSelectedPosition(position);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                //确认选中地址
                onSuggestionSelected(adapter.getSelectedItem());
                break;

        }
    }

    public void moveCamera(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latLng, ZOOM_LEVEL, 0, 0));
        map.moveCamera(cameraUpdate);
    }

    /**
     * Stores the mode and asks the layout to start a refresh, which reaches onRefresh through the
     * listener set in initListeners; before initViews has run, only the mode is stored.
     */
    private void setSearchMode(@SearchMode int mode) {
        searchMode = mode;
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    public void reloadData() {
        // Resets paging so the search starts again from page 1 and its result replaces the list.
        pageIndex = 1;
        pageCount = 1;
        refreshing = true;
        loadByMode();
    }

    /**
     * Clears the in-flight flag and stops both the refresh and load-more indicators; it runs on
     * every path that ends a load, success or failure.
     */
    private void finishLoading() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /*根据模式：周边地址搜索、关键字搜索*/
    private void loadByMode() {
        switch (searchMode) {
            case MODE_NEARBY:
                //周边地址搜索
                searchNearby(centerLatLng);
                break;
            case MODE_KEYWORD:
                //关键字搜索
                searchKeyword(addressInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * 周边搜索
     */
    private void searchNearby(LatLng ll) {
        // No center yet, so the refresh is ended instead of left spinning.
        if (ll == null) {
            finishLoading();
            return;
        }
        if (searcher == null) {
            searcher = new TencentSearch(this);
        }
        LogUtils.debug(logTag, "location:" + ll.toString());
        Geo2AddressParam.PoiOptions options = new Geo2AddressParam.PoiOptions();
        options.setPageIndex(pageIndex)
                .setPageSize(PAGE_SIZE)
                .setPolicy(1);
        Geo2AddressParam param = new Geo2AddressParam().location(ll)
                .getPoi(true)
                .setPoiOptions(options);
        //根据经纬度坐标获取地址位置信息
        searcher.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, Object result) {
                final Geo2AddressResultObject obj = (Geo2AddressResultObject) result;
                // The result is handled on the UI thread because onSearchResult updates the list
                // and the refresh layout.
                runOnUiThread(() -> {
                    onSearchResult(obj);
                });
            }

            @Override
            public void onFailure(int statusCode, final String message, final Throwable throwable) {
                // A failure shows the service message and ends the load; the list keeps its
                // previous contents.
                runOnUiThread(() -> {
                    ToastUtils.showToast(getActivityInstance(), message);
                    finishLoading();
                    LogUtils.debug(logTag, "地图选点搜索失败" + message + " ," + throwable.toString());
                });
            }

        });
    }

    /**
     * 关键字搜索
     */
    private void searchKeyword(String keyword) {
        // An empty keyword ends this load and switches back to nearby mode, which starts another
        // refresh around the current center.
        if (TextUtils.isEmpty(keyword)) {
            finishLoading();
            setSearchMode(MODE_NEARBY);
            return;
        }
        if (searcher == null) {
            searcher = new TencentSearch(this);
        }
        LogUtils.debug(logTag, "关键字搜索，城市：" + city);
        // Restricts the keyword search to the city from the last location fix, with automatic
        // widening of the region enabled.
        SearchParam.Region region = new SearchParam.Region().poi(city).autoExtend(true);
        SearchParam param = new SearchParam().keyword(keyword)
                .pageIndex(pageIndex).pageSize(PAGE_SIZE).boundary(region);
        searcher.search(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, Object result) {
                final SearchResultObject obj = (SearchResultObject) result;
                runOnUiThread(() -> {
                    onSearchResult(obj);
                });
            }

            @Override
            public void onFailure(int statusCode, final String message, final Throwable throwable) {
                runOnUiThread(() -> {
                    ToastUtils.showToast(getActivityInstance(), message);
                    finishLoading();
                    LogUtils.debug(logTag, "关键字搜索失败" + message + " ," + throwable.toString());
                });
            }
        });
    }

    /**
     * 获取搜索结果
     */
    protected void onSearchResult(BaseObject object) {
        try {
            finishLoading();
            int count = 0;
            // Each result type reports its total hit count in a different field; an unknown type
            // leaves the count at 0.
            if (object instanceof SearchResultObject) {
                count = ((SearchResultObject) object).count;
            } else if (object instanceof SuggestionResultObject) {
                count = ((SuggestionResultObject) object).count;
            } else if (object instanceof Geo2AddressResultObject) {
                count = ((Geo2AddressResultObject) object).result.poi_count;
            }
            // 总页数
            if (count % PAGE_SIZE > 0) {
                pageCount = count / PAGE_SIZE + 1;
            } else {
                pageCount = count / PAGE_SIZE;
            }

            // Zero hits still count as one page, and 1000 hits (50 pages) are capped at 20 pages.
            if (pageCount <= 0) {
                pageCount = 1;
            } else if (pageCount > 20) {
                pageCount = 20;
            }
            // With 3 pages, the first result moves pageIndex from 1 to 2 and the next from 2 to 3;
            // on page 3 the condition fails and load-more is marked as having no more data.
            if (pageIndex < pageCount) {
                pageIndex++;
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // The refreshing flag, set by onRefresh or onLoadMore before the search began, decides
            // whether this page replaces or extends the list.
            if (refreshing) {
                adapter.setResults(object);
            } else {
                adapter.appendResults(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishLoading();
        }


    }

    /*选中的地址*/
    private void onSuggestionSelected(SearchResultBean data) {
        if (data == null) {
            return;
        }
        LogUtils.debug(logTag, "SuggestionData:\n"
                + "address: " + data.address + "\n"
                + "id: " + data.id + "\n"
                + "title: " + data.title + "\n"
                + data.latLng.toString()
        );
        //地址选中结果
        Intent intent = new Intent();
        // The chosen item goes back under the "result" key and the screen closes.
        intent.putExtra("result", data);
        setResult(RESULT_CODE, intent);
        onBackPressed();
    }

    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the text, switches to keyword mode and asks for a
            // refresh; edits made while a load is running are ignored by onRefresh.
            setSearchMode(MODE_KEYWORD);
        }
    };

    private void checkPermission() {
        PermissionHelper.requestPermissions(getActivityInstance(), new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                startLocation();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 开启定位服务
     */
    private void startLocation() {
        // stopLocation nulls the manager and listener, so a restart after onPause builds them
        // again here.
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }
        if (locationListener == null) {
            //设置回调监听
            locationListener = new LocationListener();
        }
        //记录传入上下文参数引用
        LocationUtils.getInstance().registerListener(getActivityInstance(), locationListener);
        //注册位置监听
        int err = locationManager.requestLocationUpdates(locationRequest, locationListener);
        // The code returned from registration is only logged, and codes other than 0 to 3 are not
        // logged at all.
        switch (err) {
            case 0: {
                LogUtils.debug(logTag + " location", "成功注册监听器");
                break;
            }
            case 1:
                LogUtils.debug(logTag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(logTag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(logTag + " location", "自动加载libtencentloc.so失败");
                break;
        }
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        // Location restarts only if it was running when onPause stopped it.
        if (restartLocation) {
            restartLocation = false;
            startLocation();
        }
    }

    @Override
    protected void onPause() {
        // Must be read before stopLocation, which clears the listener that shows location was
        // running.
        restartLocation = locationListener != null;
        stopLocation();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Also runs after onPause has already stopped location; the null manager then skips
        // removeUpdates.
        stopLocation();
        mapView.onDestroy();
        super.onDestroy();
    }

    //停止定位
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            // Nulling the manager and listener makes the next startLocation create both again.
            locationManager = null;
        }
        locationListener = null;
        LocationUtils.getInstance().removeListenersFor(getActivityInstance());
    }

    /**
     * 定位监听类。
     * 需要实现 {@link TencentLocationListener} 接口来响应监听回调。
     */
    private class LocationListener implements TencentLocationListener {

        @Override
        public void onLocationChanged(final TencentLocation location, final int error, final String reason) {
            // Location callbacks are moved to the UI thread because handleLocation changes the map
            // marker and the camera.
            runOnUiThread(() -> handleLocation(error, location, reason));
        }

        private void handleLocation(int error, final TencentLocation location, final String reason) {
            if (error == TencentLocation.ERROR_OK) {
                // The marker is created on the first good fix and only moved on later fixes.
                if (locationMarker == null) {
                    locationMarker = map.addMarker(new MarkerOptions(
                            new LatLng(location.getLatitude(), location.getLongitude()))
                            .icon(BitmapDescriptorFactory.defaultMarker())
                            .anchor(0.5f, 1.0f));
                }
                locationMarker.setPosition(new LatLng(location.getLatitude(),
                        location.getLongitude()));
                // Updated on every good fix and used as the keyword search region.
                city = location.getCity();
                if (firstLocate) {
                    firstLocate = false;
                    // 移动到当前位置
                    moveCamera(new LatLng(location.getLatitude(),
                            location.getLongitude()));
                }
            } else {
                // A failed fix only shows the reason; the marker, the city and the camera stay
                // unchanged.
                ToastUtils.showToast(getActivityInstance(), "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            // Every status is logged, but only status 2 (permission denied) is also shown to the
            // user.
            String descStr = "";
            switch (status) {
                case 0:
                    descStr = "模块关闭";
                    break;
                case 1:
                    descStr = "模块开启";
                    break;
                case 2:
                    descStr = "权限被禁止";
                    ToastUtils.showToast(getActivityInstance(), "系统已禁止使用定位权限,请开启。");
                    break;
                case 3:
                    descStr = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    descStr = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    descStr = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                default:
                    break;
            }
            LogUtils.debug(logTag + " location", "location status:" + status
                    + ", " + desc + " " + descStr);
        }

    }

    /**
     * 异步任务
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Always null; the task exists only to run handleResult from onPostExecute.
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            handleResult(strings);
        }

        protected String[] loadInBackground(Void... params) {
            return null;
        }

        protected void handleResult(String[] strings) {
            // A refresh goes back to page 1, while a load-more requests the current pageIndex.
            if (refreshing) {
                // 下拉刷新先找到第一页数据
                reloadData();
            } else {
                // 上拉加载当前页数据
                loadByMode();
            }
            super.onPostExecute(strings);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_address;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }
}

/*
 * Offers a bottom sheet listing installed navigation apps and launches a driving route to the
 * stored point in the one the user taps. Each showPopupWindow overload shows the window and then
 * runs refreshMapList. That method checks the point and the three package names, then either fills
 * the adapter or shows a toast and dismisses. A tap runs openMapApp, which checks the point again
 * and dispatches by package name to one of three launchers. Each launcher builds an app-specific
 * URI from the point's name, latitude and longitude and starts an activity with it.
 */
package com.dorvizo.employee.main.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.MapBean;
import com.dorvizo.employee.main.modle.bean.worktable.MapPointBean;
import com.dorvizo.employee.main.popup.adapter.MapPopupAdapter;
import com.dorvizo.employee.recycler_decoration.CustomDecoration;
import com.dorvizo.employee.utils.CoordinateUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * 调用三方地图的弹窗
 */
public class MapPopupWindow extends BasePopupWindow {

    /**
     * These package names serve both to check installation and to match MapBean entries in
     * openMapApp, so a MapBean launches something only if it carries exactly one of them.
     */
    private static final String TENCENT_MAP_PACKAGE = "com.tencent.map"; //腾讯地图包名
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap"; // 百度地图包名
    private static final String AUTONAVI_MAP_PACKAGE = "com.autonavi.minimap"; //高德地图包名

    /**
     * Created lazily and cleared on every refresh; it holds one MapBean per installed app, in the
     * fixed order TENCENT, BAIDU, AUTONAVI.
     */
    private List<MapBean> mapList;
    private MapPopupAdapter adapter;

    private String title;
    private TextView titleView;

    private Button cancelButton;

    private RecyclerView recyclerView;

    //三方地图显示的数据，名称+经纬度
    private MapPointBean point;


    /**
     * With no title, the header view is hidden.
     */
    public MapPopupWindow(Context context, MapPointBean point) {
        this(context, point, null);
    }

    /**
     * The point may be null here; refreshMapList then shows a toast and dismisses as soon as the
     * popup is shown.
     */
    public MapPopupWindow(Context context, MapPointBean pointBean, String title) {
        super(context);
        setContentView(createContentView());

        setPopupGravity(Gravity.BOTTOM);
        point = pointBean;
        this.title = title;

        initViews();
        setupAdapter();
        bindListeners();
    }

    //设置数据
    public void setPoint(MapPointBean pointBean) {
        // Takes effect at the next show or tap, since refreshMapList and openMapApp both read
        // point each time they run.
        this.point = pointBean;
    }

    public MapPointBean getPoint() {
        return point;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides on Y from 1.0 to 0.0 over 400 ms; dismissal reverses it.
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().fromY(1.0f).toY(0.0f).duration(400)).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().fromY(0.0f).toY(1.0f).duration(400)).toDismiss();
    }

    public View createContentView() {
        return createPopupById(R.layout.basetools_popup_window_bottom);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mRecycleView);
        titleView = (TextView) findViewById(R.id.tv_popup_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CustomDecoration(getContext(), RecyclerView.VERTICAL, R.drawable.linearlayout_item_divider_vertical_gray));
    }

    private void setupAdapter() {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        adapter = new MapPopupAdapter();
        adapter.bindToRecyclerView(recyclerView);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        MapBean bean = this.adapter.getItem(position);

        // A null item is ignored and dismiss() is not called.
        if (bean != null) {
            // Dismisses only after the launch attempt, so a failed or unmatched launch still
            // closes the popup.
            openMapApp(bean);
            dismiss();
        }
    }

    /**
     * 开启三方地图APP
     */
    private void openMapApp(MapBean bean) {
        // Treats exactly (0, 0) as no position: latitude 0 with longitude 113.5 passes, but both
        // zero shows the toast and launches nothing. The point is rechecked here because setPoint
        // can change it after refreshMapList ran.
        if (point == null || (point.getLatLng().getLatitude() == 0 && point.getLatLng().getLongitude() == 0)) {
            ToastUtils.showToast(getContext(), "\u6682\u65e0\u8be5\u4f4d\u7f6e\u4fe1\u606f");
            return;
        }

        // A package matching none of the three constants falls through without launching, and
        // onItemClicked still dismisses.
        if (TextUtils.equals(bean.getPackageName(), TENCENT_MAP_PACKAGE)) {
            openTencentMap();

        } else if (TextUtils.equals(bean.getPackageName(), AUTONAVI_MAP_PACKAGE)) {
            openAmapMap();

        } else if (TextUtils.equals(bean.getPackageName(), BAIDU_MAP_PACKAGE)) {
            openBaiduMap();
        }
    }

    /**
     * 开启腾讯地图
     */
    private void openTencentMap() {
        // Installation is checked again at launch time; if the app is missing, a toast is shown
        // instead.
        if (ToastUtils.isAppInstalled(getContext(), TENCENT_MAP_PACKAGE)) {
            try {
                // The destination goes into tocoord as latitude,longitude and the name into the to
                // parameter, both concatenated directly into the URI string.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                //driver:地图的驾车导航
                String uri = "qqmap://map/routeplan?" +
                        "type=drive&" +
                        "to=" + point.getName() +
                        "&tocoord=" + point.getLatLng().getLatitude() + "," + point.getLatLng().getLongitude() +
                        "&referer=myapp";
                intent.setData(Uri.parse(uri));
                // Any exception from parsing or starting the activity is caught and printed, so
                // the popup still dismisses normally.
                getContext().startActivity(intent);//启动调用
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtils.showToast(getContext(), "\u60a8\u5c1a\u672a\u5b89\u88c5\u817e\u8baf\u5730\u56fe");
        }
    }

    /**
     * 开启百度地图
     */
    private void openBaiduMap() {
        if (ToastUtils.isAppInstalled(getContext(), BAIDU_MAP_PACKAGE)) {

            try {
                // Only this launcher converts the stored coordinate, through gcj02ToBd09, before
                // use; the result array is placed in the URI in the same latitude, longitude order
                // as the arguments.
                double[] doubles = CoordinateUtils.gcj02ToBd09(point.getLatLng().getLatitude(),
                        point.getLatLng().getLongitude());
                Intent intent = new Intent();
                String uri = "baidumap://map/direction?region=我的位置&destination=latlng:"
                        + doubles[0] + "," + doubles[1] + "|name:" + point.getName() + "&mode=driving";
                intent.setData(Uri.parse(uri));
                getContext().startActivity(intent);//启动调用
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(getContext(), "\u60a8\u5c1a\u672a\u5b89\u88c5\u767e\u5ea6\u5730\u56fe");
        }
    }

    /**
     * 开启高德地图
     */
    private void openAmapMap() {
        if (ToastUtils.isAppInstalled(getContext(), AUTONAVI_MAP_PACKAGE)) {

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // Passes the stored latitude and longitude unconverted as dlat and dlon, with the
            // point's name as dname.
            String uri = "amapuri://route/plan/?" +
                    "sid=BGVIS1&sname=我的位置&did=BGVIS2" +
                    "&dlat=" + point.getLatLng().getLatitude() + "&dlon=" + point.getLatLng().getLongitude() +
                    "&dname=" + point.getName() +
                    "&dev=0&t=0";
            intent.setData(Uri.parse(uri));
            getContext().startActivity(intent);
        } else {
            ToastUtils.showToast(getContext(), "\u60a8\u5c1a\u672a\u5b89\u88c5\u9ad8\u5fb7\u5730\u56fe");
        }
    }

    /**
     * 更新提供者的列表
     */
    private void refreshMapList() {
        // The same list instance is reused across shows and emptied before the checks.
        if (mapList == null) {
            mapList = new ArrayList<>();
        }
        mapList.clear();


        // A missing position shows a toast, calls dismiss() and returns with the list left empty.
        if (point == null || (point.getLatLng().getLatitude() == 0 && point.getLatLng().getLongitude() == 0)) {
            ToastUtils.showToast(getContext(), "\u6682\u65e0\u8be5\u4f4d\u7f6e\u4fe1\u606f");
            dismiss();
            return;
        }

        // Each installed app adds one entry, so the list holds zero to three items in this check
        // order.
        if (ToastUtils.isAppInstalled(getContext(), TENCENT_MAP_PACKAGE)) {
            mapList.add(new MapBean("\u817e\u8baf\u5730\u56fe", TENCENT_MAP_PACKAGE));
        }

        if (ToastUtils.isAppInstalled(getContext(), BAIDU_MAP_PACKAGE)) {
            mapList.add(new MapBean("\u767e\u5ea6\u5730\u56fe", BAIDU_MAP_PACKAGE));
        }

        if (ToastUtils.isAppInstalled(getContext(), AUTONAVI_MAP_PACKAGE)) {
            mapList.add(new MapBean("\u9ad8\u5fb7\u5730\u56fe", AUTONAVI_MAP_PACKAGE));
        }

        // With no app installed, a toast is shown and dismiss() is called; setNewData is skipped, so
        // the adapter is not handed the empty list.
        if (mapList == null || mapList.isEmpty()) {
            ToastUtils.showToast(getContext(), "\u8bf7\u5148\u524d\u5f80\u5e94\u7528\u5e02\u573a\u4e0b\u8f7d\u5730\u56feAPP");
            dismiss();
        } else {
            if (adapter != null) {
                adapter.setNewData(mapList);
            }
        }
    }

    /**
     * 每次显示前都检测一下是否安装了地图APP
     */
    @Override
    public void showPopupWindow() {
        // The refresh runs after the superclass shows the window, so a missing point or no
        // installed app dismisses a popup that has just opened.
        super.showPopupWindow();
        refreshMapList();
    }

    /**
     * Same refresh as showPopupWindow(); each override reruns the install checks after the
     * superclass call.
     */
    public void showPopupWindow(int anchorViewId) {
        super.showPopupWindow(getContext().findViewById(anchorViewId));
        refreshMapList();
    }

    @Override
    public void showPopupWindow(View anchor) {
        super.showPopupWindow(anchor);
        refreshMapList();
    }

    @Override
    public void showPopupWindow(int offsetX, int offsetY) {
        super.showPopupWindow(offsetX, offsetY);
        refreshMapList();
    }
}

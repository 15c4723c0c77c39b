/*
 * Exercises two customer pickers over a three-customer list from the local server, with a login
 * before each test. The visit picker covers search, the phone-call popup, and row taps into visit
 * records or a blank customer form. The forecast picker covers the navigation popup, which picks a
 * company or contact address and then lists the installed map apps, whose choice starts a route
 * intent. The last test checks the toasts shown when a customer lacks a position or no map app is
 * installed. Permissions and package installs are set in the Robolectric shadows before the action
 * that depends on them.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerInfoActivity;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerOrderForecastActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerVisitActivity;
import com.dorvizo.employee.main.ui.worktable.activity.VisitRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import apiserver.ApiServer;

import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.follow;
import static com.dorvizo.employee.WorkTableSupport.popup;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.tap;
import static com.dorvizo.employee.WorkTableSupport.texts;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.viewWithText;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a customer to visit or to forecast (issue 7, job 1), with calls and map navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SelectCustomerTest {

    @Before
    public void setUp() {
        // The reset comes before login, because login needs the server running.
        ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void visitPickerSearchesCallsAndOpensVisitRecords() {
        ActivityController<SelectCustomerVisitActivity> screen = Robolectric.buildActivity(SelectCustomerVisitActivity.class).setup();
        SelectCustomerVisitActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.mRecycleView);
        // Waits for all three customers, so the narrowed search result is not confused with a list
        // that is still loading.
        waitFor(() -> data(list).size() == 3);

        // The search runs on the keyboard's search action, not on each text change, so focus, text
        // and the IME action all go in that order.
        EditText search = activity.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText("刘");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> data(list).size() == 1);
        assertEquals(Arrays.asList("刘强"), texts(list, R.id.tv_name));

        // With CALL_PHONE granted, choosing a number must start ACTION_CALL directly; the
        // assertions check that action and the number.
        app().grantPermissions(Manifest.permission.CALL_PHONE);
        tap(list, row(list, R.id.tv_name, "刘强").findViewById(R.id.iv_phone));
        // Popup entries are clicked through the text view's parent, the row that carries the click
        // handler.
        click((View) viewWithText(popup().getContentView(), "移动电话").getParent());
        // getNextStartedActivity takes the intent off the shadow's queue, so later calls see only
        // newer starts.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13712345679", call.getDataString());

        tap(list, row(list, R.id.tv_name, "刘强"));
        // A row tap opens visit records for that customer; the customer travels as a serialized
        // CRMBean under "data".
        ActivityController<VisitRecordActivity> records = follow(screen, VisitRecordActivity.class);
        assertEquals(2, ((CRMBean) records.getIntent().getSerializableExtra("data")).getCustomerId());
        // The records screen is torn down and the picker resumed, as after back, before the add
        // button is used.
        records.pause().stop().destroy();
        screen.resume();

        click(activity.findViewById(R.id.ll_add));
        // The add button opens CustomerInfoActivity with no "data" extra, so it gets an empty form
        // rather than an existing customer.
        assertFalse(follow(screen, CustomerInfoActivity.class).getIntent().hasExtra("data"));
    }

    @Test
    public void forecastPickerNavigatesWithAnInstalledMapApp() {
        // Both map packages are registered before the screen is built, so the map popup can find
        // them.
        install("com.tencent.map");
        install("com.autonavi.minimap");
        ActivityController<SelectCustomerActivity> screen = Robolectric.buildActivity(SelectCustomerActivity.class).setup();
        SelectCustomerActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.mRecycleView);
        waitFor(() -> data(list).size() == 3);

        tap(list, row(list, R.id.tv_name, "王芳").findViewById(R.id.iv_navigation));
        click((View) viewWithText(popup().getContentView(), "公司地址").getParent());
        // The map popup lists the installed map apps, in its fixed order.
        PopupWindow maps = popup();
        waitFor(maps::isShowing);
        RecyclerView apps = maps.getContentView().findViewById(R.id.mRecycleView);
        assertEquals(Arrays.asList("腾讯地图", "高德地图"), texts(apps, R.id.btn_popup_option));

        click(viewWithText(apps, "腾讯地图"));
        Intent route = shadowOf(activity).getNextStartedActivity();
        // The route intent carries the customer's company name and coordinates as the destination
        // of a drive route.
        assertEquals("qqmap://map/routeplan?type=drive&to=杭州味源食品有限公司&tocoord=30.2781,120.1292&referer=myapp",
                route.getDataString());

        tap(list, row(list, R.id.tv_name, "陈静").findViewById(R.id.iv_navigation));
        click((View) viewWithText(popup().getContentView(), "联系人地址").getParent());
        // The contact address with the second map app gives that app's own route URI format, with
        // latitude and longitude as separate parameters.
        click(viewWithText(popup().getContentView().findViewById(R.id.mRecycleView), "高德地图"));
        route = shadowOf(activity).getNextStartedActivity();
        assertEquals("amapuri://route/plan/?sid=BGVIS1&sname=我的位置&did=BGVIS2&dlat=31.2286&dlon=121.4537"
                + "&dname=上海市静安区南京西路1266号&dev=0&t=0", route.getDataString());

        tap(list, row(list, R.id.tv_name, "王芳"));
        // A plain row tap here opens the forecast screen, with the customer passed under "data".
        ActivityController<CustomerOrderForecastActivity> forecast = follow(screen, CustomerOrderForecastActivity.class);
        assertEquals(1, ((CRMBean) forecast.getIntent().getSerializableExtra("data")).getCustomerId());
    }

    @Test
    public void navigationToastsWithoutAPlaceOrWithoutAMapApp() {
        // No map packages are installed in this test, which is what makes the second toast appear.
        ActivityController<SelectCustomerActivity> screen = Robolectric.buildActivity(SelectCustomerActivity.class).setup();
        SelectCustomerActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.mRecycleView);
        waitFor(() -> data(list).size() == 3);

        // 刘强 has no contact position.
        tap(list, row(list, R.id.tv_name, "刘强").findViewById(R.id.iv_navigation));
        click((View) viewWithText(popup().getContentView(), "联系人地址").getParent());
        assertEquals("暂无该位置信息", toast());

        // A position, but no map app installed.
        tap(list, row(list, R.id.tv_name, "刘强").findViewById(R.id.iv_navigation));
        click((View) viewWithText(popup().getContentView(), "公司地址").getParent());
        assertEquals("请先前往应用市场下载地图APP", toast());
        // Besides the toast, nothing may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The application's shadow, used here to grant runtime permissions.
     */
    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void install(String packageName) {
        // Only packageName is filled in; this is enough for the shadow package manager to list the
        // package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}

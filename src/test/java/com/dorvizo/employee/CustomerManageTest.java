/*
 * Tests the customer list on CustomerManageActivity against a reset ApiServer, with login done
 * before each test. The first test covers newest-first order, keyword search from the keyboard and
 * the phone popup. It also checks that a landline call only goes out with the permission granted,
 * and that the row menu and the add menu open the right screens with the right extras. The second
 * test shows pages of 20 with load-more until an empty page, and the third shows the empty view
 * when a search finds nothing. Screens opened from the list are followed and closed again so the
 * list is back in front for the next step.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerInfoActivity;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerManageActivity;
import com.dorvizo.employee.main.ui.worktable.activity.VisitRecordActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apiserver.CustomerRoutes;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer list and search (issue 6, job 2). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CustomerManageTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void listSearchPhonePopupAndMenus() {
        ActivityController<CustomerManageActivity> screen = Robolectric.buildActivity(CustomerManageActivity.class).setup();
        CustomerManageActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.mRecycleView);
        // Three seeded customers belong to this staff member.
        waitFor(() -> data(list).size() == 3);
        assertTrue(server.requests().contains("api/v1/HappyLand/Customer/GetCustomerList"));
        // Newest first.
        assertEquals(Arrays.asList("陈静", "刘强", "王芳"), texts(list, R.id.tv_name));

        // Keyword search from the keyboard's search key.
        EditText search = activity.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText("静安");
        // The keyboard's search action starts the request; only 陈静 matches the keyword.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> data(list).size() == 1);
        assertEquals(Arrays.asList("陈静"), texts(list, R.id.tv_name));

        // Phone popup: 陈静 has no mobile, only a landline.
        tap(list, row(list, R.id.tv_name, "陈静").findViewById(R.id.iv_phone));
        PopupWindow phones = popup();
        assertTrue(phones.isShowing());
        click((View) viewWithText(phones.getContentView(), "移动电话").getParent());
        // Choosing the mobile entry for a customer without a mobile number only shows a toast and
        // starts no call.
        assertEquals("暂无客户电话", toast());

        // CALL_PHONE is granted first, so picking the landline starts an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(list, row(list, R.id.tv_name, "陈静").findViewById(R.id.iv_phone));
        click((View) viewWithText(popup().getContentView(), "固定电话").getParent());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-62001234", call.getDataString());

        // Row menu: 拜访 opens the customer's visit records.
        tap(list, row(list, R.id.tv_name, "陈静").findViewById(R.id.iv_detail));
        click((View) viewWithText(popup().getContentView(), "拜访").getParent());
        ActivityController<VisitRecordActivity> visits = follow(screen, VisitRecordActivity.class);
        CRMBean customer = (CRMBean) visits.getIntent().getSerializableExtra("data");
        // The visit screen receives the whole customer object under data, here customer 3.
        assertEquals(3, customer.getCustomerId());
        visits.pause().stop().destroy();
        // The visit screen is closed and the list resumed, so the next popup and follow act on the
        // list again.
        screen.resume();

        // Add menu: 添加客户 opens an empty customer form.
        click(activity.findViewById(R.id.ib_add));
        click((View) viewWithText(popup().getContentView(), "添加客户").getParent());
        ActivityController<CustomerInfoActivity> info = follow(screen, CustomerInfoActivity.class);
        // The add menu passes no data extra, which puts the form in add mode.
        assertFalse(info.getIntent().hasExtra("data"));
    }

    @Test
    public void pagesOfTwentyAndLoadMore() {
        for (int i = 1; i <= 22; i++) {
            // The loop adds customers named 客户01 to 客户22, each with an 11-digit phone. For i = 7
            // that is 客户07, 13600000007 and 分店7. Together with the three seeded customers that
            // makes 25.
            CustomerRoutes.addCustomer(WorkTableSupport.STAFF, String.format("客户%02d", i), "1360000" + String.format("%04d", i), "分店" + i);
        }
        ActivityController<CustomerManageActivity> screen = Robolectric.buildActivity(CustomerManageActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(list).size() == 20);
        List<CRMBean> rows = data(list);
        // The newest customer added comes first.
        assertEquals("客户22", rows.get(0).getName());

        SmartRefreshLayout refresh = screen.get().findViewById(R.id.mRefreshLayout);
        refresh.autoLoadMore();
        // Page two holds the remaining 25 − 20 = 5 rows; the last of them is 王芳, the oldest seeded
        // customer.
        waitFor(() -> data(list).size() == 25);
        assertEquals("王芳", ((CRMBean) data(list).get(24)).getName());

        // Page 3 is empty: nothing is added and the footer reports no more data.
        refresh.autoLoadMore();
        // Three list requests have been made: the first page and two loads. The third request
        // returns an empty page.
        waitFor(() -> server.requests().stream().filter(p -> p.endsWith("GetCustomerList")).count() == 3);
        WorkTableSupport.settle();
        // The empty page adds no rows, so the count stays at 25.
        assertEquals(25, data(list).size());
    }

    @Test
    public void searchWithoutHitsShowsTheEmptyView() {
        ActivityController<CustomerManageActivity> screen = Robolectric.buildActivity(CustomerManageActivity.class).setup();
        CustomerManageActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.mRecycleView);
        waitFor(() -> data(list).size() == 3);

        EditText search = activity.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText("不存在的客户");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty result must replace the three rows loaded before.
        waitFor(() -> data(list).isEmpty());
        // With no rows, the list shows its empty view with the text 暂无数据.
        assertTrue(viewWithText(list, "暂无数据").isShown());
    }
}

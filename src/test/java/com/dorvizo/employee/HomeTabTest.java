/*
 * Drives the home tab of the main screen under Robolectric against a local ApiServer, logging in a
 * user before opening MainActivity. Each test finds the HomeFragment's view through homeView, then
 * waits for the banner list or a toast. It checks which screen a tap starts by reading the next
 * started intent. The banner test then opens WebActivity with that same intent, so the news id
 * travels from the list row into the page URL.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.ui.home.activity.PaymentCodeCanteenActivity;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeEmployeeActivity;
import com.dorvizo.employee.main.ui.home.activity.WebActivity;
import com.dorvizo.employee.main.ui.main.activity.MainActivity;
import com.dorvizo.employee.main.ui.main.fragment.HomeFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab: the banner list, a banner's news page, the two card buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Returns the view of the first HomeFragment attached to the activity and fails the test when
     * there is none, so later findViewById calls never run on a missing root.
     */
    private static View homeView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    @Test
    public void bannersLoadAndABannerOpensItsNews() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        MainActivity main = open(MainActivity.class);
        RecyclerView list = homeView(main).findViewById(R.id.mRecycleView);
        // one group: its header and the two banners of the booth
        await(() -> count(list) == 3);
        assertEquals("青禾资讯", text(row(list, 0), R.id.tv_sticky_title));
        assertTrue(server.requests().contains("api/v3/Booth/GetList"));

        // Row 0 is the group header, so rows 1 and 2 are the two banners. The first banner carries
        // id 101, which must arrive as the intent's "id" extra.
        row(list, 1).performClick();
        Intent news = started();
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(101, news.getIntExtra("id", 0));
        // a banner that links elsewhere (link type 2) opens nothing
        row(list, 2).performClick();
        assertNull(started());

        // Opens the news screen with the very intent the tap produced, which checks that the id
        // extra alone is enough for it to load its title and page.
        WebActivity web = open(WebActivity.class, news);
        TestSupport.waitFor(() -> text(web, R.id.tv_title).equals("新品上市：青禾面包"));
        WebView page = web.findViewById(R.id.mWebView);
        // The token parameter is empty here, and the assertion pins the whole URL string, so any
        // change in how the URL is built fails this line.
        assertEquals("https://api.shop.example/imageText.html?id=101&token=", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aFailedRefreshKeepsTheListAndShowsTheMessage() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        MainActivity main = open(MainActivity.class);
        View home = homeView(main);
        RecyclerView list = home.findViewById(R.id.mRecycleView);
        await(() -> count(list) == 3);

        // Swaps the booth list route for a 500 failure only after the first load filled the list,
        // so only the refresh that follows fails.
        server.route("api/v3/Booth/GetList", req -> ApiServer.fail(500, "服务繁忙，请稍后再试"));
        SmartRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        // Waits until the layout reports no refresh in progress before starting one, so the
        // failure toast belongs to this refresh.
        await(() -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh(0);
        await(() -> "服务繁忙，请稍后再试".equals(toast()));
        // The three rows from the earlier success must survive the failed refresh.
        assertEquals(3, count(list));
    }

    @Test
    public void cardButtonsOpenThePaymentCodes() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        View home = homeView(open(MainActivity.class));
        tap(home.findViewById(R.id.iv_employee_card));
        assertEquals(PaymentCodeEmployeeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        tap(home.findViewById(R.id.iv_canteen_card));
        assertEquals(PaymentCodeCanteenActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void withoutCardsTheButtonsSayWhatToDo() throws Exception {
        // With this login both card buttons answer with a toast instead of starting a screen, and
        // the two toasts differ per card.
        serverWithLogin(LI, LI_PWD);
        View home = homeView(open(MainActivity.class));
        tap(home.findViewById(R.id.iv_employee_card));
        TestSupport.waitFor(() -> "请先申请或绑定员工卡".equals(toast()));
        tap(home.findViewById(R.id.iv_canteen_card));
        TestSupport.waitFor(() -> "请先到\"我的\"页面申请饭卡".equals(toast()));
    }
}

/*
 * Checks the coupon screen's three state tabs and the two consume-record pages against the fake
 * card server, reaching each page's list through the fragments the screen holds. Data arrives
 * asynchronously, so every list is checked only after await sees its row count. Wherever the tests
 * show it, the count includes one extra row after the records. The paging test adds records
 * through CardRoutes first, then loads more pages until the server has nothing new.
 */
package com.dorvizo.employee;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvizo.employee.main.modle.bean.my.StaticConsumeCodeBean;
import com.dorvizo.employee.main.ui.my.activity.ConsumeRecordActivity;
import com.dorvizo.employee.main.ui.my.activity.CouponActivity;
import com.dorvizo.employee.main.ui.my.fragment.CanteenConsumeRecordFragment;
import com.dorvizo.employee.main.ui.my.fragment.CouponListFragment;
import com.dorvizo.employee.main.ui.my.fragment.EmployeeConsumeRecordFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.CardRoutes;
import unnamed.CanteenApi;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Coupons by state and the two cards' records, paged. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Collects the views of every fragment of the given type in the order the fragment manager
     * returns them; the tests index this list by tab.
     */
    private static List<View> pages(FragmentActivity screen, Class<? extends Fragment> type) {
        List<View> views = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                views.add(f.getView());
            }
        }
        return views;
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.mRecycleView);
    }

    /**
     * Counts requests whose path equals the given one exactly, repeats included.
     */
    private static int requests(ApiServer server, String path) {
        int n = 0;
        for (String p : server.requests()) {
            n += p.equals(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void couponsAreListedByState() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        CouponActivity screen = open(CouponActivity.class);
        List<View> tabs = pages(screen, CouponListFragment.class);
        assertEquals(3, tabs.size());
        RecyclerView unused = list(tabs.get(0));
        // Two unused coupons are listed; the lunch coupon comes first and is enabled.
        await(() -> count(unused) == 2);
        View lunch = row(unused, 0);
        assertEquals("午餐券\n满20元可用", text(lunch, R.id.tv_name));
        assertTrue(text(lunch, R.id.tv_date).matches("有效期 \\S+ 至 \\S+"));
        assertEquals("10.00元", text(lunch, R.id.tv_price));
        assertTrue(lunch.isEnabled());

        ViewPager pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        RecyclerView used = list(tabs.get(1));
        // A single row could be the empty-state row seen in the next test, so the wait also
        // requires a coupon row with a name.
        await(() -> count(used) == 1 && row(used, 0).findViewById(R.id.tv_name) != null);
        assertTrue(text(row(used, 0), R.id.tv_name).startsWith("早餐券"));
        // Used coupons are shown disabled.
        assertFalse(row(used, 0).isEnabled());
        pager.setCurrentItem(2);
        RecyclerView expired = list(tabs.get(2));
        await(() -> count(expired) == 1 && row(expired, 0).findViewById(R.id.tv_name) != null);
        assertTrue(text(row(expired, 0), R.id.tv_name).startsWith("节日券"));
    }

    @Test
    public void withoutAStaffCardNoCouponsAreAskedFor() throws Exception {
        ApiServer server = serverWithLogin(LI, LI_PWD);
        cacheCards();
        CouponActivity screen = open(CouponActivity.class);
        RecyclerView unused = list(pages(screen, CouponListFragment.class).get(0));
        // The one row is the empty-state row with no refresh action, and the coupon list was never
        // requested for a user without a staff card.
        await(() -> count(unused) == 1);
        assertEquals("暂无礼券", text(row(unused, 0), R.id.tv_no_msg));
        assertEquals(View.GONE, row(unused, 0).findViewById(R.id.tv_refresh).getVisibility());
        assertEquals(0, requests(server, "api/v1/Staff/GetTicticket"));
    }

    @Test
    public void consumeRecordsOfBothCards() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        // Loading member info beforehand lets the staff balance be checked as soon as the screen
        // opens, without waiting.
        SessionHelper.refreshMemberInfo(app(), null);
        TestSupport.waitFor(() -> SessionHelper.getMemberInfo(app()) != null);
        ConsumeRecordActivity screen = open(ConsumeRecordActivity.class);
        View staff = pages(screen, EmployeeConsumeRecordFragment.class).get(0);
        assertEquals("¥128.50", text(staff, R.id.tv_balance));
        // the last three months only: two records and the footer
        await(() -> count(list(staff)) == 3);
        assertEquals("消费", text(row(list(staff), 0), R.id.tv_title));
        assertEquals("¥26.50", text(row(list(staff), 0), R.id.tv_price));
        assertEquals("¥45.00", text(row(list(staff), 1), R.id.tv_price));
        assertEquals("仅显示最近三个月内的消费记录", text(row(list(staff), 2), R.id.tv_footer));

        ((ViewPager) screen.findViewById(R.id.mViewPager)).setCurrentItem(1);
        RecyclerView canteen = list(pages(screen, CanteenConsumeRecordFragment.class).get(0));
        // Three records plus the extra row make four.
        await(() -> count(canteen) == 4);
        int yellow = app().getResources().getColor(R.color.yellow);
        int black = app().getResources().getColor(R.color.black_222);
        String[][] rows = {{"退款", "+4.00"}, {"消费", "-18.00"}, {"饭卡-充值", "+100.00"}};
        // Amounts with + are shown in yellow and amounts with - in black.
        int[] colors = {yellow, black, yellow};
        for (int i = 0; i < rows.length; i++) {
            View r = row(canteen, i);
            assertEquals(rows[i][0], text(r, R.id.tv_title));
            assertEquals(rows[i][1], text(r, R.id.tv_price));
            assertEquals(colors[i], ((TextView) r.findViewById(R.id.tv_price)).getCurrentTextColor());
        }
        assertEquals("余额：¥86.00", text(row(canteen, 0), R.id.tv_balance));
    }

    @Test
    public void canteenRecordsArePagedTwentyAtATime() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        String[] offline = new String[1];
        // An offline code for the canteen card lets CardRoutes charge it repeatedly without any
        // screen open.
        CanteenApi.getInstance().createStaticConsumeCode(app(), CANTEEN_CARD, false, new SimpleApiCallback<StaticConsumeCodeBean>() {
            @Override
            public void onSuccess(StaticConsumeCodeBean data) {
                offline[0] = data.getConsumecode();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        TestSupport.waitFor(() -> offline[0] != null);
        // 22 payments of 1 take the canteen balance from 86.00 to the 64.00 checked below, and the
        // records from 3 to 25.
        for (int i = 0; i < 22; i++) {
            assertTrue(CardRoutes.pay(offline[0], BigDecimal.ONE));
        }
        ConsumeRecordActivity screen = open(ConsumeRecordActivity.class);
        ((ViewPager) screen.findViewById(R.id.mViewPager)).setCurrentItem(1);
        View page = pages(screen, CanteenConsumeRecordFragment.class).get(0);
        // The first page holds 20 of the 25 records, plus the extra row: 21.
        await(() -> count(list(page)) == 21);
        assertEquals("余额：¥64.00", text(row(list(page), 0), R.id.tv_balance));

        SmartRefreshLayout refresh = page.findViewById(R.id.mRefreshLayout);
        // Waiting for RefreshState.None makes sure the first load is over before asking for the
        // next page.
        await(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // The remaining 5 records bring the rows to 26. The recharge lands at index 24, behind the
        // 22 payments and the two records that preceded it in the other test.
        await(() -> count(list(page)) == 26);
        assertEquals("饭卡-充值", text(row(list(page), 24), R.id.tv_title));
        await(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // A third page is requested but brings nothing, so the row count stays at 26.
        await(() -> requests(server, "api/v1/HappyLand/CanTeen/GetRecordsOfconsumption") == 3);
        await(() -> refresh.getState() == RefreshState.None);
        assertEquals(26, count(list(page)));
    }
}

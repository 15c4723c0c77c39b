/*
 * Exercises the usage-record screen reached from the record link on the errand screen. That screen
 * is a ViewPager of status tabs; each page is a SmartRefreshLayout around a RecyclerView fed by an
 * ErrandRecordAdapter. openRecords logs in, taps the link and opens the activity the errand screen
 * started. page, list and adapter then dig from the pager down to one tab's adapter. Loading is
 * asynchronous, so each check polls with TestSupport.waitFor while settle advances the main
 * looper's clock.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.modle.bean.errand.ErrandRecordBean;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandUseRecordActivity;
import com.dorvizo.employee.main.ui.errand.adapter.ErrandRecordAdapter;
import com.dorvizo.employee.main.ui.main.adapter.ViewPagerAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the usage records, by status and paged, and phoning the courier. */
@RunWith(RobolectricTestRunner.class)
public class ErrandRecordTest {
    private final ErrandSteps steps = new ErrandSteps();

    @Before
    public void setUp() {
        ApiServer.start().reset();
    }

    @After
    public void tearDown() {
        steps.closeAll();
    }

    @Test
    public void recordsArePagedAndFilteredByStatusTab() {
        ErrandUseRecordActivity records = openRecords();

        // 全部: 23 orders of the store, newest first, 20 a page
        ErrandRecordAdapter all = adapter(records, 0);
        // Polls until the first page arrives: 23 orders at 20 a page give 20 rows first.
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).size() == 20;
        });
        View first = ErrandSteps.rowView(list(records, 0), 0);
        assertEquals("订单编号：DL20241214001", ErrandSteps.text(first, R.id.tv_order_code));
        assertEquals("服务商：达达", ErrandSteps.text(first, R.id.tv_express_type));
        assertEquals("未接单", ErrandSteps.text(first, R.id.tv_status));
        assertEquals("王芳  13700000001\n梧桐花园1号楼101室", ErrandSteps.text(first, R.id.tv_delivery_info));
        assertEquals("呼叫时间：2024-12-14 18:30:00", ErrandSteps.text(first, R.id.tv_time));
        // An order nobody has taken shows no courier block but does offer cancel.
        assertEquals(View.GONE, first.findViewById(R.id.ll_express_info).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_cancel_order).getVisibility());

        // Row 3 is a taken order in the seed data; the call test taps its phone icon too.
        View taken = ErrandSteps.rowView(list(records, 0), 3);
        assertEquals("已接单", ErrandSteps.text(taken, R.id.tv_status));
        assertEquals("跑腿小哥：赵师傅  13611110004", ErrandSteps.text(taken, R.id.tv_express_info));
        assertEquals(View.VISIBLE, taken.findViewById(R.id.iv_phone).getVisibility());

        SmartRefreshLayout refresh = page(records, 0).findViewById(R.id.refreshLayout);
        // Loading more asks for the next page, which holds the remaining 3 (23 − 20).
        refresh.autoLoadMore();
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).size() == 23;
        });
        // A further load must add nothing. Two settles give the empty reply time to arrive, and
        // the count must still be 23 afterwards.
        refresh.autoLoadMore();
        ErrandSteps.settle();
        ErrandSteps.settle();
        assertEquals(23, ErrandSteps.items(all).size());

        // 未接单 lists only the orders nobody has taken yet
        ErrandSteps.tap(ErrandSteps.findText(records.findViewById(R.id.magic_indicator), "未接单"));
        ErrandRecordAdapter waiting = adapter(records, 1);
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(waiting).size() == 4;
        });
        for (ErrandRecordBean bean : ErrandSteps.items(waiting)) {
            // The filter is checked on each bean's status value, not on the text shown in the row.
            assertEquals(1, bean.getStatus());
        }
    }

    @Test
    public void theCourierIsPhonedFromHisRow() {
        ErrandUseRecordActivity records = openRecords();
        ErrandRecordAdapter all = adapter(records, 0);
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).size() == 20;
        });
        // Grants the phone-call permission to the application before the tap, so the call can be
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        ErrandSteps.tapRow(list(records, 0), 3, R.id.iv_phone);
        // getNextStartedActivity also removes the intent from the activity's queue.
        Intent call = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13611110004", call.getDataString());
    }

    @Test
    public void aCourierWithoutPhoneNumberCannotBePhoned() {
        ErrandUseRecordActivity records = openRecords();
        ErrandRecordAdapter all = adapter(records, 0);
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).size() == 20;
        });
        View row = ErrandSteps.rowView(list(records, 0), 4);
        // A missing number leaves the name followed by two spaces, and the phone icon is hidden.
        assertEquals("跑腿小哥：张师傅  ", ErrandSteps.text(row, R.id.tv_express_info));
        assertEquals(View.GONE, row.findViewById(R.id.iv_phone).getVisibility());

        // performClick reaches the click handler even on a hidden view, and here the handler
        // answers with a toast.
        ErrandSteps.tap(row.findViewById(R.id.iv_phone));
        assertEquals("暂无小哥电话", ErrandSteps.lastToast());
    }

    /**
     * Logs staff and store in, follows the record link to the new screen, then settles so the tab
     * pages get created.
     */
    private ErrandUseRecordActivity openRecords() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        ErrandSteps.tap(run.findViewById(R.id.tv_use_record));
        ErrandUseRecordActivity records = steps.follow(run, ErrandUseRecordActivity.class);
        ErrandSteps.settle();
        return records;
    }

    /**
     * The page is the view of whatever the pager's adapter returns for the tab index: tab 0 is all
     * orders and tab 1 the waiting ones.
     */
    static View page(ErrandUseRecordActivity records, int tab) {
        androidx.viewpager.widget.ViewPager pager = records.findViewById(R.id.view_pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    static RecyclerView list(ErrandUseRecordActivity records, int tab) {
        return page(records, tab).findViewById(R.id.mRecycleView);
    }

    /**
     * The cast fails if the tab's list holds another adapter type.
     */
    static ErrandRecordAdapter adapter(ErrandUseRecordActivity records, int tab) {
        return (ErrandRecordAdapter) list(records, tab).getAdapter();
    }
}

/*
 * Checks cancelling an errand order from the usage-records screen: the confirmation, the refreshed
 * row, the server's refusal for an order already cancelled, and which rows show the cancel button.
 * openRecords logs in, opens the records from the errand screen and waits for the first page of
 * the first tab. Rows are read through the adapter and views that ErrandRecordTest exposes. Each
 * test starts from a reset server.
 */
package com.dorvizo.employee;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorvizo.employee.main.modle.bean.errand.ErrandRecordBean;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandUseRecordActivity;
import com.dorvizo.employee.main.ui.errand.adapter.ErrandRecordAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;
import unnamed.AccountApi;
import unnamed.SimpleCodeMessageCallback;

import static org.junit.Assert.assertEquals;

/** Job 8: cancelling an order from the usage records; which orders can be cancelled; status names. */
@RunWith(RobolectricTestRunner.class)
public class ErrandCancelTest {
    private final ErrandSteps steps = new ErrandSteps();
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
    }

    @After
    public void tearDown() {
        steps.closeAll();
    }

    @Test
    public void aConfirmedCancelShowsTheOrderCancelled() {
        ErrandUseRecordActivity records = openRecords();
        // Tab 0 holds all orders; its adapter is what later checks read the statuses from.
        ErrandRecordAdapter all = ErrandRecordTest.adapter(records, 0);

        ErrandSteps.tapRow(ErrandRecordTest.list(records, 0), 0, R.id.tv_cancel_order);
        Dialog dialog = ErrandSteps.lastDialog();
        assertEquals("您确定要取消订单吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        ErrandSteps.tap(dialog.findViewById(R.id.dialog_yes));
        TestSupport.waitFor(() -> "取消订单成功".equals(ErrandSteps.lastToast()));

        // The list refreshes after the cancel, so each poll first runs pending main-thread work
        // and then checks row 0 for status 5.
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).get(0).getStatus() == 5;
        });
        View row = ErrandSteps.rowView(ErrandRecordTest.list(records, 0), 0);
        // The same order code proves row 0 is still the order that was cancelled, not a different
        // order moved up.
        assertEquals("订单编号：DL20241214001", ErrandSteps.text(row, R.id.tv_order_code));
        assertEquals("已取消", ErrandSteps.text(row, R.id.tv_status));
        // Once cancelled, the order no longer offers cancel.
        assertEquals(View.GONE, row.findViewById(R.id.tv_cancel_order).getVisibility());
    }

    @Test
    public void anOrderCancelledMeanwhileIsRefusedWithTheServersRemark() {
        ErrandUseRecordActivity records = openRecords();
        // the first order is cancelled elsewhere (another device of the store) while the list shows it
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", "DL20241214001");
        AtomicBoolean cancelled = new AtomicBoolean();
        // Cancelling through the API puts the server ahead of the list on screen, which still
        // shows the order as cancellable.
        AccountApi.getInstance().cancelDelivery(records, params, new SimpleCodeMessageCallback<String>() {
            @Override
            public void onError(String code, String msg) {
                throw new AssertionError(code + " " + msg);
            }

            @Override
            public void onSuccess(String data) {
                cancelled.set(true);
            }
        });
        TestSupport.waitFor(cancelled::get);

        // The stale row still offers cancel; the server refuses, and its remark is shown as the
        // toast.
        ErrandSteps.tapRow(ErrandRecordTest.list(records, 0), 0, R.id.tv_cancel_order);
        ErrandSteps.tap(ErrandSteps.lastDialog().findViewById(R.id.dialog_yes));
        TestSupport.waitFor(() -> "订单当前状态不可取消".equals(ErrandSteps.lastToast()));
    }

    @Test
    public void statusNamesAndWhichOrdersOfferCancel() {
        ErrandUseRecordActivity records = openRecords();
        ErrandRecordAdapter all = ErrandRecordTest.adapter(records, 0);
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) ErrandRecordTest.page(records, 0).findViewById(R.id.refreshLayout)).autoLoadMore();
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).size() == 23;
        });
        // Expected status texts; statuses 2 and 8 share one name.
        Map<Integer, String> names = new HashMap<>();
        names.put(1, "未接单");
        names.put(2, "已接单");
        names.put(8, "已接单");
        names.put(3, "已取货");
        names.put(4, "已完成");
        names.put(5, "已取消");
        names.put(7, "已过期");
        names.put(9, "妥投异常返回中");
        names.put(10, "妥投异常返回完成");
        names.put(1000, "创建订单失败");
        Map<Integer, String> providers = new HashMap<>();
        providers.put(1, "服务商：达达");
        providers.put(2, "服务商：顺丰");
        providers.put(3, "服务商：美团同城送");
        providers.put(4, "服务商：蜂鸟专送");
        for (int i = 0; i < ErrandSteps.items(all).size(); i++) {
            ErrandRecordBean bean = ErrandSteps.items(all).get(i);
            View row = ErrandSteps.rowView(ErrandRecordTest.list(records, 0), i);
            // The order code is used as the failure message so a mismatch names its row.
            assertEquals(bean.getOrderCode(), names.get(bean.getStatus()), ErrandSteps.text(row, R.id.tv_status));
            assertEquals(providers.get(bean.getExpressType()), ErrandSteps.text(row, R.id.tv_express_type));
            int status = bean.getStatus();
            // Only statuses 1, 2 and 8 keep the cancel button visible; every other status hides
            // it.
            boolean cancellable = status == 1 || status == 2 || status == 8;
            assertEquals(bean.getOrderCode(), cancellable ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_cancel_order).getVisibility());
        }
    }

    private ErrandUseRecordActivity openRecords() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        ErrandSteps.tap(run.findViewById(R.id.tv_use_record));
        ErrandUseRecordActivity records = steps.follow(run, ErrandUseRecordActivity.class);
        ErrandRecordAdapter all = ErrandRecordTest.adapter(records, 0);
        // The first page holds 20 orders, so the tests start from a fully loaded first page.
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(all).size() == 20;
        });
        return records;
    }
}

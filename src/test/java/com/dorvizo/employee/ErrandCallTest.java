/*
 * Checks the courier call on the errand screen: choosing a provider from a popup, the cargo tag,
 * the value field, and the confirmation that sends the call. Before it asks for confirmation, the
 * screen checks provider, address and value in that order and names the first one missing. After a
 * confirmed call, newestOrder reads the order list through AccountApi to compare the created order
 * with what was entered. Each test starts from a reset server, and tearDown closes the opened
 * screens.
 */
package com.dorvizo.employee;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.main.modle.bean.errand.ErrandRecordBean;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.widget.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import unnamed.AccountApi;
import unnamed.SimpleCodeMessageCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: calling a courier: cargo type, value, the four checks, the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ErrandCallTest {
    /**
     * The call endpoint looked for in the server's request log.
     */
    private static final String CALL = "backapi/v3/HappyLand/CallDelivery";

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
    public void aConfirmedCallCreatesTheOrder() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        pickProvider(run, "蜂鸟专送");
        steps.enterAddress(run, "3号楼201室", "13912345678", "王小明");

        TagFlowLayout cargo = run.findViewById(R.id.flowlayout);
        // Tag 1 is selected by default; tapping another tag's parent moves the selection to 2,
        // leaving one tag selected.
        assertEquals(Collections.singleton(1), cargo.getSelectedList());
        ErrandSteps.tap((android.view.View) ErrandSteps.findText(cargo, "文件类").getParent());
        assertEquals(Collections.singleton(2), cargo.getSelectedList());
        ErrandSteps.typeInto(run, R.id.et_worth, "88.5");

        ErrandSteps.tap(run.findViewById(R.id.btn_call_delivery));
        // Tapping call opens a confirmation dialog instead of sending the request.
        Dialog dialog = ErrandSteps.lastDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您确定呼叫跑腿吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        ErrandSteps.tap(dialog.findViewById(R.id.dialog_yes));
        // The request answers asynchronously, so the success toast is what the test waits for.
        TestSupport.waitFor(() -> "呼叫跑腿成功".equals(ErrandSteps.lastToast()));
        assertTrue(server.requests().contains(CALL));

        ErrandRecordBean newest = newestOrder(run);
        // The express type, status, contact, phone and detail come back from the server as they
        // were entered; the type matches the provider chosen above.
        assertEquals(4, newest.getExpressType());
        assertEquals(1, newest.getStatus());
        assertEquals("王小明", newest.getBuyerFullName());
        assertEquals("13912345678", newest.getBuyerTelephone());
        assertEquals("3号楼201室", newest.getBuyerFullAddress());
    }

    @Test
    public void providerAddressAndValueAreCheckedBeforeAsking() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);

        // Each tap reports the first missing item in the order provider, address, value.
        ErrandSteps.tap(run.findViewById(R.id.btn_call_delivery));
        assertEquals("请选择服务提供商", ErrandSteps.lastToast());

        pickProvider(run, "达达");
        ErrandSteps.tap(run.findViewById(R.id.btn_call_delivery));
        assertEquals("请完善收货地址", ErrandSteps.lastToast());

        steps.enterAddress(run, "3号楼201室", "13912345678", "王小明");
        ErrandSteps.tap(run.findViewById(R.id.btn_call_delivery));
        assertEquals("请填写物品价值", ErrandSteps.lastToast());

        Dialog last = ErrandSteps.lastDialog();
        // instanceof is false for null, so this passes both when no dialog was ever shown and when
        // the last one is not a showing confirmation.
        assertFalse(last instanceof IphoneAlertDialog && last.isShowing());
        assertFalse(server.requests().contains(CALL));
    }

    @Test
    public void theValueTakesAtMostTwoDecimals() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        EditText worth = run.findViewById(R.id.et_worth);

        // A lone dot is turned into a leading zero and a dot.
        worth.setText(".");
        assertEquals("0.", worth.getText().toString());
        // After two decimals, further digits are dropped: appending 5, 0, 1 leaves "0.50".
        worth.getText().append("5");
        worth.getText().append("0");
        worth.getText().append("1");
        assertEquals("0.50", worth.getText().toString());

        worth.setText("12.");
        // Gaining and then losing focus triggers the handling that removes the trailing dot.
        worth.requestFocus();
        worth.clearFocus();
        assertEquals("12", worth.getText().toString());
    }

    /**
     * Opens the provider popup, lays out its list so that rows exist, and taps the row holding the
     * name; settle runs pending UI work between the steps.
     */
    private static void pickProvider(ErrandRunActivity run, String name) {
        ErrandSteps.tap(run.findViewById(R.id.ll_select_service));
        ErrandSteps.settle();
        PopupWindow popup = ErrandSteps.lastPopup();
        RecyclerView list = popup.getContentView().findViewById(R.id.mRecycleView);
        ErrandSteps.layout(list);
        ErrandSteps.tap((android.view.View) ErrandSteps.findText(list, name).getParent());
        ErrandSteps.settle();
        assertEquals(name, ErrandSteps.text(run, R.id.tv_service_name));
    }

    private static ErrandRecordBean newestOrder(ErrandRunActivity run) {
        Map<String, Object> params = new HashMap<>();
        // Status 99 with page 1 of 20 asks for the first page, and its first element is taken as
        // the newest order.
        params.put("status", 99);
        params.put("pageIndex", 1L);
        params.put("pageSize", 20);
        AtomicReference<List<ErrandRecordBean>> page = new AtomicReference<>();
        AccountApi.getInstance().getDeliveryList(run, params, new SimpleCodeMessageCallback<List<ErrandRecordBean>>() {
            @Override
            public void onError(String code, String msg) {
                // An error answer fails the test at once instead of leaving the wait to time out.
                throw new AssertionError(code + " " + msg);
            }

            @Override
            public void onSuccess(List<ErrandRecordBean> data) {
                page.set(data);
            }
        });
        TestSupport.waitFor(() -> page.get() != null);
        // The test waits for the callback because the request is asynchronous; an empty page would
        // make get(0) throw.
        return page.get().get(0);
    }
}

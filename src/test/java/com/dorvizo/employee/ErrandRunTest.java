/*
 * Checks the errand screen in its two states. With only staff logged in, it must offer the store
 * login, keep its action controls disabled and not request the store. With a store logged in, it
 * must have requested the store and show the account and the shipping address.
 */
package com.dorvizo.employee;

import android.view.View;

import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the errand screen, logged out and logged in to a store. */
@RunWith(RobolectricTestRunner.class)
public class ErrandRunTest {
    private final ErrandSteps steps = new ErrandSteps();
    /**
     * Kept from setUp so the tests can check the request paths the server received.
     */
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
    public void loggedOutItOffersTheStoreLogin() {
        steps.staffLogin();
        ErrandRunActivity run = steps.open(ErrandRunActivity.class);

        assertEquals(View.VISIBLE, run.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, run.findViewById(R.id.tv_switch_account).getVisibility());
        // Calling, choosing a provider and editing the address all stay disabled until a store is
        // logged in.
        assertFalse(run.findViewById(R.id.btn_call_delivery).isEnabled());
        assertFalse(run.findViewById(R.id.ll_select_service).isEnabled());
        assertFalse(run.findViewById(R.id.tv_edit_address).isEnabled());
        assertEquals("", ErrandSteps.text(run, R.id.tv_account));
        assertEquals("请选择跑腿服务商", ErrandSteps.text(run, R.id.tv_service_name));
        // Without a store login the store is never fetched, so its path must be absent from the
        // request log.
        assertFalse(server.requests().contains("backapi/v3/HappyLand/GetStore"));
    }

    @Test
    public void loggedInItLoadsTheStoreAndShowsAccountAndShippingAddress() {
        // errandScreen returns only once the account line shows the staff name, so the store
        // request has already been recorded by now.
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);

        assertTrue(server.requests().contains("backapi/v3/HappyLand/GetStore"));
        assertEquals(View.GONE, run.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, run.findViewById(R.id.tv_switch_account).getVisibility());
        assertTrue(run.findViewById(R.id.btn_call_delivery).isEnabled());
        assertEquals("张伟 示例烘焙(徐汇店)", ErrandSteps.text(run, R.id.tv_account));
        assertEquals("示例烘焙(徐汇店)\n上海市徐汇区示例路100号\n张伟  13800138001", ErrandSteps.text(run, R.id.tv_ship_address));
    }
}

/*
 * Checks the provider menu on the errand screen against the server's seed data. Each test resets
 * the server, logs staff and a store in through ErrandSteps, and taps the provider row. It then
 * reads either the popup's list or the toast. The shared ErrandSteps instance keeps every screen
 * it opens, so tearDown can close them all. The reset in setUp must come first so that changes
 * made by an earlier test do not leak into this one.
 */
package com.dorvizo.employee;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.modle.bean.errand.ErrandServiceBean;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.errand.adapter.SelectErrandAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 3: picking the delivery provider among those the store has enabled. */
@RunWith(RobolectricTestRunner.class)
public class ErrandProviderTest {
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
    public void theMenuListsTheEnabledProvidersAndATapPicksOne() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);

        ErrandSteps.tap(run.findViewById(R.id.ll_select_service));
        // Runs the main looper's delayed work for a while, so the popup is shown and filled before
        // it is looked up.
        ErrandSteps.settle();
        PopupWindow popup = ErrandSteps.lastPopup();
        RecyclerView list = popup.getContentView().findViewById(R.id.mRecycleView);
        List<String> names = new ArrayList<>();
        // items skips positions that give no bean, so only real rows give names, in the order the
        // adapter holds them.
        for (ErrandServiceBean bean : ErrandSteps.items(((SelectErrandAdapter) list.getAdapter()))) {
            names.add(bean.getName());
        }
        // 美团同城送 is switched off for this store
        assertEquals(Arrays.asList("达达", "顺丰", "蜂鸟专送"), names);

        // Position 1 is the second listed provider; id 0 taps the whole row rather than a child
        // view.
        ErrandSteps.tapRow(list, 1, 0);
        ErrandSteps.settle();
        assertEquals("顺丰", ErrandSteps.text(run, R.id.tv_service_name));
        // A pick must also close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void aStoreWithoutProvidersGetsNoMenu() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.BARE_STORE_USER, ErrandSteps.BARE_STORE_PASSWORD);

        ErrandSteps.tap(run.findViewById(R.id.ll_select_service));
        // With no provider enabled the tap ends in a toast only: no popup is recorded and the
        // placeholder name stays.
        assertEquals("暂无跑腿服务提供商", ErrandSteps.lastToast());
        assertNull(ErrandSteps.lastPopup());
        assertEquals("请选择跑腿服务商", ErrandSteps.text(run, R.id.tv_service_name));
    }
}

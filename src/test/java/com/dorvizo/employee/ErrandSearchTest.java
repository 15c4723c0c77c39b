/*
 * Follows the address search the way a user reaches it: errand screen, then the edit-address
 * screen, then the search screen opened from the address row. Each screen is opened from the
 * intent its predecessor started, using ErrandSteps.follow. Typed keywords trigger paged searches
 * limited to the store's city. The test checks the order by distance, paging that stops at 25
 * results, a restart on a new keyword, and that picking a row closes the search and fills the edit
 * screen.
 */
package com.dorvizo.employee;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.ui.errand.activity.EditDeliveryAddressActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.errand.activity.SearchAddressActivity;
import com.dorvizo.employee.main.ui.errand.adapter.SearchAddressAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: searching a place in the store's city, paged, with the distance from the store. */
@RunWith(RobolectricTestRunner.class)
public class ErrandSearchTest {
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
    public void keywordSearchInTheStoreCityPagedWithDistanceAndARowReturnsThePlace() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        ErrandSteps.tap(run.findViewById(R.id.tv_edit_address));
        EditDeliveryAddressActivity edit = steps.follow(run, EditDeliveryAddressActivity.class);
        ErrandSteps.tap(edit.findViewById(R.id.ll_select_addr));
        SearchAddressActivity search = steps.follow(edit, SearchAddressActivity.class);
        assertEquals("上海市", ErrandSteps.text(search, R.id.tv_city_name));

        // 25 gardens in 上海市 (those in 杭州市 stay out): a first page of 20, nearest first; typed
        // fast, so the search for "花" is still out when "花园" is sent
        ErrandSteps.typeInto(search, R.id.et_keyword, "花");
        ErrandSteps.typeInto(search, R.id.et_keyword, "花园");
        RecyclerView list = search.findViewById(R.id.mRecycleView);
        SearchAddressAdapter adapter = (SearchAddressAdapter) list.getAdapter();
        TestSupport.waitFor(() -> ErrandSteps.items(adapter).size() == 20);
        List<SearchResultBean> page = ErrandSteps.items(adapter);
        // Each neighbouring pair is compared, so the page must be in ascending distance. Every row
        // from index 1 on must also lie in the store's city.
        for (int i = 1; i < page.size(); i++) {
            assertTrue(page.get(i - 1).getDistance() <= page.get(i).getDistance());
            assertTrue(page.get(i).getAddress().startsWith("上海市"));
        }
        assertEquals("梧桐花园", page.get(0).getTitle());
        // The distance cell holds a label, a line break and the distance in km.
        assertEquals("直线距离\n0.24km", ErrandSteps.text(ErrandSteps.rowView(list, 0), R.id.tv_distance));

        // the next page brings the last 5; after it there is nothing more
        SmartRefreshLayout refresh = search.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        TestSupport.waitFor(() -> {
            ErrandSteps.settle();
            return ErrandSteps.items(adapter).size() == 25;
        });
        // A second load after the last page must leave the count at 25.
        refresh.autoLoadMore();
        ErrandSteps.settle();
        ErrandSteps.settle();
        assertEquals(25, ErrandSteps.items(adapter).size());

        // a narrower keyword starts again at page 1
        ErrandSteps.typeInto(search, R.id.et_keyword, "大厦");
        // The list is replaced, not extended: 6 rows after 25 shows the new keyword restarted at
        // page 1.
        TestSupport.waitFor(() -> ErrandSteps.items(adapter).size() == 6);

        // Picking row 0 finishes the search screen; the chosen title and address are then read
        // from the adapter, which still holds them.
        ErrandSteps.tapRow(list, 0, 0);
        TestSupport.waitFor(search::isFinishing);
        String title = ErrandSteps.items(adapter).get(0).getTitle();
        String address = ErrandSteps.items(adapter).get(0).getAddress();
        assertEquals(title + "\n" + address, ErrandSteps.text(edit, R.id.tv_select_addr));
        // The address icon is marked selected once a place has been picked.
        assertTrue(edit.findViewById(R.id.iv_addr).isSelected());
    }
}

/*
 * Tests the map address picker against the local server, with a login before each test. The
 * contact form launches the picker for a result. A device location fix centres the map and fills
 * the list with nearby places, typing runs a keyword search, and confirm hands the chosen place
 * back to the caller, which fills its address fields. The other tests cover keyword paging in
 * pages of twenty, a search that widens beyond the city, and confirm with an empty list. List rows
 * are read through WorkTableSupport.data, and most checks poll with waitFor because results arrive
 * after the action that asks for them.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.ui.worktable.activity.AddOtherContactActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectAddressActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import apiserver.ApiServer;

import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.locateDevice;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.texts;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick an address on the map (issue 6, job 4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SelectAddressTest {

    @Before
    public void setUp() {
        // The server must be up and reset before login, since login talks to it.
        ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void locateListNearbySearchSelectAndConfirm() {
        // Started for a result by the contact form, as the app does.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddOtherContactActivity.class).putExtra("customerId", 1);
        // setup() takes the caller through create, start and resume, so its click handler is live.
        ActivityController<AddOtherContactActivity> caller = Robolectric.buildActivity(AddOtherContactActivity.class, open).setup();
        click(caller.get().findViewById(R.id.ll_contact_address));
        // The shadow records the startActivityForResult call instead of launching anything, and
        // the recorded intent is then used to build the picker so it gets the same extras.
        ShadowActivity.IntentForResult started = shadowOf(caller.get()).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), started.intent.getComponent().getClassName());
        // Paused as the caller would be while the picker covers it; it is resumed only after the
        // result is delivered.
        caller.pause();

        // The location is set before the picker is built, so the picker's first fix has a position
        // to report.
        locateDevice();
        ActivityController<SelectAddressActivity> screen = Robolectric.buildActivity(SelectAddressActivity.class, started.intent).setup();
        SelectAddressActivity select = screen.get();
        RecyclerView list = select.findViewById(R.id.mRecycleView);

        // The first fix centres the map; the places within reach of the centre are listed, nearest first.
        waitFor(() -> !data(list).isEmpty());
        // The camera target must equal the fix to 1e-6 degrees, and the zoom must be exactly 15
        // (delta 0).
        CameraPosition camera = ((MapView) select.findViewById(R.id.mapView)).getMap().getCameraPosition();
        assertEquals(31.1885, camera.target.latitude, 1e-6);
        assertEquals(121.4390, camera.target.longitude, 1e-6);
        assertEquals(15f, camera.zoom, 0f);
        // The order is by distance from the centre, so a change in sorting fails this list
        // comparison, not just the count.
        assertEquals(Arrays.asList("梧桐花园", "晨光大厦", "远景大厦", "枫林花园", "香樟花园", "银杏花园"),
                titles(list));
        // Row 0 is selected by default.
        assertEquals(View.VISIBLE, row(list, R.id.tv_title, "梧桐花园").findViewById(R.id.iv_selected).getVisibility());

        // Typing searches the city of the fix.
        type(select, R.id.et_address, "海棠");
        // A keyword search replaces the nearby rows rather than adding to them: exactly one title
        // must remain.
        waitFor(() -> titles(list).equals(Arrays.asList("海棠花园")));

        click(row(list, R.id.tv_title, "海棠花园"));
        click(select.findViewById(R.id.tv_confirm));
        assertTrue(select.isFinishing());
        // The picker answers with its own RESULT_CODE, not RESULT_OK, and the caller must accept
        // that code.
        assertEquals(SelectAddressActivity.RESULT_CODE, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        SearchResultBean place = result.getParcelableExtra("result");
        assertEquals("海棠花园", place.getTitle());
        assertEquals("上海市徐汇区示例路108弄", place.getAddress());
        // The latitude is compared to 1e-9, so any rounding between the server and the parcel
        // would show here.
        assertEquals(31.181022, place.getLatLng().getLatitude(), 1e-9);

        // Back in the caller the place fills the address and its title the detail field.
        screen.pause().stop().destroy();
        // receiveResult calls the caller's result handler with the picker's own code and intent;
        // the fields are checked after resume.
        shadowOf(caller.get()).receiveResult(started.intent, shadowOf(select).getResultCode(), result);
        caller.resume();
        assertEquals("上海市徐汇区示例路108弄", text(caller.get(), R.id.tv_contact_address));
        assertEquals("海棠花园", text(caller.get(), R.id.et_detail_address));
    }

    @Test
    public void keywordResultsPageByTwenty() {
        locateDevice();
        // Opened directly with no intent, not for a result, since only the list is checked here.
        ActivityController<SelectAddressActivity> screen = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity select = screen.get();
        RecyclerView list = select.findViewById(R.id.mRecycleView);
        // The six nearby rows must arrive before typing, or the later size checks could match the
        // nearby list instead of the search.
        waitFor(() -> data(list).size() == 6);

        // 25 places in the city have "花园" in their title: a page of 20, then the last 5.
        type(select, R.id.et_address, "花园");
        waitFor(() -> data(list).size() == 20);
        SmartRefreshLayout refresh = select.findViewById(R.id.refreshLayout);
        // Load-more fetches the next page: 20 + 5 = 25 rows.
        refresh.autoLoadMore();
        waitFor(() -> data(list).size() == 25);
        assertEquals("梧桐花园", ((SearchResultBean) data(list).get(0)).getTitle());
        // Past the last page a load-more asks for nothing: no row comes twice.
        refresh.autoLoadMore();
        // The refresh state returning to None shows this load-more has ended. 25 distinct titles
        // and 25 rows then rule out a repeated page, which would give 30 rows.
        waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals(25, new java.util.HashSet<>(titles(list)).size());
        assertEquals(25, data(list).size());

        // A keyword found nowhere in the city is searched everywhere (region auto-extend).
        type(select, R.id.et_address, "西溪");
        // No match in the fix's city, yet one row comes back, so the search must have widened past
        // the city.
        waitFor(() -> data(list).size() == 1);
        assertEquals("西溪花园", ((SearchResultBean) data(list).get(0)).getTitle());
    }

    @Test
    public void confirmWithNothingListedDoesNothing() {
        // No location permission and no fix: nothing is listed, so confirm keeps the screen open.
        ActivityController<SelectAddressActivity> screen = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        // No locateDevice here, so the picker has no fix to list places around.
        SelectAddressActivity select = screen.get();
        // settle lets pending work finish, so the empty list is not just a list that has not
        // loaded yet.
        WorkTableSupport.settle();
        assertTrue(data(select.findViewById(R.id.mRecycleView)).isEmpty());
        click(select.findViewById(R.id.tv_confirm));
        assertFalse(select.isFinishing());
        // The screen stays built with its map after confirm: nothing finished or tore it down.
        assertNotNull(select.findViewById(R.id.mapView));
    }

    /**
     * Casts every row to SearchResultBean; a row of any other type would throw ClassCastException.
     */
    private static java.util.List<String> titles(RecyclerView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Object o : data(list)) {
            out.add(((SearchResultBean) o).getTitle());
        }
        return out;
    }
}

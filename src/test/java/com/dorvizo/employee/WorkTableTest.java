/*
 * Drives MainActivity under Robolectric to check the work table tab. After the API server is reset
 * and a login is made, the test opens the tab and waits for the group list to fill. It then checks
 * the group titles and the grid tile titles, and clicks each tile to assert which activity the
 * started Intent names. assertOpens takes the next started Intent from the activity's shadow, so
 * each click is paired in order with its check. findWorkTable takes the list from the fragment
 * manager, because the tab's page is a fragment's view.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.home.activity.ProjectOrderActivity;
import com.dorvizo.employee.main.ui.main.activity.MainActivity;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerManageActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerVisitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import apiserver.ApiServer;

import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.texts;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The work table tab (issue 6, job 1): its tiles open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WorkTableTest {

    @Before
    public void setUp() {
        // The server is reset first, so the login that follows is made against the reset server.
        ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void tilesOpenTheirScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The work table page is opened through its tab before its list is looked up.
        click(activity.findViewById(R.id.mTab2));
        RecyclerView groups = findWorkTable(activity);
        // The list is filled only after its data arrives, so the test waits until two group rows
        // are laid out rather than asserting at once.
        waitFor(() -> groups.getChildCount() == 2);
        assertEquals(Arrays.asList("门店工具", "业务助手"), texts(groups, R.id.tv_title).subList(0, 2));

        // Groups and tiles are found by their title text, not by their position in the list.
        View business = row(groups, R.id.tv_title, "业务助手");
        RecyclerView grid = business.findViewById(R.id.mRecycleView_Grid);
        assertEquals(Arrays.asList("客户管理", "客户拜访", "订单预估"), texts(grid, R.id.tv_title));
        // Each tile is clicked, and the component of the started Intent is compared by class name.
        assertOpens(activity, row(grid, R.id.tv_title, "客户管理"), CustomerManageActivity.class);
        assertOpens(activity, row(grid, R.id.tv_title, "客户拜访"), SelectCustomerVisitActivity.class);
        assertOpens(activity, row(grid, R.id.tv_title, "订单预估"), SelectCustomerActivity.class);

        // The image rows: 跑腿 under 门店工具, 项目下单 under 业务助手.
        RecyclerView tools = row(groups, R.id.tv_title, "门店工具").findViewById(R.id.mRecycleView_Line);
        // This group shows only an image row, so its grid must be GONE.
        assertEquals(View.GONE, row(groups, R.id.tv_title, "门店工具").findViewById(R.id.mRecycleView_Grid).getVisibility());
        // Image rows have no title to match, so their first laid-out child is taken by position.
        assertOpens(activity, tools.getChildAt(0), ErrandRunActivity.class);
        RecyclerView order = business.findViewById(R.id.mRecycleView_Line);
        // The returned Intent is kept so its URL extra can be checked.
        Intent page = assertOpens(activity, order.getChildAt(0), ProjectOrderActivity.class);
        assertEquals("https://app.example/bookingApp/index.html#/", page.getStringExtra(ProjectOrderActivity.EXTRA_URL));
    }

    private static Intent assertOpens(MainActivity activity, View tile, Class<?> screen) {
        click(tile);
        // getNextStartedActivity gives null when the click started nothing, and the getComponent
        // call then throws, which fails the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The work table fragment's list (the tab's page). */
    private static RecyclerView findWorkTable(MainActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dorvizo.employee.main.ui.main.fragment.WorkTableFragment) {
                // getView() is the fragment's root view, so the fragment must already have created
                // its view.
                return f.getView().findViewById(R.id.mRecycleView);
            }
        }
        throw new AssertionError("work table page not created");
    }
}

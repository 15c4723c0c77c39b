/*
 * Shared helpers for the work table tests. login() must run before screens that need a token; it
 * also drains the start intents it caused, so later follow() calls see only the test's own starts.
 * Clicks, taps and waits all end by advancing the main looper, so animations, delayed posts and
 * server callbacks have run before the next assertion. List helpers read attached rows and the
 * adapter's items, and picker helpers find the latest dialog's wheels and confirm button.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectAddressActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.SessionHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the work table tests share: logging in through the login screen, opening the screen a tap
 * started (the way the system would), and tapping as a user does.
 */
final class WorkTableSupport {
    /** Staff account of seed-staff.json; seed-customer.json gives it customers 1 to 3. */
    static final String STAFF = "13800138001";
    /**
     * Login password for STAFF, typed by login().
     */
    static final String PASSWORD = "123456";

    /** When each view id was last clicked (real time, as the app's double-click guard counts). */

    private WorkTableSupport() {
    }

    /** Logs in on the login screen, which stores the token as the app does. */
    static void login() {
        // Fills the fields directly and ticks the agreement box. click() is used so the
        // double-click guard cannot drop the submit.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone_login)).setText(STAFF);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.mCheckBox)).setChecked(true);
        click(login.findViewById(R.id.btn_submit));
        TestSupport.waitFor(() -> SessionHelper.hasUserToken(login));
        // Login starts the main screen. getNextStartedActivity removes one intent per call, so the
        // empty loop empties the queue.
        controller.pause().stop().destroy();
        // The login screen went on to the main screen; this test opens its own screens instead.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Lets animations and delayed work (refresh headers, popups) run, then waits for cond. */
    static void waitFor(java.util.function.BooleanSupplier cond) {
        // Settles one second first. Each poll advances the looper clock by 200 ms so delayed posts
        // can fire, and a final settle lets follow-up work finish.
        settle();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.getAsBoolean();
        });
        settle();
    }

    static void settle() {
        // Advances the main looper's clock by one second, running every task posted or delayed
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A click through the screen's listener. The app drops a second click on the same view id
     * within a second (ButtonUtils); a user's click comes later than that, so the throttle is
     * moved to another id first.
     */
    static void click(View view) {
        assertNotNull(view);
        // Records a click on Integer.MIN_VALUE, so the guard's last id is no longer this view's
        // and the next click is not dropped as a double click.
        com.dorvizo.employee.utils.ButtonUtils.isFastDoubleClick(Integer.MIN_VALUE);
        view.performClick();
        settle();
    }

    /** A finger tap on a view inside a list (row touch listeners see it). */
    static void tap(RecyclerView list, View target) {
        int[] listAt = new int[2];
        int[] targetAt = new int[2];
        list.getLocationInWindow(listAt);
        target.getLocationInWindow(targetAt);
        // Converts the target's centre to the list's coordinates. For example, a target at window
        // (100, 300) with size 80×40 inside a list at (0, 200) gives x = 140, y = 120.
        float x = targetAt[0] - listAt[0] + target.getWidth() / 2f;
        float y = targetAt[1] - listAt[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up comes 50 ms after down at the same point, which reads as a short tap rather than a
        // long press or a drag.
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(press);
        list.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
        settle();
    }

    /** The row views of a list whose view with this id shows text (the empty view has none). */
    static View row(RecyclerView list, int id, String text) {
        // Searches only attached children, and the first matching row wins. The failure message
        // lists the texts that were shown, to help find the mismatch.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View v = child.findViewById(id);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return child;
            }
        }
        throw new AssertionError("no row showing " + text + " in " + texts(list, id));
    }

    /** The view of a row that takes the row's tap (the adapter item; inside a swipe row, its content). */
    static View item(RecyclerView list, int id, String text) {
        // Climbs from the text view toward the row root and stops at the first view with a click
        // listener, or at the root itself.
        View v = row(list, id, text);
        View shown = find(v, text);
        while (shown != v && !shown.hasOnClickListeners()) {
            shown = (View) shown.getParent();
        }
        return shown;
    }

    /** Texts of the view with this id in each shown row, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Hidden views are skipped, so an empty view or a collapsed field adds no entry.
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The rows a list's adapter holds (also behind a swipe list's wrapper). */
    @SuppressWarnings("unchecked")
    static <T> List<T> data(RecyclerView list) {
        // A SwipeRecyclerView wraps the app's adapter, and getOriginAdapter unwraps it. Either way
        // the adapter is cast to BaseQuickAdapter.
        RecyclerView.Adapter<?> adapter = list instanceof com.yanzhenjie.recyclerview.SwipeRecyclerView
                ? ((com.yanzhenjie.recyclerview.SwipeRecyclerView) list).getOriginAdapter() : list.getAdapter();
        com.chad.library.adapter.base.BaseQuickAdapter<T, ?> quick = (com.chad.library.adapter.base.BaseQuickAdapter<T, ?>) adapter;
        List<T> rows = new ArrayList<>();
        // Stops at the first null item, so the loop relies on getItem giving null past the last
        // row. A null row in the middle would cut the list short.
        for (int i = 0; quick.getItem(i) != null; i++) {
            rows.add(quick.getItem(i));
        }
        return rows;
    }

    /** The latest toast's text, or null. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the screen that "from" started, as the system would: from is paused, the new one
     * created and resumed.
     */
    static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> expected) {
        // Reads the start intent from the activity that started it, and fails when none was
        // started or it targets another class.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Pausing the caller first mirrors the order the system uses when one screen covers
        // another. setup() then creates, starts and resumes the new one.
        from.pause();
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The screen was closed (finish): it goes away and the one below comes back. */
    static void back(ActivityController<?> closed, ActivityController<?> below) {
        // Resuming the lower screen is what makes screens that reload on resume fetch their rows
        // again.
        closed.pause().stop().destroy();
        below.resume();
        settle();
    }

    /** The popup (BasePopup's window) shown last. */
    static PopupWindow popup() {
        // Fails rather than returning null, so callers can use the popup directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", popup);
        return popup;
    }

    /** The view under root showing exactly this text. */
    static View viewWithText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        return found;
    }

    /** Whether a shown view under root shows exactly this text. */
    static boolean shows(View root, String text) {
        View found = find(root, text);
        return found != null && found.isShown();
    }

    /**
     * Depth-first search in child order, returning the first TextView whose text equals the given
     * text exactly, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Puts the device at a place in Shanghai's Xuhui district (places of the search stand-in nearby). */
    static void locateDevice() {
        // Grants both location permissions, enables GPS and sets its last known fix, stamped with
        // the current time.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.1885);
        here.setLongitude(121.4390);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * The map address picker that "from" started for a result: waits for the places near the
     * device, optionally searches a keyword, taps the row with this title (null: keeps the first,
     * selected by default), confirms, and hands the result back to "from". Returns the picker's
     * result.
     */
    static Intent pickAddress(ActivityController<? extends Activity> from, String keyword, String title) {
        // The picker must have been started for a result, and the request intent is kept to hand
        // the result back later.
        ShadowActivity.IntentForResult started = shadowOf(from.get()).getNextStartedActivityForResult();
        assertNotNull("no screen was started for a result", started);
        assertEquals(SelectAddressActivity.class.getName(), started.intent.getComponent().getClassName());
        from.pause();
        // The location is set before the picker is built, so it is already there when the screen
        // asks for places on creation.
        locateDevice();
        ActivityController<SelectAddressActivity> select = Robolectric.buildActivity(SelectAddressActivity.class, started.intent).setup();
        RecyclerView list = select.get().findViewById(R.id.mRecycleView);
        waitFor(() -> !data(list).isEmpty());
        if (keyword != null) {
            type(select.get(), R.id.et_address, keyword);
            // A keyword needs a title, because texts() never contains null and the wait would time
            // out.
            waitFor(() -> texts(list, R.id.tv_title).contains(title));
        }
        if (title != null) {
            click(row(list, R.id.tv_title, title));
        }
        click(select.get().findViewById(R.id.tv_confirm));
        assertTrue(select.get().isFinishing());
        // Result code and intent are read before the picker is destroyed.
        int code = shadowOf(select.get()).getResultCode();
        Intent result = shadowOf(select.get()).getResultIntent();
        select.pause().stop().destroy();
        // Delivers the result to the caller's onActivityResult, then resumes it as the system
        // would after the picker closes.
        shadowOf(from.get()).receiveResult(started.intent, code, result);
        from.resume();
        settle();
        return result;
    }

    /** Waits for a picker dialog (wheel columns) and returns its shown wheels, left to right. */
    static List<NumberPicker> picker() {
        List<NumberPicker> wheels = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each poll, so wheels from an earlier read are not counted twice.
            wheels.clear();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                collectWheels(dialog.getWindow().getDecorView(), wheels);
            }
            return !wheels.isEmpty();
        });
        return wheels;
    }

    /** Confirms the picker dialog shown last. */
    static void confirmPicker() {
        // The confirm button is found by its text inside the latest dialog's window, not by id.
        click(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    private static void collectWheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            // Hidden wheels are skipped, so the date picker yields just its three shown columns in
            // left-to-right order.
            if (v.getVisibility() == View.VISIBLE) {
                out.add((NumberPicker) v);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * setText replaces the whole content, so the field's text watchers see the final value at
     * once.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the view's current text as a String; it fails with a ClassCastException if the id is
     * not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

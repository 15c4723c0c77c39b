/*
 * Drives the errand screens through Robolectric the way a user would. An instance keeps the
 * ActivityController of every screen it opens. That lets follow open the screen another one
 * started, comeBackTo pause and resume a covered screen, and closeAll tear them all down in
 * reverse order; one instance per test, closed in tearDown. The static helpers work on the main
 * looper: tap and layout idle it, settle advances its clock, and tapRow and rowView lay a
 * RecyclerView out before looking up a row. errandScreen chains staffLogin, storeLogin and opening
 * the errand screen.
 */
package com.dorvizo.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.ui.errand.activity.EditDeliveryAddressActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandLoginActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.main.ui.errand.activity.SearchAddressActivity;
import com.dorvizo.employee.main.ui.errand.adapter.SearchAddressAdapter;
import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.utils.ButtonUtils;
import com.dorvizo.employee.utils.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the errand tests share: the staff login as the app does it (LoginActivity), the store
 * login (ErrandLoginActivity), opening screens the way the app starts them, taps, toasts.
 */
final class ErrandSteps {
    static final String STAFF_MOBILE = "13800138001";
    static final String STAFF_PASSWORD = "123456";
    static final String STAFF_NAME = "张伟";
    /** Store 徐汇店 (上海市): 达达, 顺丰 and 蜂鸟专送 enabled, 23 orders. */
    static final String STORE_USER = "xuhui01";
    static final String STORE_PASSWORD = "123456";
    /** Store 西湖店: no provider enabled, no orders. */
    static final String BARE_STORE_USER = "xihu01";
    static final String BARE_STORE_PASSWORD = "abc123";

    /**
     * Controllers in the order their screens were opened; closeAll walks this list backwards and
     * then clears it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts an activity from an Intent the app sent, up to resumed and visible. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded here so that comeBackTo and closeAll can find this screen later.
        controllers.add(controller);
        return controller.get();
    }

    <T extends Activity> T open(Class<T> type) {
        // Without an intent from the app, an explicit intent for the class is built on the
        // application context.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen the activity just started; fails when it started another. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        // An intent started from the activity is queued on its own shadow; one started through the
        // application is queued on the application's. Both are checked, in that order.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails on no intent or on one naming another class; either way the intent has already
        // been taken off its queue.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return open(type, next);
    }

    /** The user comes back to a screen that another one covered: it pauses and resumes. */
    void comeBackTo(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // Pausing and then resuming runs the screen's pause and resume callbacks as a
                // return from another screen would; idling then runs what they posted.
                controller.pause().resume();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Only screens opened through this instance can be resumed.
        throw new AssertionError("not opened here: " + activity);
    }

    /**
     * The receiver address as a user enters it from the errand screen: edit screen, place search
     * ("梧桐" in the store's city, first row), detail, phone and contact, 确定.
     */
    void enterAddress(ErrandRunActivity run, String detail, String phone, String contact) {
        tap(run.findViewById(R.id.tv_edit_address));
        EditDeliveryAddressActivity edit = follow(run, EditDeliveryAddressActivity.class);
        tap(edit.findViewById(R.id.ll_select_addr));
        SearchAddressActivity search = follow(edit, SearchAddressActivity.class);
        typeInto(search, R.id.et_keyword, "梧桐");
        RecyclerView list = search.findViewById(R.id.mRecycleView);
        // Waits for at least one result before tapping row 0, which tapRow lays out first.
        TestSupport.waitFor(() -> items((SearchAddressAdapter) list.getAdapter()).size() > 0);
        tapRow(list, 0, 0);
        TestSupport.waitFor(search::isFinishing);
        // Only the edit screen is resumed; the finished search screen's controller stays in the
        // list until closeAll.
        comeBackTo(edit);
        typeInto(edit, R.id.et_detail_addr, detail);
        typeInto(edit, R.id.et_phone, phone);
        typeInto(edit, R.id.et_contact, contact);
        tap(edit.findViewById(R.id.btn_confirm));
        TestSupport.waitFor(edit::isFinishing);
        comeBackTo(run);
    }

    /** Leaves every opened screen, so none stays subscribed to events. */
    void closeAll() {
        // Reverse order tears down the screen opened last first, so a covered screen outlives the
        // one on top of it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        controllers.clear();
    }

    /** The staff login through LoginActivity, as a user does it; the staff token is then stored. */
    void staffLogin() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_login)).setText(STAFF_MOBILE);
        ((EditText) login.findViewById(R.id.et_password)).setText(STAFF_PASSWORD);
        ((CheckBox) login.findViewById(R.id.mCheckBox)).setChecked(true);
        tap(login.findViewById(R.id.btn_submit));
        // The login is done once the preferences hold a non-empty user token; the login screen
        // itself is left open.
        TestSupport.waitFor(() -> !PrefsUtils.getInstance(login).getUToken().isEmpty());
    }

    /** The store login through ErrandLoginActivity; waits until the screen closes. */
    ErrandLoginActivity storeLogin(String user, String password) {
        ErrandLoginActivity login = open(ErrandLoginActivity.class);
        typeInto(login, R.id.et_acount, user);
        typeInto(login, R.id.et_password, password);
        tap(login.findViewById(R.id.btn_login));
        TestSupport.waitFor(login::isFinishing);
        return login;
    }

    /** Staff and store logged in, the errand screen open with the store and member shown. */
    ErrandRunActivity errandScreen(String storeUser, String storePassword) {
        staffLogin();
        storeLogin(storeUser, storePassword);
        // Opened after both logins, so the errand screen starts in the logged-in state.
        ErrandRunActivity run = open(ErrandRunActivity.class);
        TextView account = run.findViewById(R.id.tv_account);
        // Polling on the account line keeps callers from reading the screen before the store data
        // has been shown.
        TestSupport.waitFor(() -> account.getText().toString().startsWith(STAFF_NAME));
        return run;
    }

    static void typeInto(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap; the app drops a second tap on the same id within a second, so each starts fresh. */
    static void tap(View view) {
        // Records a click on an id other than the tapped view's first, so the app's double-tap
        // guard lets this tap through.
        ButtonUtils.isFastDoubleClick(Integer.MIN_VALUE);
        view.performClick();
        // Idles the main looper so the work the click posted runs before the tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and delayed work of the screen run. */
    static void settle() {
        // Advances the main looper's clock by 1.5 s and runs everything due by then; work
        // scheduled later still waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The items a list adapter holds (its rows without the empty view). */
    static <T> List<T> items(com.chad.library.adapter.base.BaseQuickAdapter<T, ?> adapter) {
        List<T> items = new ArrayList<>();
        // Positions for which getItem yields null are skipped, so getItemCount can be larger than
        // the result.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            T item = adapter.getItem(i);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown.
        return text == null ? null : text.toString();
    }

    static android.widget.PopupWindow lastPopup() {
        // The popup most recently shown in the application, or null if none was; a test relies on
        // that null to prove that no menu appeared.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lays the list out and taps the view with the id in the row at the position (0 = the row). */
    static void tapRow(RecyclerView list, int position, int id) {
        // Laid out before scrolling so the list has a size to scroll within, and again after so
        // the target row gets a view holder.
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " not laid out");
        }
        // Id 0 taps the row itself; any other id is looked up inside the row.
        tap(id == 0 ? holder.itemView : holder.itemView.findViewById(id));
    }

    static View rowView(RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " not laid out");
        }
        return holder.itemView;
    }

    /** Runs the pending frames, then lays the view out at its size (or a phone screen's). */
    static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A view that has not been laid out has width 0, so it gets 1080 by 1920; a view that
        // already has a size keeps it.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080;
        int h = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Keeps the view's left and top and stretches it to the chosen size.
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root showing exactly this text. */
    static TextView findText(View root, String text) {
        // Depth-first with children in index order, so the first match in that walk wins; null
        // when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

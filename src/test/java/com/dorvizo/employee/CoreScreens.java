/*
 * Static helpers for the core screen tests. They cover user-like taps, typing into fields by id,
 * logging in through the real login screen, finding the dialog currently showing, reading dialog
 * texts, and taking the next screen the application started. They hold no state of their own;
 * every result comes from Robolectric's shadows of the current application.
 */
package com.dorvizo.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.utils.ButtonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the core screen tests share: taps, the login screen, the shown dialog, started screens. */
final class CoreScreens {
    private CoreScreens() {
    }

    /**
     * A user's tap. The app drops a second tap on the same view within 1 s (ButtonUtils); a user's
     * taps are further apart, so the filter is told that some other tap came before and after.
     */
    static void tap(View view) {
        // The return values are ignored; only the update to ButtonUtils' last-tap record matters.
        ButtonUtils.isFastDoubleClick();
        view.performClick();
        ButtonUtils.isFastDoubleClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the login screen, types phone and password, ticks the agreement and submits. */
    static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_login, phone);
        type(login, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.mCheckBox)).setChecked(true);
        tap(login.findViewById(R.id.btn_submit));
        return login;
    }

    /** The dialog on screen, or null. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, so isShowing decides whether
        // anything is on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A dialog without that view yields an empty string instead of throwing, so a check
        // comparing text simply fails.
        return view == null ? "" : view.getText().toString();
    }

    /** Waits for the next screen the app starts and returns its intent (taken off the list). */
    static Intent nextStarted() {
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The earlier peek leaves the intent queued; this call removes it, so the next nextStarted
        // waits for the screen started after this one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // Keeps what follows the last dot: .main.ui.main.activity.LoginActivity becomes
        // LoginActivity, as does a fully qualified name.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}

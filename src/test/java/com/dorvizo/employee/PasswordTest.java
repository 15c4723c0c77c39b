/*
 * Drives the password-change screen against the fake server set up by serverWithLogin. It covers
 * when the confirm button is enabled, the mismatch and wrong-old-password answers, and the
 * successful change, which sends the user to the login screen. The last step logs in directly
 * against the server to prove the stored password really changed.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.widget.EditText;

import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.main.ui.my.activity.ModifyPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password: the checks, the change, logging in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Overwrites all three fields on every call, so each attempt below starts from exactly the
     * values it passes.
     */
    private static void fill(ModifyPasswordActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText(confirm);
    }

    @Test
    public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        ModifyPasswordActivity screen = open(ModifyPasswordActivity.class);
        assertFalse(screen.findViewById(R.id.btn_confirm).isEnabled());
        // A confirmation made only of spaces counts as empty, so the button stays disabled.
        fill(screen, ZHANG_PWD, "888888", "  ");
        assertFalse(screen.findViewById(R.id.btn_confirm).isEnabled());

        // The button only needs three non-blank fields; whether the new passwords match is checked
        // after tapping and confirming the dialog.
        fill(screen, ZHANG_PWD, "888888", "888889");
        assertTrue(screen.findViewById(R.id.btn_confirm).isEnabled());
        tap(screen.findViewById(R.id.btn_confirm));
        assertEquals("您确定要修改密码吗？", confirmDialog());
        assertEquals("新密码和确认密码不一致", toast());

        // Each attempt keeps the same order: fill, tap, confirmDialog(), then check the outcome.
        fill(screen, "000000", "888888", "888888");
        tap(screen.findViewById(R.id.btn_confirm));
        confirmDialog();
        // The wrong-old-password answer comes back from the server asynchronously, hence await
        // rather than a direct toast check.
        await(() -> "原密码错误".equals(toast()));

        fill(screen, ZHANG_PWD, "888888", "888888");
        tap(screen.findViewById(R.id.btn_confirm));
        confirmDialog();
        Intent login = awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFinishOther", false));

        String loginPath = "api/v1/Staff/Login";
        // The new password now gets code 0 from the server, while the old one gets 1003 instead.
        assertEquals(0, post(loginPath, "{\"mobile\":\"" + ZHANG + "\",\"passWord\":\"888888\"}").get("code").getAsInt());
        assertEquals(1003, post(loginPath, "{\"mobile\":\"" + ZHANG + "\",\"passWord\":\"" + ZHANG_PWD + "\"}").get("code").getAsInt());
    }
}

/*
 * Covers staff login, registration with an SMS code, and password reset against the local server,
 * which is reset before each test. Registration and reset both end on SettingPasswordActivity,
 * told apart by its "from" extra (0 after registering, 1 after a reset). setPassword drives that
 * shared screen and returns the login intent it opens. Each test then logs in through
 * CoreScreens.logIn to show which password the server now accepts. StaffRoutes.lastCode reads the
 * code the server issued for a phone, so the tests type the real code.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvizo.employee.main.ui.main.activity.FindPasswordActivity;
import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.main.ui.main.activity.SettingPasswordActivity;
import com.dorvizo.employee.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import apiserver.StaffRoutes;
import unnamed.SessionHelper;

import static com.dorvizo.employee.CoreScreens.logIn;
import static com.dorvizo.employee.CoreScreens.nextStarted;
import static com.dorvizo.employee.CoreScreens.screen;
import static com.dorvizo.employee.CoreScreens.tap;
import static com.dorvizo.employee.CoreScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 1-3: log in, register, find password. */
@RunWith(RobolectricTestRunner.class)
public class StaffAccountTest {
    /**
     * Kept so the tests can check which request paths reached the server.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
    }

    @Test
    public void logInStoresTheUserTokenAndOpensMain() {
        // logIn returns the login screen it drove, used below for its finishing state and its
        // context.
        LoginActivity login = logIn("13800138001", "123456");
        assertEquals("MainActivity", screen(nextStarted()));
        assertTrue(login.isFinishing());
        assertTrue(server.requests().contains("api/v1/Staff/Login"));
        // A successful login stores the phone in the app preferences as well as opening main.
        assertEquals("13800138001", PrefsUtils.getInstance(login).getPhone());
        // stored where the session reads it (ScreenLockTest shows the server accepts it)
        assertTrue(SessionHelper.hasUserToken(login));
    }

    @Test
    public void registerSetsAPasswordAndTheNewAccountLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register tap changes the form within the same LoginActivity; the register fields are
        // then typed on this activity.
        tap(login.findViewById(R.id.tv_register));
        type(login, R.id.et_id_card, "440106199505053218");
        type(login, R.id.et_phone_register, "13700137003");
        TextView codeButton = login.findViewById(R.id.tv_code);
        tap(codeButton);
        // The code button's label ends in " s" once its countdown starts; the send toast is
        // checked after that.
        TestSupport.waitFor(() -> codeButton.getText().toString().endsWith(" s"));
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_code, StaffRoutes.lastCode("13700137003"));
        ((CheckBox) login.findViewById(R.id.mCheckBox)).setChecked(true);
        tap(login.findViewById(R.id.btn_submit));

        Intent setting = nextStarted();
        assertEquals("SettingPasswordActivity", screen(setting));
        assertEquals(0, setting.getIntExtra("from", -1));
        Intent back = setPassword(setting, "246810");
        assertTrue(server.requests().contains("api/v1/Staff/RegisterEnd"));

        // The login screen built from the returned intent shows the newly registered phone already
        // filled in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("13700137003", ((TextView) again.findViewById(R.id.et_phone_login)).getText().toString());
        logIn("13700137003", "246810");
        assertEquals("MainActivity", screen(nextStarted()));
    }

    @Test
    public void findPasswordSetsANewPasswordAndTheOldOneNoLongerWorks() {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_id_card, "110105198803151232");
        type(find, R.id.et_phone, "13800138001");
        tap(find.findViewById(R.id.tv_code));
        // Waits until the server has issued a code; this path does not check a send toast.
        TestSupport.waitFor(() -> StaffRoutes.lastCode("13800138001") != null);
        type(find, R.id.et_code, StaffRoutes.lastCode("13800138001"));
        tap(find.findViewById(R.id.btn_next));

        Intent setting = nextStarted();
        assertEquals(1, setting.getIntExtra("from", -1));
        setPassword(setting, "112233");
        assertTrue(server.requests().contains("api/v1/Staff/ResetPassword"));

        // The old password must now fail with the wrong-password toast and start nothing.
        logIn("13800138001", "123456");
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // peek leaves the queue as it is, so the next nextStarted() still sees the login that
        // succeeds.
        assertNull(shadowOf(find.getApplication()).peekNextStartedActivity());
        logIn("13800138001", "112233");
        assertEquals("MainActivity", screen(nextStarted()));
    }

    /** On the set-password screen: six digits, submit; returns the login screen it opens. */
    private static Intent setPassword(Intent setting, String password) {
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class, setting).setup().get();
        type(screen, R.id.et_password, password);
        // Submit is enabled once the password is typed; the assert fails before the tap if it
        // stays disabled.
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
        tap(screen.findViewById(R.id.btn_submit));
        Intent back = nextStarted();
        assertEquals("LoginActivity", screen(back));
        // The returned login intent carries isFinishOther set to true, along with the completion
        // toast.
        assertTrue(back.getBooleanExtra("isFinishOther", false));
        assertEquals("密码设置完成，请登录", ShadowToast.getTextOfLatestToast());
        return back;
    }
}

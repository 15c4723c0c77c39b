/*
 * Checks that the login, registration, password-setting, screen-lock and password-recovery screens
 * refuse bad input, and how StaffApi2 reports success and failure. Screen tests type into fields
 * through the CoreScreens helpers, tap, and compare the newest toast. API tests call StaffApi2
 * directly with a Recorder. The Recorder appends success data, "code msg" errors and a closing
 * "finish" to a shared list, so each test waits for "finish" before it asserts. Several tests end
 * by checking that the server logged no request, which shows the checks ran before any call was
 * made.
 */
package com.dorvizo.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.dorvizo.employee.main.modle.bean.main.UTokenBean;
import com.dorvizo.employee.main.ui.main.activity.FindPasswordActivity;
import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.main.ui.main.activity.ScreenLockActivity;
import com.dorvizo.employee.main.ui.main.activity.SettingPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.StaffRoutes;
import unnamed.SessionHelper;
import unnamed.StaffApi2;

import static com.dorvizo.employee.CoreScreens.logIn;
import static com.dorvizo.employee.CoreScreens.nextStarted;
import static com.dorvizo.employee.CoreScreens.screen;
import static com.dorvizo.employee.CoreScreens.shownDialog;
import static com.dorvizo.employee.CoreScreens.tap;
import static com.dorvizo.employee.CoreScreens.text;
import static com.dorvizo.employee.CoreScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the rules the staff jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StaffRulesTest {
    /**
     * Replaced in setUp by the result of reset(); tests read the calls it received through
     * requests().
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
    }

    /**
     * ShadowToast keeps the latest toast across taps. If a tap showed no toast, the previous text
     * would still be there, so consecutive expected messages in a test must differ for this check
     * to mean anything.
     */
    private static void refused(Activity screen, int button, String toast) {
        tap(screen.findViewById(button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksRefuseBeforeAnythingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits is one short of a mobile number. The first tap is refused for the unticked
        // agreement box, so the consent check runs before the phone check.
        type(login, R.id.et_phone_login, "1380013800");
        type(login, R.id.et_password, "123456");
        refused(login, R.id.btn_submit, "请阅读并同意《晴川用户协议》和《隐私政策》");
        ((CheckBox) login.findViewById(R.id.mCheckBox)).setChecked(true);
        // With the box ticked, the same ten-digit number now fails the phone check.
        refused(login, R.id.btn_submit, "请输入正确的手机号码");
        type(login, R.id.et_phone_login, "13800138001");
        // A single space leaves the submit button disabled, and a tap still yields the
        // enter-password toast, so a blank password is treated as missing.
        type(login, R.id.et_password, " ");
        assertFalse(login.findViewById(R.id.btn_submit).isEnabled());
        refused(login, R.id.btn_submit, "请输入密码");

        // Switches the screen to registration. A five-character id card is refused before the
        // phone is looked at, and a number starting with 2 fails after an 18-character id card
        // passes.
        tap(login.findViewById(R.id.tv_register));
        type(login, R.id.et_id_card, "12345");
        type(login, R.id.et_phone_register, "13700137003");
        refused(login, R.id.tv_code, "请输入正确的身份证号");
        type(login, R.id.et_id_card, "440106199505053218");
        type(login, R.id.et_phone_register, "2370013700");
        refused(login, R.id.tv_code, "请输入正确的手机号码");
        type(login, R.id.et_phone_register, "13700137003");
        refused(login, R.id.btn_submit, "请输入验证码");

        // Builds the extras the registration step would hand over, so the password screen can be
        // checked on its own.
        Intent setting = new Intent().putExtra("idcard", "440106199505053218").putExtra("mobile", "13700137003")
                .putExtra("yzm", "123456").putExtra("from", 0);
        SettingPasswordActivity password = Robolectric.buildActivity(SettingPasswordActivity.class, setting).setup().get();
        // Five digits keeps submit disabled, and a tap asks for a six-digit password.
        type(password, R.id.et_password, "12345");
        assertFalse(password.findViewById(R.id.btn_submit).isEnabled());
        refused(password, R.id.btn_submit, "请设置6位数字密码");
        ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        type(lock, R.id.et_password, "12");
        refused(lock, R.id.btn_submit, "请输入6位数字密码");

        // A condition that is already true still idles the main looper once, so any request queued
        // by the taps above would reach the server before its log is checked.
        TestSupport.waitFor(() -> true);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void wrongPasswordAndWrongCodeAreRefused() {
        // Logs in the seeded staff number with a wrong password. The refusal toast arrives and no
        // user token is stored.
        LoginActivity login = logIn("13800138001", "654321");
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionHelper.hasUserToken(login));

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_id_card, "110105198803151232");
        type(find, R.id.et_phone, "13800138001");
        tap(find.findViewById(R.id.tv_code));
        // Waits until the server has recorded the code it issued for this number.
        TestSupport.waitFor(() -> StaffRoutes.lastCode("13800138001") != null);
        // Types a code that always differs from the issued one: "000001" when the real code is
        // "000000", otherwise "000000".
        type(find, R.id.et_code, StaffRoutes.lastCode("13800138001").equals("000000") ? "000001" : "000000");
        tap(find.findViewById(R.id.btn_next));
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must not open the next step.
        assertNull(shadowOf(find.getApplication()).peekNextStartedActivity());
    }

    /** The {code, msg, content} envelope: code 0 hands content on; another code is an error. */
    @Test
    public void envelopeSuccessAndFailure() {
        // Any created activity serves as the context the API calls need.
        Activity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        List<Object> got = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800138001");
        params.put("passWord", "123456");
        StaffApi2.getInstance().login(screen, params, new Recorder<UTokenBean>(got) { });
        TestSupport.waitFor(() -> got.contains("finish"));
        // On success the first entry is the parsed token bean, followed by "finish".
        assertTrue(got.get(0) instanceof UTokenBean);
        assertFalse(((UTokenBean) got.get(0)).getAccess_token().isEmpty());

        got.clear();
        // Same map with a wrong password, which the server answers with a nonzero code.
        params.put("passWord", "111111");
        StaffApi2.getInstance().login(screen, params, new Recorder<UTokenBean>(got) { });
        TestSupport.waitFor(() -> got.contains("finish"));
        // onError joins the code and message with a space, so the entry reads as WRONG_PASSWORD
        // followed by the message.
        assertEquals(StaffRoutes.WRONG_PASSWORD + " 密码错误", got.get(0));

        got.clear();
        // The map still holds mobile and the wrong passWord; identityCard is added on top for the
        // code request.
        params.put("identityCard", "110105198803151232");
        StaffApi2.getInstance().getVerificationCode(screen, params, new Recorder<String>(got) { });
        TestSupport.waitFor(() -> got.contains("finish"));
        // The code request delivers a plain String message as its success data.
        assertEquals("验证码已发送", got.get(0));
    }

    @Test
    public void callNeedingLoginWithoutTokenAsksToLogInAndSendsNothing() {
        // Nothing logs in during this test, so no user token is stored.
        Activity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        List<Object> got = new ArrayList<>();
        StaffApi2.getInstance().getMyInfo(screen, new Recorder<Object>(got) { });
        // The list already holds exactly "finish" right after the call returns, with no waiting.
        // No success or error was reported, because the refusal happens before any request.
        assertEquals("[finish]", got.toString());
        Dialog dialog = shownDialog();
        assertEquals("您还没有登录，请先登录！", text(dialog, R.id.dialog_message));
        // The dialog's cancel button is the one that leads to the login screen.
        tap(dialog.findViewById(R.id.dialog_cancel));
        Intent next = nextStarted();
        assertEquals("LoginActivity", screen(next));
        // isFinishOther is set so the login screen can close the screens behind it.
        assertTrue(next.getBooleanExtra("isFinishOther", false));
        TestSupport.waitFor(() -> true);
        assertTrue(server.requests().isEmpty());
    }

    /**
     * Collects callback results in arrival order into a list the test owns. onStart adds nothing,
     * so entries are only results and the closing "finish".
     */
    private static class Recorder<T> extends unnamed.ApiCallback<T> {
        private final List<Object> got;

        Recorder(List<Object> got) {
            this.got = got;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(int code, String msg) {
            // Stored as "code msg" so a test compares one string against the code and message
            // together.
            got.add(code + " " + msg);
        }

        @Override
        public void onSuccess(T data) {
            got.add(data);
        }

        @Override
        public void onFinish() {
            got.add("finish");
        }
    }
}

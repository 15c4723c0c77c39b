/*
 * Checks the store login of the errand service: logging in from the errand screen, switching to a
 * second store account, the server's refusal of a wrong password, the local account and password
 * checks, and what store-only actions do without a store login. steps.staffLogin gives the staff
 * session without a store token. The store token kept in PrefsUtils is what the checks compare.
 * Each test starts from a reset server, and tearDown closes the opened screens.
 */
package com.dorvizo.employee;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorvizo.employee.main.modle.bean.errand.ErrandRecordBean;
import com.dorvizo.employee.main.ui.errand.activity.ErrandLoginActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;
import com.dorvizo.employee.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;
import unnamed.AccountApi;
import unnamed.SimpleCodeMessageCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the store login of the errand service, switching account, and the login checks. */
@RunWith(RobolectricTestRunner.class)
public class ErrandLoginTest {
    private static final String LOGIN = "Pad/v3/Account/CheckLoginByPwd";
    private static final String LOGOUT = "Pad/v3/Account/LoginOut";

    private final ErrandSteps steps = new ErrandSteps();
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
    }

    @After
    public void tearDown() {
        steps.closeAll();
    }

    @Test
    public void storeLoginFromTheErrandScreenThenSwitchAccount() {
        // Only the staff session exists at this point, so the errand screen shows its store-login
        // entry.
        steps.staffLogin();
        ErrandRunActivity run = steps.open(ErrandRunActivity.class);
        assertEquals(View.VISIBLE, run.findViewById(R.id.tv_login).getVisibility());

        ErrandSteps.tap(run.findViewById(R.id.tv_login));
        ErrandLoginActivity login = steps.follow(run, ErrandLoginActivity.class);
        ErrandSteps.typeInto(login, R.id.et_acount, ErrandSteps.STORE_USER);
        ErrandSteps.typeInto(login, R.id.et_password, ErrandSteps.STORE_PASSWORD);
        ErrandSteps.tap(login.findViewById(R.id.btn_login));
        TestSupport.waitFor(login::isFinishing);
        // A successful login stores a non-empty store token in the preferences.
        String firstToken = PrefsUtils.getInstance(run).getLoginToken();
        assertFalse(firstToken.isEmpty());
        assertTrue(server.requests().contains(LOGIN));

        // Coming back to the errand screen makes it reflect the login: the login entry is hidden,
        // switch account is shown, and the store's ship address loads.
        steps.comeBackTo(run);
        assertEquals(View.GONE, run.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, run.findViewById(R.id.tv_switch_account).getVisibility());
        TestSupport.waitFor(() -> ErrandSteps.text(run, R.id.tv_ship_address).contains("上海市徐汇区示例路100号"));

        // switching account: the old store token is logged out on the server, a new one stored
        ErrandSteps.tap(run.findViewById(R.id.tv_switch_account));
        ErrandLoginActivity second = steps.follow(run, ErrandLoginActivity.class);
        ErrandSteps.typeInto(second, R.id.et_acount, ErrandSteps.BARE_STORE_USER);
        ErrandSteps.typeInto(second, R.id.et_password, ErrandSteps.BARE_STORE_PASSWORD);
        ErrandSteps.tap(second.findViewById(R.id.btn_login));
        TestSupport.waitFor(second::isFinishing);
        // The old token's logout request can arrive after the form finishes, so the test waits for
        // it.
        TestSupport.waitFor(() -> server.requests().contains(LOGOUT));
        String secondToken = PrefsUtils.getInstance(run).getLoginToken();
        assertFalse(secondToken.isEmpty());
        assertNotEquals(firstToken, secondToken);

        steps.comeBackTo(run);
        // The ship address now comes from the second store's data.
        TestSupport.waitFor(() -> ErrandSteps.text(run, R.id.tv_ship_address).contains("杭州市西湖区湖畔路20号"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersRemark() {
        ErrandLoginActivity login = steps.open(ErrandLoginActivity.class);
        ErrandSteps.typeInto(login, R.id.et_acount, ErrandSteps.STORE_USER);
        ErrandSteps.typeInto(login, R.id.et_password, "654321");
        ErrandSteps.tap(login.findViewById(R.id.btn_login));
        TestSupport.waitFor(() -> "账号或密码错误".equals(ErrandSteps.lastToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves the stored token empty, as it was before.
        assertTrue(PrefsUtils.getInstance(login).getLoginToken().isEmpty());
    }

    @Test
    public void accountAndPasswordAreChecked() {
        ErrandLoginActivity login = steps.open(ErrandLoginActivity.class);
        View button = login.findViewById(R.id.btn_login);
        // The button stays disabled until both fields hold text, yet tapping it still names the
        // first missing field.
        assertFalse(button.isEnabled());

        ErrandSteps.tap(button);
        assertEquals("请输入账号", ErrandSteps.lastToast());

        ErrandSteps.typeInto(login, R.id.et_acount, ErrandSteps.STORE_USER);
        assertFalse(button.isEnabled());
        assertTrue(login.findViewById(R.id.ll_acount).isSelected());
        ErrandSteps.tap(button);
        assertEquals("请输入密码", ErrandSteps.lastToast());

        // A password of only spaces counts as empty and keeps the button disabled.
        ErrandSteps.typeInto(login, R.id.et_password, "   ");
        assertFalse(button.isEnabled());
        ErrandSteps.typeInto(login, R.id.et_password, ErrandSteps.STORE_PASSWORD);
        assertTrue(button.isEnabled());
        // None of the local checks sent a login request.
        assertFalse(server.requests().contains(LOGIN));
    }

    @Test
    public void storeCallsWithoutTheStoreLoginShowTheStoreLoginDialog() {
        steps.staffLogin();
        ErrandRunActivity run = steps.open(ErrandRunActivity.class);

        // A store action without a store login shows a dialog asking for the store login.
        ErrandSteps.tap(run.findViewById(R.id.tv_use_record));
        Dialog dialog = ErrandSteps.lastDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您还没有登录门店账号，请先登录！", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        ErrandSteps.tap(dialog.findViewById(R.id.dialog_yes));
        steps.follow(run, ErrandLoginActivity.class);

        // a store call that needs the login sends nothing and ends at once
        Map<String, Object> params = new HashMap<>();
        params.put("status", 99);
        AtomicBoolean finished = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        // Without a store login the call returns null and runs onFinish at once, calling neither
        // onSuccess nor onError.
        Object call = AccountApi.getInstance().getDeliveryList(run, params, new SimpleCodeMessageCallback<List<ErrandRecordBean>>() {
            @Override
            public void onError(String code, String msg) {
                answered.set(true);
            }

            @Override
            public void onSuccess(List<ErrandRecordBean> data) {
                answered.set(true);
            }

            @Override
            public void onFinish() {
                finished.set(true);
            }
        });
        assertNull(call);
        assertTrue(finished.get());
        assertFalse(answered.get());
        assertTrue(ErrandSteps.lastDialog().isShowing());
        // A dialog is still showing after the call, and no list request reached the server.
        assertFalse(server.requests().contains("backapi/v3/HappyLand/GetDeliveryList"));
    }
}

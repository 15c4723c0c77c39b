/*
 * Walks the staff-card binding screen from a logged-in session whose member info has been loaded.
 * It sends an SMS code and rejects an empty card number. It takes the card number from the
 * scanner's result, rejecting a malformed one first. It then rejects a short code, has the server
 * reject a wrong code after the confirm dialog, and binds with the right code. HomeMyFixtures
 * supplies the login, the screen opening, toast and dialog reading and await; CardRoutes exposes
 * the code the server sent and the card it bound. The member info is loaded before the screen
 * opens, and the masked phone line is checked straight after opening.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvizo.employee.main.ui.my.activity.BindStaffCardActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.CardRoutes;
import unnamed.SessionHelper;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a staff card: SMS code, card number typed or scanned, the checks, the bind. */
@RunWith(RobolectricTestRunner.class)
public class StaffCardTest {

    @Test
    public void bindAStaffCardWithTheSmsCode() throws Exception {
        serverWithLogin(LI, LI_PWD);
        SessionHelper.refreshMemberInfo(app(), null);
        // refreshMemberInfo completes later, so the test polls until member info is present before
        // opening the screen.
        TestSupport.waitFor(() -> SessionHelper.getMemberInfo(app()) != null);
        BindStaffCardActivity screen = open(BindStaffCardActivity.class);
        assertEquals("验证码发送至手机号139****9002", text(screen, R.id.tv_send_phone));
        EditText card = screen.findViewById(R.id.et_card_number);
        EditText code = screen.findViewById(R.id.et_code);

        tap(screen.findViewById(R.id.tv_code));
        await(() -> "验证码发送成功".equals(toast()));
        assertNotNull(CardRoutes.lastSmsCode(LI));
        // After sending, the code button no longer shows its initial label.
        assertNotEquals("获取验证码", text(screen, R.id.tv_code));

        tap(screen.findViewById(R.id.btn_confirm));
        // Confirm with no card number toasts instead of asking.
        assertEquals("请输入会员卡号", toast());

        // the scanner hands back what it read
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(screen.findViewById(R.id.iv_saosao));
        Intent scan = awaitStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertNotNull(scan.getSerializableExtra("zxingConfig"));
        // A scan result the screen rejects gives a toast; only the second, valid result fills the
        // card field.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "40-01?"));
        assertEquals("扫描信息错误", toast());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", FREE_STAFF_CARD));
        assertEquals(FREE_STAFF_CARD, card.getText().toString());

        // A two-digit code is refused on the screen, before any confirm dialog.
        code.setText("12");
        tap(screen.findViewById(R.id.btn_confirm));
        assertEquals("请输入正确的验证码", toast());
        // A six-digit code that is sure to be wrong: 111111 if the real code is 000000, otherwise
        // 000000. It passes the screen's check, reaches the dialog, and the server rejects it.
        code.setText(CardRoutes.lastSmsCode(LI).equals("000000") ? "111111" : "000000");
        tap(screen.findViewById(R.id.btn_confirm));
        assertEquals("您确定要绑定此员工卡吗？", confirmDialog());
        await(() -> "验证码错误".equals(toast()));

        code.setText(CardRoutes.lastSmsCode(LI));
        tap(screen.findViewById(R.id.btn_confirm));
        confirmDialog();
        // Success toasts and finishes the screen, then the session's first card is refreshed
        // later, so it is awaited.
        await(() -> "绑定员工卡成功".equals(toast()));
        assertTrue(screen.isFinishing());
        await(() -> SessionHelper.getFirstCardInfo(app()) != null);
        assertEquals(FREE_STAFF_CARD, SessionHelper.getFirstCardInfo(app()).getCardno());
        assertEquals(FREE_STAFF_CARD, CardRoutes.cardOf(LI, "4"));
    }
}

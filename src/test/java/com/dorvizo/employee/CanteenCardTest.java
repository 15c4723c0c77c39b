/*
 * Drives the canteen card screens against ApiServer and checks the results in the server's card
 * records through CardRoutes. The first test reads the offline code, cached on the second card,
 * and pays with it at the till. It then renews the code and checks that the old one is refused,
 * and saves the code images to the phone. The second test withdraws the whole balance to an Alipay
 * account and then shows that a second withdrawal is refused. Both tests log in and cache the
 * cards before opening a screen.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvizo.employee.main.ui.home.activity.PaySuccessActivity;
import com.dorvizo.employee.main.ui.my.activity.PayOfflineCanteenActivity;
import com.dorvizo.employee.main.ui.my.activity.WithDrawCanteenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;

import apiserver.CardRoutes;
import unnamed.SessionHelper;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The canteen card's offline code and withdrawing its balance. */
@RunWith(RobolectricTestRunner.class)
public class CanteenCardTest {

    @Test
    public void offlineCodeIsShownRenewedAndSaved() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        PayOfflineCanteenActivity screen = open(PayOfflineCanteenActivity.class);
        await(() -> !text(screen, R.id.tv_code).isEmpty());
        String code = text(screen, R.id.tv_code).replace(" ", "");
        // The code is shown in space-separated groups of four digits with a shorter tail allowed,
        // for example 1234 5678 9012 34; at least two groups must be present.
        assertTrue(text(screen, R.id.tv_code).matches("\\d{4}( \\d{4})* \\d{1,4}"));
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_bar_code)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        // the code is kept on the cached card, and a till takes it offline
        assertEquals(code, SessionHelper.getSecondCardInfo(app()).getQrCode());
        assertTrue(CardRoutes.pay(code, new BigDecimal("6")));
        // The balance goes from 86.00 to 80.00 after the 6 yuan payment. BigDecimal.equals also
        // compares scale, so the server must report exactly two decimals.
        assertEquals(new BigDecimal("80.00"), CardRoutes.balance(CANTEEN_CARD));

        tap(screen.findViewById(R.id.tv_update));
        assertEquals("更新后原离线支付码将失效，您确定要更新吗？", confirmDialog());
        await(() -> !text(screen, R.id.tv_code).replace(" ", "").equals(code));
        // After the renewal the old code must be refused, even for 1 yuan.
        assertFalse(CardRoutes.pay(code, BigDecimal.ONE));

        // The save is exercised with both storage permissions already granted to the app.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen.findViewById(R.id.btn_save));
        assertEquals("您确定要保存到手机吗？", confirmDialog());
        // The success toast names this folder's absolute path, DCIM/Pictures under external
        // storage, so the toast and the file check look at the same place.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/" + Environment.DIRECTORY_PICTURES);
        await(() -> ("图片已保存至" + folder.getAbsolutePath()).equals(toast()));
        File[] saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one .jpg is expected, so the folder must hold nothing from earlier saves.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void withdrawingTakesTheWholeBalance() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        WithDrawCanteenActivity screen = open(WithDrawCanteenActivity.class);
        await(() -> text(screen, R.id.tv_money).equals("¥86.00"));
        assertTrue(text(screen, R.id.tv_attention).contains("提现规则"));

        tap(screen.findViewById(R.id.btn_submit));
        // An empty Alipay account is refused with a toast before any confirm dialog appears.
        assertEquals("请输入支付宝账号", toast());
        ((EditText) screen.findViewById(R.id.et_ali_pay_account)).setText("138 0013 8001");
        tap(screen.findViewById(R.id.btn_submit));
        assertEquals("您确认提现吗？", confirmDialog());
        Intent result = awaitStarted();
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("successWay", -1));
        // compareTo is used instead of equals so that a zero with any scale, such as 0 or 0.00,
        // passes.
        assertEquals(0, BigDecimal.ZERO.compareTo(CardRoutes.balance(CANTEEN_CARD)));

        // nothing is left to withdraw: the server's refusal is shown
        WithDrawCanteenActivity again = open(WithDrawCanteenActivity.class);
        await(() -> text(again, R.id.tv_money).equals("¥0.00"));
        ((EditText) again.findViewById(R.id.et_ali_pay_account)).setText("13800138001");
        tap(again.findViewById(R.id.btn_submit));
        confirmDialog();
        // This refusal comes from the server after confirmation, so the test waits for the toast
        // instead of reading it at once.
        await(() -> "提现金额须为饭卡全部余额".equals(toast()));
    }
}

/*
 * Exercises the staff-card and canteen-card payment-code screens end to end, with CardRoutes
 * acting as the till. Each test reads the code a screen shows, then pays, recharges or replaces it
 * on the server side, and waits for the screen to react through its polling. Every screen is built
 * through the local open overloads, so its controller lands in opened, and pauseScreens pauses
 * them all after each test so no poll outlives its test. Results travel in the intent that starts
 * PaySuccessActivity, which the tests reopen to check its texts.
 */
package com.dorvizo.employee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorvizo.employee.main.modle.bean.my.ConsumeCodeBean;
import com.dorvizo.employee.main.ui.home.activity.PaySuccessActivity;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeCanteenActivity;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeEmployeeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.CardRoutes;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The two payment-code screens: the code shown (text in groups of four, bar and QR code), the
 * check poll and what each check result does, and the pay result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCodeTest {

    /** The code on screen without its spaces, once one is shown. */
    private static String shownCode(Activity screen) {
        // The code arrives asynchronously after the screen opens, so this waits for the first
        // non-empty text. The display groups digits in fours, so spaces are removed before
        // comparing with the server's code.
        await(() -> !text(screen, R.id.tv_code).isEmpty());
        return text(screen, R.id.tv_code).replace(" ", "");
    }

    /**
     * Unlike shownCode this does not wait and may return an empty string, which suits conditions
     * polled inside await.
     */
    private static String code(Activity screen) {
        return text(screen, R.id.tv_code).replace(" ", "");
    }

    private static Intent waitForStart(Class<?> type) {
        // Takes the next started intent and fails at once if it targets another screen class.
        Intent intent = awaitStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Screens this test opened. One left running would go on polling the server through the next tests. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Declared in this class, these overloads take precedence over any same-named static import,
     * so every screen opened here is recorded for pauseScreens.
     */
    private <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so whatever the
        // screen does on resume has begun when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    @After
    public void pauseScreens() {
        // JUnit makes a new instance per test, so opened holds only this test's controllers.
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
    }

    @Test
    public void staffCardCodeIsPaidAtATill() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        PaymentCodeEmployeeActivity screen = open(PaymentCodeEmployeeActivity.class);
        String code = shownCode(screen);
        assertEquals(CardRoutes.lastCode(STAFF_CARD), code);
        // The digits come in groups of four separated by spaces, with a last group of one to four
        // digits: a ten-digit code shows as 1234 5678 90.
        assertTrue(text(screen, R.id.tv_code).matches("\\d{4}( \\d{4})* \\d{1,4}"));
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_bar_code)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        assertEquals("条形码每60秒自动更新", text(screen, R.id.tv_tips));
        // The balance arrives separately from the code, so it is waited for on its own.
        TestSupport.waitFor(() -> text(screen, R.id.tv_balance).contains("128.50"));

        // 128.50 minus the 12.50 paid leaves the 116.00 checked below; successWay 0 marks a
        // payment and payPrice carries the amount as a double.
        assertTrue(CardRoutes.pay(code, new BigDecimal("12.50")));
        Intent result = waitForStart(PaySuccessActivity.class);
        assertEquals(0, result.getIntExtra("successWay", -1));
        assertEquals(12.5, result.getDoubleExtra("payPrice", 0), 0.001);
        // The code screen finishes itself once it hands over to the result screen.
        assertTrue(screen.isFinishing());
        assertEquals(new BigDecimal("116.00"), CardRoutes.balance(STAFF_CARD));

        // Reopening with the very intent the code screen sent checks that its extras alone drive
        // the result texts.
        PaySuccessActivity paid = open(PaySuccessActivity.class, result);
        assertEquals("支付结果", text(paid, R.id.tv_title));
        assertEquals("支付成功", text(paid, R.id.tv_status_name));
        assertEquals("消费¥12.50", text(paid, R.id.tv_pay_price));
    }

    @Test
    public void staffCardRechargedAtATillShowsTheRechargeResult() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        PaymentCodeEmployeeActivity screen = open(PaymentCodeEmployeeActivity.class);
        // A recharge of 50 is shown with two decimals, as 50.00, under recharge titles rather than
        // payment ones.
        assertTrue(CardRoutes.recharge(shownCode(screen), new BigDecimal("50")));
        Intent result = waitForStart(PaySuccessActivity.class);
        PaySuccessActivity recharged = open(PaySuccessActivity.class, result);
        assertEquals("充值结果", text(recharged, R.id.tv_title));
        assertEquals("充值成功", text(recharged, R.id.tv_status_name));
        assertEquals("充值¥50.00", text(recharged, R.id.tv_pay_price));
    }

    @Test
    public void canteenCardCodeIsPaidAndTheCanteenCardRefreshed() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        PaymentCodeCanteenActivity screen = open(PaymentCodeCanteenActivity.class);
        // 86.00 less the 16 paid gives the 70.00 checked at the end.
        TestSupport.waitFor(() -> text(screen, R.id.tv_balance).contains("86.00"));
        String code = shownCode(screen);
        assertEquals(CardRoutes.lastCode(CANTEEN_CARD), code);
        // Card reads so far are counted before paying, so the wait below can see a new read caused
        // by the payment.
        int cardReads = count(server, "api/v1/HappyLand/CanTeen/MyCard");

        assertTrue(CardRoutes.pay(code, new BigDecimal("16")));
        Intent result = waitForStart(PaySuccessActivity.class);
        assertEquals(0, result.getIntExtra("successWay", -1));
        assertEquals(16.0, result.getDoubleExtra("payPrice", 0), 0.001);
        // after the payment the canteen card (not the staff card) is read again
        TestSupport.waitFor(() -> count(server, "api/v1/HappyLand/CanTeen/MyCard") > cardReads);
        assertEquals(new BigDecimal("70.00"), CardRoutes.balance(CANTEEN_CARD));
    }

    @Test
    public void aReplacedCodeIsRenewedAndAPaymentInProgressHoldsTheCode() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        PaymentCodeEmployeeActivity screen = open(PaymentCodeEmployeeActivity.class);
        String first = shownCode(screen);

        // another request for the card's code replaces the one on screen: the poll sees 302
        Thread.sleep(CardRoutes.TOO_FAST_MS);
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", STAFF_CARD);
        // Both callbacks are empty: only the server-side effect of issuing a new code matters.
        StaffApi.getInstance().getConsumeCode(app(), params, false, new SimpleApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // Waits until the screen has dropped the first code and shows exactly the one the server
        // issued last.
        await(() -> !code(screen).equals(first) && code(screen).equals(CardRoutes.lastCode(STAFF_CARD)));
        String second = shownCode(screen);
        assertNotEquals(first, second);

        // a till starts taking payment (309): polling goes on, the code stays
        assertTrue(CardRoutes.startPaying(second));
        int checks = count(server, "api/v1/Staff/Checkconsumecode");
        // At least two more checks prove polling keeps running while payment is in progress, and
        // the code must not change during them.
        TestSupport.waitFor(() -> count(server, "api/v1/Staff/Checkconsumecode") >= checks + 2);
        assertEquals(second, shownCode(screen));
        assertTrue(CardRoutes.pay(second, new BigDecimal("3")));
        assertEquals(3.0, waitForStart(PaySuccessActivity.class).getDoubleExtra("payPrice", 0), 0.001);
    }

    @Test
    public void aCodeAskedForTooSoonIsFetchedAgainTwoSecondsLater() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        cacheCards();
        // The screen is created and started but not resumed, so the test can take a code for the
        // card before the screen asks for its own. The controller is added to opened by hand
        // because open() is bypassed.
        ActivityController<PaymentCodeEmployeeActivity> controller = Robolectric.buildActivity(PaymentCodeEmployeeActivity.class).create().start();
        opened.add(controller);
        // a code was just issued for the card, so the screen's first request is answered 41
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", STAFF_CARD);
        String[] before = new String[1];
        StaffApi.getInstance().getConsumeCode(app(), params, false, new SimpleApiCallback<ConsumeCodeBean>() {
            @Override
            public void onSuccess(ConsumeCodeBean data) {
                before[0] = data.getConsumecode();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // Resuming before this code arrives would let the screen's request come first and defeat
        // the test.
        TestSupport.waitFor(() -> before[0] != null);
        PaymentCodeEmployeeActivity screen = controller.resume().visible().get();
        TestSupport.waitFor(() -> "消费码刷新太频繁，请稍后".equals(toast()));
        // Right after the refusal nothing is shown; shownCode then waits for the later retry.
        assertTrue(text(screen, R.id.tv_code).isEmpty());
        String code = shownCode(screen);
        assertNotEquals(before[0], code);
        assertFalse(code.isEmpty());
    }

    @Test
    public void withdrawalResultNamesTheArrivalTime() {
        // successWay 2 selects the withdrawal texts, and the amount line shows the arrival note
        // instead of a price.
        Intent intent = new Intent(app(), PaySuccessActivity.class).putExtra("successWay", 2).putExtra("payPrice", 0.0);
        PaySuccessActivity done = open(PaySuccessActivity.class, intent);
        assertEquals("提现结果", text(done, R.id.tv_title));
        assertEquals("提交成功", text(done, R.id.tv_status_name));
        assertEquals("预计2小时内到账~", text(done, R.id.tv_pay_price));
        // without an amount the amount line is hidden
        PaySuccessActivity noPrice = open(PaySuccessActivity.class, new Intent(app(), PaySuccessActivity.class));
        assertEquals(android.view.View.GONE, noPrice.findViewById(R.id.tv_pay_price).getVisibility());
    }

    private static int count(ApiServer server, String path) {
        // Counts exact matches of the path among all requests the server has logged, repeats
        // included.
        int n = 0;
        for (String p : server.requests()) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }
}

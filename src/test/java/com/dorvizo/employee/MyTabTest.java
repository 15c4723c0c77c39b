/*
 * Covers the "My" tab of the main screen: the greeting and card rows loaded from the server,
 * applying for a canteen card, the option rows and their switch, renewing a refused open token,
 * and logging out. myTab taps the third tab and returns the MyFragment's view. opens drains
 * intents that were already started before it taps, so the intent it returns is the one the tap
 * produced. ZHANG is the user with both cards and LI the user without them. Checks read both the
 * views and the state held in CardRoutes, SessionHelper and the server's request log.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.ui.home.activity.PaymentCodeEmployeeActivity;
import com.dorvizo.employee.main.ui.home.activity.WebActivity;
import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.main.ui.main.activity.MainActivity;
import com.dorvizo.employee.main.ui.main.fragment.MyFragment;
import com.dorvizo.employee.main.ui.my.activity.BindStaffCardActivity;
import com.dorvizo.employee.main.ui.my.activity.ConsumeRecordActivity;
import com.dorvizo.employee.main.ui.my.activity.CouponActivity;
import com.dorvizo.employee.main.ui.my.activity.ModifyPasswordActivity;
import com.dorvizo.employee.main.ui.my.activity.PayOfflineCanteenActivity;
import com.dorvizo.employee.main.ui.my.activity.WithDrawCanteenActivity;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.CardRoutes;
import apiserver.StaffRoutes;
import unnamed.SessionHelper;

import static com.dorvizo.employee.HomeMyFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "My" tab: greeting, the two card rows, applying for a canteen card, the options, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Taps the third tab first so the my page is current, then looks up its fragment's view; fails
     * the test when no MyFragment is attached.
     */
    private static View myTab(MainActivity main) {
        main.findViewById(R.id.mTab3).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no my tab");
    }

    /** Taps and returns the class name of the screen that opens. */
    private static String opens(View view) {
        // Each call must consume one recorded intent, or the loop could not end, so this empties
        // the queue before the tap.
        while (started() != null) {
            // earlier screens are not what this tap opens
        }
        tap(view);
        // Waits for the tap's intent instead of reading it at once.
        return awaitStarted().getComponent().getClassName();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void headerAndCardRowsFollowTheServer() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        View my = myTab(open(MainActivity.class));
        await(() -> text(my, R.id.tv_user_info).startsWith("Hello,") && text(my, R.id.tv_user_info).contains("张伟"));
        RecyclerView cards = my.findViewById(R.id.mRecycleViewCard);
        // Card numbers carry the card kind and two spaces before "NO.", and the row text must
        // match exactly.
        await(() -> text(row(cards, 0), R.id.tv_card_number).equals("员工卡  NO." + STAFF_CARD)
                && text(row(cards, 1), R.id.tv_card_number).equals("饭卡  NO." + CANTEEN_CARD));
        View staff = row(cards, 0);
        View canteen = row(cards, 1);
        assertTrue(text(staff, R.id.tv_balance).contains("¥128.5"));
        assertTrue(text(canteen, R.id.tv_balance).contains("¥86"));
        // The staff card offers pay only, and the canteen card offers pay and withdraw. Neither
        // offers apply once a card is held.
        assertTrue(shown(staff, R.id.btn_pay) && !shown(staff, R.id.tv_apply_card) && !shown(staff, R.id.tv_withdraw));
        assertTrue(shown(canteen, R.id.btn_pay) && !shown(canteen, R.id.tv_apply_card) && shown(canteen, R.id.tv_withdraw));

        assertEquals(PaymentCodeEmployeeActivity.class.getName(), opens(staff.findViewById(R.id.btn_pay)));
        assertEquals(WithDrawCanteenActivity.class.getName(), opens(row(cards, 1).findViewById(R.id.tv_withdraw)));
    }

    @Test
    public void applyingForACanteenCardFillsItsRow() throws Exception {
        serverWithLogin(LI, LI_PWD);
        View my = myTab(open(MainActivity.class));
        RecyclerView cards = my.findViewById(R.id.mRecycleViewCard);
        await(() -> text(my, R.id.tv_user_info).contains("李娜"));
        View canteen = row(cards, 1);
        // Without a canteen card the row shows dashes for number and balance, and apply takes the
        // place of pay.
        assertEquals("饭卡  NO.-----", text(canteen, R.id.tv_card_number));
        assertTrue(text(canteen, R.id.tv_balance).contains("¥---"));
        assertTrue(shown(canteen, R.id.tv_apply_card) && !shown(canteen, R.id.btn_pay));
        // The staff row's apply button leads to the binding screen instead of applying directly.
        assertEquals(BindStaffCardActivity.class.getName(), opens(row(cards, 0).findViewById(R.id.tv_apply_card)));

        tap(canteen.findViewById(R.id.tv_apply_card));
        // The application only goes through after the confirmation whose message is checked here.
        assertEquals("您确定要申请饭卡吗？", confirmDialog());
        await(() -> "申请饭卡成功".equals(toast()));
        // The number is the card the card routes issued to LI for "5"; it must reach both the row
        // and the session's second card.
        String card = CardRoutes.cardOf(LI, "5");
        await(() -> text(row(cards, 1), R.id.tv_card_number).equals("饭卡  NO." + card));
        assertEquals(card, SessionHelper.getSecondCardInfo(app()).getCardno());
        // A newly issued canteen card offers pay but no withdraw, unlike ZHANG's canteen card.
        assertTrue(shown(row(cards, 1), R.id.btn_pay) && !shown(row(cards, 1), R.id.tv_withdraw));
    }

    @Test
    public void optionsOpenTheirScreensAndTheSwitchSetsThePhysicalCard() throws Exception {
        serverWithLogin(ZHANG, ZHANG_PWD);
        View my = myTab(open(MainActivity.class));
        RecyclerView options = my.findViewById(R.id.mRecycleView_Option);
        // five rows, the physical-card switch inserted before the last one, the footer
        await(() -> count(options) == 7);
        // Row 4 is the switch and row 5 the update check, which shows the installed version.
        assertEquals("员工实体卡", text(row(options, 4), R.id.tv_title));
        assertEquals("检查更新", text(row(options, 5), R.id.tv_title));
        assertEquals("V1.0.0", text(row(options, 5), R.id.tv_content));
        // Rows 0 to 3 each open one screen; opens drops earlier intents, so each result belongs to
        // its own tap.
        assertEquals(CouponActivity.class.getName(), opens(row(options, 0)));
        assertEquals(ConsumeRecordActivity.class.getName(), opens(row(options, 1)));
        assertEquals(ModifyPasswordActivity.class.getName(), opens(row(options, 2)));
        assertEquals(PayOfflineCanteenActivity.class.getName(), opens(row(options, 3)));

        SwitchButton physical = row(options, 4).findViewById(R.id.mSwitchButton);
        // ZHANG's staff card starts enabled. Each tap flips it both on the server, through
        // CardRoutes.enabled, and in the session's first card info.
        assertTrue(physical.isChecked());
        tap(physical);
        await(() -> "实体卡已禁用".equals(toast()));
        assertFalse(CardRoutes.enabled(STAFF_CARD));
        await(() -> !SessionHelper.getFirstCardInfo(app()).isEnable());
        tap(row(options, 4).findViewById(R.id.mSwitchButton));
        await(() -> "实体卡已启用".equals(toast()));
        assertTrue(CardRoutes.enabled(STAFF_CARD));

        // With the server at the installed version, a manual check reports that the app is
        // current.
        StaffRoutes.setVersion("1.0.0");
        tap(row(options, 5));
        await(() -> "当前版本已经是最新版".equals(toast()));

        TextView policy = row(options, 6).findViewById(R.id.tv_policy);
        Spanned links = (Spanned) policy.getText();
        // The footer text holds two clickable spans: the first opens WebActivity with "from" 2,
        // the second with "from" 3.
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(policy);
        Intent agreement = started();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(2, agreement.getIntExtra("from", 0));
        spans[1].onClick(policy);
        assertEquals(3, started().getIntExtra("from", 0));
    }

    @Test
    public void withoutCardsTheOptionsSayWhatToApplyFor() throws Exception {
        serverWithLogin(LI, LI_PWD);
        View my = myTab(open(MainActivity.class));
        RecyclerView options = my.findViewById(R.id.mRecycleView_Option);
        await(() -> text(my, R.id.tv_user_info).contains("李娜"));
        // Without cards the list has six rows instead of seven, because the physical-card switch
        // is not inserted.
        assertEquals(6, count(options));
        tap(row(options, 0));
        assertEquals("请先申请或绑定员工卡", toast());
        tap(row(options, 1));
        assertEquals("请先申请或绑定员工卡/饭卡", toast());
        tap(row(options, 3));
        // The canteen-payment row answers only after a server round trip, hence await instead of
        // an immediate assertion.
        await(() -> "请先申请饭卡".equals(toast()));
    }

    @Test
    public void anOpenTokenTheServerNoLongerTakesIsRenewedOnce() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        View my = myTab(open(MainActivity.class));
        RecyclerView options = my.findViewById(R.id.mRecycleView_Option);
        await(() -> count(options) == 7);
        // Stores an open token the server will refuse, as a JSON object with token type and access
        // token.
        PrefsUtils.getInstance(app()).saveOpenToken("{\"token_type\":\"Bearer\",\"access_token\":\"expired\"}");

        // a staff call (it needs the u-token too) is answered after one retry with a new token
        int before = server.requests().size();
        tap(row(options, 4).findViewById(R.id.mSwitchButton));
        await(() -> "实体卡已禁用".equals(toast()));
        // Between the tap and the toast exactly one open-token request was made, so the refused
        // call was retried once with a renewed token.
        assertEquals(1, server.requests().subList(before, server.requests().size()).stream()
                .filter(StaffRoutes.OPEN_TOKEN_PATH::equals).count());
        String renewed = SessionHelper.getOpenToken(app()).getAccess_token();
        assertFalse(renewed.equals("expired"));

        // the stored token serves the next call as it is
        StaffRoutes.setVersion("1.0.0");
        tap(row(options, 5));
        await(() -> "当前版本已经是最新版".equals(toast()));
        assertEquals(renewed, SessionHelper.getOpenToken(app()).getAccess_token());

        // with no new token to be had, the refused one is not sent again: one call, one error
        server.route(StaffRoutes.OPEN_TOKEN_PATH, req -> new ApiServer.Raw(503, "text/plain", new byte[0]));
        PrefsUtils.getInstance(app()).saveOpenToken("{\"token_type\":\"Bearer\",\"access_token\":\"expired\"}");
        int sent = server.requests().size();
        tap(row(options, 5));
        // The 401 from the version call surfaces as the toast. The version endpoint was hit only
        // once, so the refused token was not sent again.
        await(() -> "HTTP 401 Unauthorized".equals(toast()));
        assertEquals(1, server.requests().subList(sent, server.requests().size()).stream()
                .filter("api/SystemVersion/GetAppVersion"::equals).count());
    }

    @Test
    public void loggingOutEndsTheSession() throws Exception {
        ApiServer server = serverWithLogin(ZHANG, ZHANG_PWD);
        View my = myTab(open(MainActivity.class));
        await(() -> text(my, R.id.tv_user_info).contains("张伟"));
        tap(my.findViewById(R.id.btn_logout));
        // Logout proceeds only after this confirmation; then the server sees the logout call and
        // the login screen is started.
        assertEquals("您确定要退出登录吗？", confirmDialog());
        Intent login = awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(server.requests().contains("api/v1/Staff/Logout"));
        // Opens the login screen with its intent, so any start-up work it does runs before the
        // token check.
        open(LoginActivity.class, login);
        assertFalse(SessionHelper.hasUserToken(app()));
    }
}

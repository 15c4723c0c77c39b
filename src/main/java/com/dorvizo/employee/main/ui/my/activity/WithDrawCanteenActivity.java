/*
 * Lets the user withdraw the whole balance of their canteen card to an account typed into the
 * form. Each onResume refreshes the card through SessionHelper, after which showBalance reads the
 * cached card into cardInfo and shows its total. Submitting needs that cardInfo and a non-empty
 * account, asks for confirmation, and then sends card number, account and full balance to
 * CanteenApi. A successful request opens the payment success screen in withdraw mode; a failure
 * shows an error toast.
 */
package com.dorvizo.employee.main.ui.my.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.home.activity.PaySuccessActivity;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.SimpleApiCallback;
import unnamed.CanteenApi;
import unnamed.SessionHelper;

public class WithDrawCanteenActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView userInfoView;
    private TextView balanceView;
    private EditText aliAccountInput;
    private TextView attentionView;
    private Button submitButton;
    /**
     * The card last read by showBalance; null until then or when no card is cached, and both
     * submit steps check it first.
     */
    private CardInfoBean cardInfo;
    /**
     * Created on the first submit and reused afterwards.
     */
    private IphoneAlertDialog withdrawDialog;

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        userInfoView = findViewById(R.id.tv_user_info);
        balanceView = findViewById(R.id.tv_money);
        aliAccountInput = findViewById(R.id.et_ali_pay_account);
        attentionView = findViewById(R.id.tv_attention);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        showUserInfo();
        // Builds the attention text as a list of lines, with the titles and selected lines given a
        // red foreground colour, and a blank appendLine separating the attention block from the
        // rules block.
        SpanUtils.with(attentionView)
                .appendLine(getString(R.string.withdraw_attention_title))
                .setForegroundColor(getResources().getColor(R.color.red))
                .appendLine(getString(R.string.withdraw_attention1))
                .appendLine(getString(R.string.withdraw_attention2))
                .appendLine(getString(R.string.withdraw_attention3)).setForegroundColor(getResources().getColor(R.color.red)).appendLine()
                .appendLine(getString(R.string.withdraw_rule_title)).setForegroundColor(getResources().getColor(R.color.red))
                .appendLine(getString(R.string.withdraw_rule1))
                .appendLine(getString(R.string.withdraw_rule2))
                .appendLine(getString(R.string.withdraw_rule3))
                .appendLine(getString(R.string.withdraw_rule4))
                .appendLine(getString(R.string.withdraw_rule5)).setForegroundColor(getResources().getColor(R.color.red)).create();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here reloads the balance every time the screen comes back to the foreground,
        // not only on first start.
        fetchCardInfo();
    }

    @Override
    protected void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                attemptWithdraw();
                break;
        }
    }

    private void attemptWithdraw() {
        // Checked before the dialog, so the user is never asked to confirm a withdrawal that
        // cannot be sent.
        if (cardInfo == null) {
            ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
            return;
        }
        // Trims and then removes every space, so "ab 12 34 " becomes "ab1234"; input made only of
        // spaces counts as empty.
        String aliPayAccount = aliAccountInput.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(aliPayAccount)) {
            ToastUtils.showToast(getActivityInstance(), getString(R.string.hint_input_ali_pay_account));
            return;
        }
        if (withdrawDialog == null) {
            withdrawDialog = new IphoneDialogBuilder(getActivityInstance())
                    .setTitleRes(R.string.tips)
                    .setMessageText("您确认提现吗？")
                    .setPositiveRes(R.string.yes, (dialog, which) -> onWithdrawConfirm(dialog, which))
                    .setNegativeRes(R.string.no, (dialog, which) -> onWithdrawCancel(dialog, which))
                    .getDialog();
        }
        if (!withdrawDialog.isShowing()) {
            withdrawDialog.show();
        }
    }

    private void onWithdrawConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitWithdraw();
    }

    private static void onWithdrawCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void submitWithdraw() {
        // The same checks run again on confirm, because cardInfo and the account field are read
        // afresh at the moment of sending.
        if (cardInfo == null) {
            ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
            return;
        }
        String aliPayAccount = aliAccountInput.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(aliPayAccount)) {
            ToastUtils.showToast(getActivityInstance(), getString(R.string.hint_input_ali_pay_account));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mealCard", cardInfo.getCardno());
        params.put("refundAccount", aliPayAccount);
        // The amount is always the card's full total rather than a figure the user typed, so the
        // request asks for the whole balance.
        params.put("amount", cardInfo.getTotalmoney().doubleValue());
        CanteenApi.getInstance().refundBalance(getActivityInstance(), params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The success screen is opened with the withdraw way constant and an amount of
                // 0.0, not the withdrawn total.
                SessionHelper.startPaySuccess(getActivityInstance(), PaySuccessActivity.WAY_WITHDRAW, 0.0);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMessage);
            }
        });
    }

    private void showUserInfo() {
        MemberInfoBean memberInfoBean = SessionHelper.getMemberInfo(getActivityInstance());
        if (memberInfoBean != null) {
            String mobile = memberInfoBean.getMobile();
            // Numbers longer than six characters become the first three, four asterisks and the
            // last four: "12345678901" becomes "123****8901". Shorter numbers are shown unchanged.
            if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
                mobile = mobile.substring(0, 3)
                        + "****"
                        + mobile.substring(mobile.length() - 4);
            }
            // The name is shown when present; the masked mobile is used only as a fallback.
            userInfoView.setText(!TextUtils.isEmpty(memberInfoBean.getName()) ? memberInfoBean.getName() : mobile);
        } else {
            userInfoView.setText("");
        }
    }

    private void fetchCardInfo() {
        SessionHelper.refreshSecondCardInfo(getActivityInstance(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean response) {
                // showBalance runs before the null check and reads the card from SessionHelper
                // rather than from response.
                showBalance();
                if (response == null) {
                    ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On error cardInfo and the shown balance keep whatever they held before.
                ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
            }
        });
    }

    private void showBalance() {
        // Overwrites cardInfo each time, so a missing cached card sets it to null, which makes
        // both submit steps stop with the apply-for-a-card toast.
        cardInfo = SessionHelper.getSecondCardInfo(getActivityInstance());
        if (cardInfo == null) {
            return;
        }
        // Shown as ¥ followed by DistanceUtils.formatMoney applied to the card's total.
        balanceView.setText(String.format("¥%s", DistanceUtils.formatMoney(cardInfo.getTotalmoney().doubleValue())));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_with_draw_canteen;
    }
}

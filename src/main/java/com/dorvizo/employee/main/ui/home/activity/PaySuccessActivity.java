/*
 * Shows the result screen after a payment, a recharge or a withdrawal. initData reads the way and
 * an optional amount from the intent extras. showResult then chooses the title, status text and
 * amount line from the way. The back button closes the screen.
 */
package com.dorvizo.employee.main.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.DistanceUtils;

public class PaySuccessActivity extends BaseActivity {

    /**
     * Intent extra keys read in initData; both are optional.
     */
    public static final String EXTRA_SUCCESS_WAY = "successWay", EXTRA_PAY_PRICE = "payPrice";
    /**
     * Values for successWay. Any other int is shown like WAY_PAY through the default branch.
     */
    public static final int WAY_PAY = 0, WAY_RECHARGE = 1, WAY_WITHDRAW = 2;

    private @SuccessWay int successWay = WAY_PAY;
    /**
     * A negative value means no amount was passed, and the amount line is then hidden.
     */
    private double payPrice = -1;

    private ImageButton ibBack;
    private TextView tvTitle, tvStatusName, tvPayPrice;
    private ImageView imageView;

    public @interface SuccessWay {
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_pay_success;
    }

    @Override protected void initViews() {
        ibBack = findViewById(R.id.ib_back);
        tvTitle = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.iv_img);
        tvStatusName = findViewById(R.id.tv_status_name);
        tvPayPrice = findViewById(R.id.tv_pay_price);
    }

    @Override protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_SUCCESS_WAY)) {
                successWay = bundle.getInt(EXTRA_SUCCESS_WAY);
            }
            if (bundle.containsKey(EXTRA_PAY_PRICE)) {
                payPrice = bundle.getDouble(EXTRA_PAY_PRICE);
            }
        }
        showResult();
    }

    @Override protected void initListeners() {
        ibBack.setOnClickListener(this);
    }

    private void showResult() {
        // Any amount of 0 or more shows the line, including 0.
        if (payPrice >= 0) {
            tvPayPrice.setVisibility(View.VISIBLE);
        } else {
            tvPayPrice.setVisibility(View.GONE);
        }
        // The withdraw text does not depend on payPrice, but its visibility, set above, still
        // does.
        switch (successWay) {
            case WAY_PAY:
            default:
                tvTitle.setText(getString(R.string.pay_result));
                tvStatusName.setText(getString(R.string.pay_success));
                // For example, a payPrice of 12.5 shows the consume label, a yuan sign and 12.5 as
                // formatted by DistanceUtils.formatMoney.
                if (payPrice >= 0)
                    tvPayPrice.setText(String.format("%s¥%s", getString(R.string.consume), DistanceUtils.formatMoney(payPrice)));
                break;
            case WAY_RECHARGE:
                tvTitle.setText(getString(R.string.recharge_result));
                tvStatusName.setText(getString(R.string.recharge_success));
                if (payPrice >= 0)
                    tvPayPrice.setText(String.format("%s¥%s", getString(R.string.recharge), DistanceUtils.formatMoney(payPrice)));
                break;
            case WAY_WITHDRAW:
                tvTitle.setText(getString(R.string.withdraw_result));
                tvStatusName.setText(getString(R.string.submit_success));
                tvPayPrice.setText("预计2小时内到账~");
                break;
        }
    }

    @Override protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }
}

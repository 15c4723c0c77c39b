/*
 * Runs the forgot-password screen, where the user enters an ID card number, a phone number and a
 * verification code, and the activity checks them before asking the server to continue to setting
 * a new password. One PasswordWatcher on all three fields keeps the row highlights and the Next
 * button's enabled state in step with the input. Clicks go through onSingleClick, which requests a
 * code, checks the voice-code inputs, or posts the reset check. Only a successful reset check
 * opens SettingPasswordActivity, which receives the three values.
 */
package com.dorvizo.employee.main.ui.main.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.SimpleApiCallback;
import unnamed.StaffApi2;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity {

    private ImageButton ibBack;
    /**
     * These three rows are set selected while their matching field holds non-blank text, and
     * PasswordWatcher keeps them updated.
     */
    private LinearLayout llIdCard;
    private LinearLayout llPhone;
    private LinearLayout llCode;
    private EditText etIdCard;
    private EditText etPhone;
    private EditText etCode;
    /**
     * After a successful code request this view is told to start its countdown.
     */
    private CountDownTextView tvCode;
    private TextView tvVoiceCode;
    private Button btnNext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initViews() {
        ibBack = findViewById(R.id.ib_back);
        llIdCard = findViewById(R.id.ll_id_card);
        llPhone = findViewById(R.id.ll_phone);
        llCode = findViewById(R.id.ll_code);
        etIdCard = findViewById(R.id.et_id_card);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        tvVoiceCode = findViewById(R.id.tv_voice_code);
        btnNext = findViewById(R.id.btn_next);
    }

    @Override
    protected void initListeners() {
        ibBack.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvVoiceCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // One watcher can serve all three fields because it re-reads every field on each change
        // instead of using the Editable it receives.
        PasswordWatcher watcher = new PasswordWatcher();
        etIdCard.addTextChangedListener(watcher);
        etPhone.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);

        // Sets the button state once for the fields' starting text, before any edit fires the
        // watcher. It reads views bound in initViews, so initViews must already have run.
        updateNextEnabled();
    }

    /**
     * Next is enabled only when all three trimmed fields are non-empty. For example, if the ID
     * card and phone are filled but the code holds only spaces, the code trims to empty and the
     * button stays disabled. Format checks wait until the click.
     */
    private void updateNextEnabled() {
        String idCard = etIdCard.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        btnNext.setEnabled(!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_code:
                sendCode();
                break;
            case R.id.tv_voice_code:
                validateVoiceCodeInput();
                break;
            case R.id.btn_next:
                verifyAndNext();
                break;
        }
    }

    /**
     * 校验语音验证码所需输入
     */
    private void validateVoiceCodeInput() {
        // The ID card is checked before the phone, and the method stops at the first failure with
        // a toast, so a user with both wrong sees only the ID card message.
        final String idCard = etIdCard.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        if (!ToastUtils.isValidIdCard(idCard)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的身份证号");
            return;
        }
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }

    }

    private class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-reads all three fields whichever one changed, so the highlights and the button
            // state are recomputed together after every edit.
            String idCard = etIdCard.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            llIdCard.setSelected(!TextUtils.isEmpty(idCard));
            llPhone.setSelected(!TextUtils.isEmpty(phone));
            llCode.setSelected(!TextUtils.isEmpty(code));
            updateNextEnabled();
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Both values are trimmed before the checks and before being sent, so surrounding spaces
        // never reach the request.
        final String idCard = etIdCard.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();

        if (!ToastUtils.isValidIdCard(idCard)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的身份证号");
            return;
        }
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }

        // The request carries only identityCard and mobile; the code field plays no part in asking
        // for a code.
        Map<String, Object> params = new HashMap<>();
        params.put("identityCard", idCard);
        params.put("mobile", phone);

        StaffApi2.getInstance().getVerificationCode(getActivityInstance(), params, new SimpleApiCallback<String>() {

            @Override
            public void onError(int errorCode, String error) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, error);
            }

            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast(getActivityInstance(), "验证码发送成功");
                // The countdown starts only after the server reports success. On error only the
                // error toast appears and the code view is left as it was.
                tvCode.startCountDown();
            }
        });

    }

    /**
     * 校验信息后进入下一步
     */
    private void verifyAndNext() {
        final String idCard = etIdCard.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String code = etCode.getText().toString().trim();
        if (!ToastUtils.isValidIdCard(idCard)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的身份证号");
            return;
        }
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }
        // The code is only checked for being non-empty. Whether it is correct is decided by the
        // resetPasswordNext request below.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getActivityInstance(), "请输入验证码");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("identityCard", idCard);
        params.put("mobile", phone);
        // idCard, phone and code are final so the callback can forward them. On success they go to
        // SettingPasswordActivity with FROM_FORGET.
        params.put("yzm", code);

        // Only onSuccess moves on. onError shows the server's error code and message and keeps the
        // user on this screen.
        StaffApi2.getInstance().resetPasswordNext(getActivityInstance(), params, new SimpleApiCallback<String>() {

            @Override
            public void onError(int errorCode, String error) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, error);
            }

            @Override
            public void onSuccess(String data) {
                // 1 表示找回密码
                SettingPasswordActivity.start(getActivityInstance(), idCard, phone, code, SettingPasswordActivity.FROM_FORGET);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

}

/*
 * Drives a two-mode entry screen: password login, and a first registration step that takes an ID
 * card number, a phone number and a verification code. The mode field decides which form is
 * visible, what the submit button says, which fields gate its enabled state and which request
 * submit sends. A shared InputWatcher re-evaluates highlights and the button after every edit. The
 * policy checkbox must be ticked before either request is sent. A successful login stores the
 * phone and token in preferences and opens MainActivity; a successful registration step opens
 * SettingPasswordActivity.
 */
package com.dorvizo.employee.main.ui.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.main.UTokenBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.home.activity.WebActivity;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi2;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Marker annotation placed on the mode field and the switchMode parameter; it declares no
     * members.
     */
    @interface LoginMode {
    }

    /**
     * MODE_LOGIN shows the password form and MODE_REGISTER the registration form. Only these two
     * values are handled in switchMode, updateSubmitEnabled and submit; any other value matches no
     * case in them.
     */
    private static final int MODE_LOGIN = 0;
    private static final int MODE_REGISTER = 1;

    private TextView tvLogin;
    private TextView tvRegister;
    private View layoutLogin;
    private LinearLayout llPhoneLogin;
    private LinearLayout llPassword;
    private EditText etPhoneLogin;
    private EditText etPassword;
    private TextView tvForgetPwd;

    private View layoutRegister;
    private LinearLayout llRegIdCard;
    private LinearLayout llPhoneRegister;
    private LinearLayout llRegCode;
    private EditText etRegIdCard;
    private EditText etPhoneRegister;
    private EditText etRegCode;
    private CountDownTextView tvCode;
    private TextView tvVoiceCode;
    private CheckBox cbPolicy;
    private TextView tvPolicy;
    private Button btnSubmit;

    /**
     * Starts in login mode, and initListeners applies it through switchMode so the visible form
     * and button text match from the start.
     */
    @LoginMode
    private int mode = MODE_LOGIN;

    /**
     * Set from the launching intent's isFinishOther extra in initData; stays false when the extra
     * is missing.
     */
    private boolean finishOther = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyNoActionBar);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {

        tvLogin = findViewById(R.id.tv_login);
        tvRegister = findViewById(R.id.tv_register);

        layoutLogin = findViewById(R.id.layout_login);
        llPhoneLogin = findViewById(R.id.ll_phone_login);
        llPassword = findViewById(R.id.ll_password);
        etPhoneLogin = findViewById(R.id.et_phone_login);
        etPassword = findViewById(R.id.et_password);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);

        layoutRegister = findViewById(R.id.layout_register);
        llRegIdCard = findViewById(R.id.ll_id_card);
        llPhoneRegister = findViewById(R.id.ll_phone_register);
        llRegCode = findViewById(R.id.ll_code);
        etRegIdCard = findViewById(R.id.et_id_card);
        etPhoneRegister = findViewById(R.id.et_phone_register);
        etRegCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        tvVoiceCode = findViewById(R.id.tv_voice_code);
        cbPolicy = findViewById(R.id.mCheckBox);
        tvPolicy = findViewById(R.id.tv_policy);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // Builds the policy line from four segments: two grey plain-text pieces and two blue
        // clickable pieces, all at font size 12. The service agreement piece calls
        // openUserAgreement and the privacy policy piece calls openPrivacyPolicy.
        SpanUtils.with(tvPolicy)
                .append("已阅读并同意")
                .setForegroundColor(getResources().getColor(R.color.black_444))
                .setFontSize(12, true)
                .append(getResources().getString(R.string.service_agreement))
                .setClickSpan(getResources().getColor(R.color.blue), false, this :: openUserAgreement)
                .setFontSize(12, true)
                .append("和")
                .setForegroundColor(getResources().getColor(R.color.black_444))
                .setFontSize(12, true)
                .append(getResources().getString(R.string.privacy_policy))
                .setClickSpan(getResources().getColor(R.color.blue), false, this :: openPrivacyPolicy)
                .setFontSize(12, true)
                .create();

        // The checkbox's starting state is read from the stored remember-password preference.
        cbPolicy.setChecked(PrefsUtils.getInstance(getActivityInstance()).isRememberPassword());
        Bundle bundle = getIntent().getExtras();
        // The containsKey check means an intent without the extra leaves finishOther false.
        if (bundle != null && bundle.containsKey("isFinishOther")) {
            finishOther = bundle.getBoolean("isFinishOther", false);
        }
        // This call runs on every entry to the screen. The other activities are closed only when
        // finishOther is true.
        SessionHelper.clearUserCache(getActivityInstance());
        if (finishOther) {
            ActivityStack.getInstance().finishOtherActivities(this);
        }
    }

    /**
     * Used as click handlers through method references; the View argument is not read.
     */
    private void openUserAgreement(View v) {
        WebActivity.start(getActivityInstance(), WebActivity.TYPE_USER_AGREEMENT, -1);
    }

    private void openPrivacyPolicy(View v) {
        WebActivity.start(getActivityInstance(), WebActivity.TYPE_PRIVACY_POLICY, -1);
    }

    @Override
    protected void initListeners() {
        // 模式切换
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

        // 登录页
        tvForgetPwd.setOnClickListener(this);

        // 注册页
        tvCode.setOnClickListener(this);
        tvVoiceCode.setOnClickListener(this);

        // 提交按钮
        btnSubmit.setOnClickListener(this);

        // 初始化界面
        switchMode(mode);

        // switchMode has already run above and set the button state itself through
        // updateSubmitEnabled. This single watcher then serves all five fields of both forms.
        InputWatcher watcher = new InputWatcher();
        etPhoneLogin.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etRegIdCard.addTextChangedListener(watcher);
        etPhoneRegister.addTextChangedListener(watcher);
        etRegCode.addTextChangedListener(watcher);

        // The saved phone is restored after the watchers are attached, so setText fires
        // afterTextChanged, which highlights the phone row and recomputes the button. For example,
        // with a saved phone and an empty password, submit stays disabled.
        String rememberedPhone = PrefsUtils.getInstance(getActivityInstance()).getPhone();
        if (!TextUtils.isEmpty(rememberedPhone)) {
            etPhoneLogin.setText(rememberedPhone);
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                switchMode(MODE_LOGIN);
                break;
            case R.id.tv_register:
                switchMode(MODE_REGISTER);
                break;
            case R.id.tv_code:
                sendCode();
                break;
            case R.id.tv_voice_code:
                validateMobile();
                break;
            case R.id.tv_forget_pwd:
                openFindPassword();
                break;
            case R.id.btn_submit:
                // The policy check applies in both modes and runs before any field validation, so
                // an unticked box blocks even a fully filled form.
                if (!cbPolicy.isChecked()) {
                    ToastUtils.showToast(getActivityInstance(), "请阅读并同意《晴川用户协议》和《隐私政策》");
                    return;
                }
                submit();
                break;
        }
    }

    /**
     * The new mode is stored before the button is refreshed, because updateSubmitEnabled reads
     * this.mode to choose which fields to check.
     */
    private void switchMode(@LoginMode int mode) {
        this.mode = mode;
        switch (this.mode) {
            case MODE_LOGIN:
                tvLogin.setSelected(true);
                tvRegister.setSelected(false);
                btnSubmit.setText("登  录");
                layoutLogin.setVisibility(View.VISIBLE);
                layoutRegister.setVisibility(View.GONE);
                break;
            case MODE_REGISTER:
                tvLogin.setSelected(false);
                tvRegister.setSelected(true);
                btnSubmit.setText("下一步");
                layoutLogin.setVisibility(View.GONE);
                layoutRegister.setVisibility(View.VISIBLE);
                break;
        }
        updateSubmitEnabled();
    }

    /**
     * Only the visible form's fields count. In login mode, phone and password must be non-empty
     * after trimming; in register mode, the ID card, phone and code must be. For example,
     * switching to register with all registration fields empty disables the button even if the
     * login form is filled.
     */
    private void updateSubmitEnabled() {
        switch (this.mode) {
            case MODE_LOGIN:
                String phoneLogin = etPhoneLogin.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                btnSubmit.setEnabled(!(TextUtils.isEmpty(phoneLogin) || TextUtils.isEmpty(password)));
                break;
            case MODE_REGISTER:
                String idReg = etRegIdCard.getText().toString().trim();
                String phoneReg = etPhoneRegister.getText().toString().trim();
                String codeReg = etRegCode.getText().toString().trim();
                btnSubmit.setEnabled(!(TextUtils.isEmpty(idReg) || TextUtils.isEmpty(phoneReg) ||
                        TextUtils.isEmpty(codeReg)));
                break;
        }
    }


    /**
     * 校验语音验证码所需输入
     */
    private void validateMobile() {
        // Only the registration phone number is checked here, not the ID card; an invalid number
        // shows a toast.
        final String phone = etPhoneRegister.getText().toString().trim();
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Reads the registration form's fields because the code button sits in that form. The ID
        // card is checked before the phone, and the first failure ends the method with a toast.
        final String idCard = etRegIdCard.getText().toString().trim();
        final String phone = etPhoneRegister.getText().toString().trim();
        if (!ToastUtils.isValidIdCard(idCard)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的身份证号");
            return;
        }
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }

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
                // The countdown starts only on success; on error the code view is left as it was.
                tvCode.startCountDown();
            }
        });
    }

    private void openFindPassword() {
        NavigationUtils.startActivity(getActivityInstance(), FindPasswordActivity.class);
    }

    /**
     * Dispatches on the current mode, so the one button sends the request for whichever form is
     * shown.
     */
    private void submit() {
        switch (this.mode) {
            case MODE_LOGIN:
                loginWithPassword();
                break;
            case MODE_REGISTER:
                registerAccount();
                break;
        }
    }

    private void loginWithPassword() {
        final String phone = etPhoneLogin.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();

        // The enabled state only guarantees non-empty fields, so the phone format is checked again
        // here.
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getActivityInstance(), "请输入密码");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        // The password is sent trimmed, which is the same value the enable check used.
        params.put("passWord", password);

        StaffApi2.getInstance().login(getActivityInstance(), params, new SimpleApiCallback<UTokenBean>() {

            @Override
            public void onError(int errorCode, String error) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, error);
            }

            @Override
            public void onSuccess(UTokenBean data) {
                // The phone, the JSON form of the token and the logged-in flag are all written
                // before navigating to MainActivity. The phone saved here is what initListeners
                // restores into the login field next time.
                PrefsUtils.getInstance(getActivityInstance()).savePhone(phone);
                PrefsUtils.getInstance(getActivityInstance()).setUToken(new Gson().toJson(data));
                PrefsUtils.getInstance(getActivityInstance()).setLoggedIn(true);

                NavigationUtils.startActivity(getActivityInstance(), MainActivity.class, true);
            }
        });
    }

    private void registerAccount() {
        final String idCard = etRegIdCard.getText().toString().trim();
        final String phone = etPhoneRegister.getText().toString().trim();
        final String code = etRegCode.getText().toString().trim();

        if (!ToastUtils.isValidIdCard(idCard)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的身份证号");
            return;
        }
        if (!ToastUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号码");
            return;
        }
        // The code is only checked for being non-empty; whether it is correct is decided by the
        // registerNext request.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getActivityInstance(), "请输入验证码");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("identityCard", idCard);
        params.put("mobile", phone);
        params.put("yzm", code);

        // On success the ID card, phone and code go to SettingPasswordActivity with FROM_REGISTER.
        // FindPasswordActivity opens the same screen with FROM_FORGET.
        StaffApi2.getInstance().registerNext(getActivityInstance(), params, new SimpleApiCallback<String>() {

            @Override
            public void onError(int errorCode, String error) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, error);
            }

            @Override
            public void onSuccess(String data) {
                // 0 表示注册
                SettingPasswordActivity.start(getActivityInstance(), idCard, phone, code, SettingPasswordActivity.FROM_REGISTER);
            }
        });
    }

    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the highlights of both forms on every edit, including the hidden form,
            // then the button state for the current mode only.
            String phoneLogin = etPhoneLogin.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            llPhoneLogin.setSelected(!TextUtils.isEmpty(phoneLogin));
            llPassword.setSelected(!TextUtils.isEmpty(password));

            String idReg = etRegIdCard.getText().toString().trim();
            String phoneReg = etPhoneRegister.getText().toString().trim();
            String codeReg = etRegCode.getText().toString().trim();

            llRegIdCard.setSelected(!TextUtils.isEmpty(idReg));
            llPhoneRegister.setSelected(!TextUtils.isEmpty(phoneReg));
            llRegCode.setSelected(!TextUtils.isEmpty(codeReg));
            updateSubmitEnabled();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and shows an exit confirmation instead of leaving.
        // Repeat events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ToastUtils.showExitConfirm(getActivityInstance());
            return true;
        }
        return super.onKeyDown(keyCode, event);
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

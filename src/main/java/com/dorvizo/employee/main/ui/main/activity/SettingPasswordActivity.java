/*
 * Lets a user pick a six-digit password as the last step of either registration or password
 * recovery, using the ID card number, phone number and verification code passed in through start.
 * initData reads those values and the source type from the intent extras and builds one shared
 * success and error callback. The text listener fills in the password and controls whether the
 * submit button is enabled. submitPassword validates everything, then sends the same four fields
 * to either the registration or the reset endpoint, chosen by the source type. Success on either
 * endpoint saves the phone number and opens the login screen.
 */
package com.dorvizo.employee.main.ui.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IntDef;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.SeparatedEditText;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi2;

/**
 * 设置新密码页面
 */
public class SettingPasswordActivity extends BaseActivity {

    /**
     * Source tags carried in the "from" extra; FROM_FORGET is 1, one past FROM_REGISTER's 0.
     */
    public static final int FROM_REGISTER = 0;
    public static final int FROM_FORGET = FROM_REGISTER + 1;

    /**
     * Limits annotated ints to the two source tags, so lint flags any other value passed to start
     * or stored in sourceType.
     */
    @IntDef({FROM_REGISTER, FROM_FORGET})
    @interface FromSourceType {

    }

    private String identityCard = "";
    private String mobile = "";
    private String verifyCode = "";
    private String password = "";
    /**
     * Defaults to registration, so an intent without a "from" extra submits to the registration
     * endpoint.
     */
    @FromSourceType
    private int sourceType = FROM_REGISTER;

    private SeparatedEditText passwordInput;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_password;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected void initViews() {
        passwordInput = (SeparatedEditText) findViewById(R.id.et_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // Each field keeps its empty default when its key is missing, and submitPassword then
        // refuses it with a prompt.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("idcard")) {
                identityCard = bundle.getString("idcard");
            }

            if (bundle.containsKey("mobile")) {
                mobile = bundle.getString("mobile");
            }

            if (bundle.containsKey("yzm")) {
                verifyCode = bundle.getString("yzm");
            }

            if (bundle.containsKey("from")) {
                sourceType = bundle.getInt("from", FROM_REGISTER);
            }
        }

        // A single callback serves both endpoints, so the success message, the saved phone number
        // and the login redirect are the same for registration and reset.
        callback = new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast(getActivityInstance(), "密码设置完成，请登录");
                PrefsUtils.getInstance(getActivityInstance()).savePhone(mobile);
                SessionHelper.startLoginActivity(getActivityInstance(), true);
            }
        };
    }

    private ApiCallback<String> callback;

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        // Starts disabled until the password box reports a full entry.
        submitButton.setEnabled(false);
        passwordInput.setTextChangedListener(new SeparatedEditText.TextChangeListener() {
            @Override
            public void onInputIncomplete(CharSequence input) {
                // 输入不完整时重置按钮状态
                if (TextUtils.isEmpty(input)) {
                    password = "";
                } else {
                    password = String.valueOf(input);
                }

                // Dropping below a full entry disables submit again, while the partial text is
                // still kept in password.
                submitButton.setEnabled(false);
            }

            @Override
            public void onInputComplete(CharSequence input) {
                // 输入完整时使按钮可点击
                if (TextUtils.isEmpty(input)) {
                    password = "";
                } else {
                    password = String.valueOf(input);
                }

                submitButton.setEnabled(true);
                ToastUtils.hideKeyboard(getActivityInstance());
            }
        });
    }

    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submitPassword();
        }
    }

    private void submitPassword() {
        // The checks run in the order ID card, phone, code, password and stop at the first
        // failure, so only one prompt shows at a time.
        if (TextUtils.isEmpty(identityCard)) {
            ToastUtils.showToast(getActivityInstance(), "身份证号错误");
            return;
        }

        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(getActivityInstance(), "手机号错误");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(getActivityInstance(), "验证码错误");
            return;
        }

        // For example, "12345" has length 5 and is refused here with the six-digit prompt.
        if (TextUtils.isEmpty(password) || password.length() != 6) {
            ToastUtils.showToast(getActivityInstance(), "请设置6位数字密码");
            return;
        }

        // Only the two declared source values lead to a request; any other value passes validation
        // and sends nothing.
        switch (sourceType) {
            case FROM_REGISTER:
                submitRegister();
                break;
            case FROM_FORGET:
                submitResetPassword();
                break;
        }

    }

    /**
     * Uses the same four keys as the reset request; only the endpoint differs between the two.
     */
    private void submitRegister() {
        Map<String, Object> params = new HashMap<>();
        params.put("identityCard", identityCard);
        params.put("mobile", mobile);
        params.put("yzm", verifyCode);
        params.put("password", password);

        StaffApi2.getInstance().registerEnd(getActivityInstance(), params, callback);
    }

    private void submitResetPassword() {
        Map<String, Object> params = new HashMap<>();
        params.put("identityCard", identityCard);
        params.put("mobile", mobile);
        params.put("yzm", verifyCode);
        params.put("password", password);

        StaffApi2.getInstance().resetPassword(getActivityInstance(), params, callback);
    }

    /**
     * Packs the arguments under the keys initData reads back, so the keys here and there must stay
     * the same.
     */
    public static void start(Context context, String idcard, String mobile, String yzm,
                             @FromSourceType int source) {
        Bundle bundle = new Bundle();
        bundle.putString("idcard", idcard);
        bundle.putString("mobile", mobile);
        bundle.putString("yzm", yzm);
        bundle.putInt("from", source);
        NavigationUtils.startActivity(context, SettingPasswordActivity.class, bundle);
    }
}

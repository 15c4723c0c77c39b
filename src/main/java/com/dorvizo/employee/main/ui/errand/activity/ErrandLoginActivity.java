/*
 * Login screen that checks a user name and password through AccountApi.checkLoginByPwd. The login
 * button is enabled only while both trimmed fields are non-empty, and a shared watcher also marks
 * each field's row as selected once it holds text. On success the current session is cleared
 * through SessionHelper, the returned token is stored in PrefsUtils and the screen closes; on
 * failure an error toast is shown and the form stays.
 */
package com.dorvizo.employee.main.ui.errand.activity;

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
import com.dorvizo.employee.main.modle.bean.errand.ErrandTokenBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.EncryptUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.SessionHelper;
import unnamed.SimpleCodeMessageCallback;

/**
 * 跑腿接单系统登录界面
 */
public class ErrandLoginActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView titleText;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_errand_login;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        titleText = findViewById(R.id.tv_title_login);
        accountLayout = findViewById(R.id.ll_acount);
        passwordLayout = findViewById(R.id.ll_password);
        accountEdit = findViewById(R.id.et_acount);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
    }

    @Override
    protected void initData() {
        // Builds the title as one styled span: the large yellow heading at 17sp, a 5dp gap
        // converted to pixels, then a 12sp note in black_28.
        SpanUtils.with(titleText)
                .append("登录")
                .setForegroundColor(getResources().getColor(R.color.yellow))
                .setFontSize(17, true)
                .appendSpace(DisplayUtils.dpToPx(5.0F))
                .append("*该账号密码同平板接单系统")
                .setForegroundColor(getResources().getColor(R.color.black_28))
                .setFontSize(12, true)
                .create();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        LoginTextWatcher loginTextWatcher = new LoginTextWatcher();
        accountEdit.addTextChangedListener(loginTextWatcher);
        passwordEdit.addTextChangedListener(loginTextWatcher);
        // Called once after the watchers are attached so the button starts disabled for empty
        // fields rather than relying on the layout.
        updateLoginButtonState();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.btn_login:
                login();
                break;
        }
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // These checks repeat the button's rule, so a click that arrives while a field is empty
        // still stops here with a toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(getActivityInstance(), "请输入账号");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getActivityInstance(), "请输入密码");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userName", account);
        // Only the password goes through EncryptUtils.encrypt; the user name is sent as typed
        // after trimming.
        params.put("password", EncryptUtils.encrypt(password));
        AccountApi.getInstance().checkLoginByPwd(getActivityInstance(), params, new SimpleCodeMessageCallback<ErrandTokenBean>() {
            @Override
            public void onSuccess(ErrandTokenBean data) {
                // A success response without a body is treated as a parse error and changes no
                // stored state.
                if (data == null) {
                    ToastUtils.showToast(getActivityInstance(), "数据解析错误");
                    return;
                }
                // logout runs before setLoginToken, so the errand token is written last.
                SessionHelper.logout(getActivityInstance());

                // The new token replaces the stored login token through PrefsUtils; onError never
                // reaches this code, so a failed login leaves the current session in place.
                PrefsUtils.getInstance(getActivityInstance()).setLoginToken(data.getToken());

                // Leaves the screen through BaseActivity's back handling once the token is saved.
                onBackPressed();
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }
        });
    }

    /**
     * Same emptiness rule as login(): text made only of spaces counts as empty.
     */
    private void updateLoginButtonState() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        loginButton.setEnabled(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password));
    }

    private class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String account = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            // Row selection marks each field separately, while the button needs both.
            accountLayout.setSelected(!TextUtils.isEmpty(account));
            passwordLayout.setSelected(!TextUtils.isEmpty(password));

            updateLoginButtonState();
        }
    }

    /**
     * Transparent status bar colour, picked up by BaseActivity.setupImmersionBar during onCreate.
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }
}

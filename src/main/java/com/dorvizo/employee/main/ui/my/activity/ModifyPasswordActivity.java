/*
 * Lets the user change their password: three fields share a watcher that enables the confirm
 * button only while all of them are non-blank, the button opens a confirmation dialog, and
 * confirming validates the input and sends the old and new password through StaffApi2. initViews
 * must run before initListeners, because the listeners and the first updateConfirmButton call use
 * the bound views. On success the cached user data is cleared and the login screen is started; on
 * failure an error toast is shown and the form keeps its contents.
 */
package com.dorvizo.employee.main.ui.my.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.SimpleApiCallback;
import unnamed.SessionHelper;
import unnamed.StaffApi2;

public class ModifyPasswordActivity extends BaseActivity {
    private ImageButton backButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        oldPasswordInput = findViewById(R.id.et_old_pwd);
        newPasswordInput = findViewById(R.id.et_new_pwd);
        confirmPasswordInput = findViewById(R.id.et_confirm_pwd);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // One watcher instance serves all three fields, since it re-evaluates the whole form and
        // never looks at which field changed.
        PasswordInputWatcher watcher = new PasswordInputWatcher();
        oldPasswordInput.addTextChangedListener(watcher);
        newPasswordInput.addTextChangedListener(watcher);
        confirmPasswordInput.addTextChangedListener(watcher);
        // Sets the button state from the fields' starting contents, so it is disabled when they
        // are empty even before any text change fires the watcher.
        updateConfirmButton();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                showConfirmDialog();
                break;
        }
    }

    /**
     * The dialog is built anew on every click, and only its positive button goes on to submit.
     */
    private void showConfirmDialog() {
        new IphoneDialogBuilder(getActivityInstance())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要修改密码吗？")
                .setPositiveText("确定", (dialog, which) -> onConfirmChange(dialog, which))
                .setNegativeText("取消", (dialog, which) -> onCancelChange(dialog, which))
                .getDialog().show();
    }

    private void onConfirmChange(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitPasswordChange();
    }

    private static void onCancelChange(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Checks old, new and confirmation in that order and stops at the first problem with a toast,
     * then requires new and confirmation to match; e.g. new "abc1" and confirmation "abc2" pass
     * the empty checks but stop at the mismatch toast. All values are trimmed, so "  " counts as
     * empty and surrounding spaces are never sent.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showToast(getActivityInstance(), getResources().getString(R.string.hint_text_old_pwd));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(getActivityInstance(), getResources().getString(R.string.hint_text_new_pwd));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(getActivityInstance(), getResources().getString(R.string.hint_text_confirm_pwd));
            return;
        }
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            ToastUtils.showToast(getActivityInstance(), "新密码和确认密码不一致");
            return;
        }
        // The server receives the old password under "oldPassword" and the new one under
        // "password"; the confirmation value is only compared locally.
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("password", newPassword);
        StaffApi2.getInstance().modifyPassword(getActivityInstance(), params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Clears the cached user data first, then opens the login screen.
                SessionHelper.clearUserCache(getActivityInstance());
                SessionHelper.startLoginActivity(getActivityInstance(), true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMessage);
            }
        });
    }

    /**
     * Enables the button only when all three trimmed fields are non-empty; it does not compare new
     * and confirmation, which is left to submitPasswordChange.
     */
    private void updateConfirmButton() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        confirmButton.setEnabled(!TextUtils.isEmpty(oldPassword)
                && !TextUtils.isEmpty(newPassword)
                && !TextUtils.isEmpty(confirmPassword));
    }

    @Override
    protected boolean shouldHideKeyboardOnTouchOutside() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by TextWatcher and
     * stay empty.
     */
    private class PasswordInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    }
}

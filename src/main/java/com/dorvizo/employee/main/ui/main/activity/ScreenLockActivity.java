/*
 * Shows a full-screen lock that slides up from the bottom and lets the user back in only after the
 * server accepts a six-digit password. The password box's text listener keeps the password field
 * in step with what is typed, and it enables the submit button only once the entry is complete. A
 * click then checks the length and sends an unlock request. On success the account is marked
 * unlocked and the screen slides out downwards. Pressing back instead asks whether to leave and,
 * if confirmed, finishes every activity on the stack.
 */
package com.dorvizo.employee.main.ui.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.service.AccountService;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.SeparatedEditText;

import java.util.HashMap;
import java.util.Map;

import unnamed.SimpleApiCallback;
import unnamed.StaffApi2;

/**
 * 屏幕锁界面(底部进入/底部退出)
 */
public class ScreenLockActivity extends BaseActivity {

    private String identityCard = "";
    private String mobile = "";
    private String verifyCode = "";
    private SeparatedEditText passwordInput;
    private Button submitButton;
    /**
     * Last text reported by the password box, reset to empty when the box is cleared; it is the
     * only value put into the unlock request.
     */
    private String password = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_lock;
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

    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        // Disabled at start so nothing can be submitted before the box reports a complete entry.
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

                // Any edit that leaves the box short of full disables submit again, even though
                // the partial text is still stored in password.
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
        // The length is checked again here because the button state is the only other guard; for
        // example, a five-digit entry is stopped with a prompt rather than sent.
        if (TextUtils.isEmpty(password) || password.length() != 6) {
            ToastUtils.showToast(getActivityInstance(), "请输入6位数字密码");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("password", password);

        StaffApi2.getInstance().unlock(getActivityInstance(), params,
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showErrorToast(getActivityInstance(), code, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Only a successful server reply reaches this point; an error leaves the
                        // user on the lock screen with the error toast shown.
                        AccountService.markUnlocked(getActivityInstance());
                        exitLockScreen();
                    }
                });
    }

    /**
     * 退出屏幕锁
     */
    private void exitLockScreen() {
        ActivityCompat.finishAfterTransition(getActivityInstance());
        // No enter animation plus the bottom exit animation makes the screen slide down, mirroring
        // the upward entry set in start.
        overridePendingTransition(0, R.anim.anim_exit_bottom);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenLockActivity.class);
        context.startActivity(intent);
        // The enter animation can only be overridden on an Activity; any other context opens the
        // screen with the default transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_enter_bottom, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero reacts only to the first press, so holding back does not open
        // several dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            new IphoneDialogBuilder(getActivityInstance())
                    .setTitle("退出")
                    .setMessage("您确定要退出吗？")
                    .setPositiveButton("确定", ScreenLockActivity::onExitConfirmed)
                    .setNegativeButton("取消", ScreenLockActivity::onExitCancelled)
                    .create().show();
        }
        // Returns false for every key, back included, so the event is reported as not consumed.
        return false;
    }

    private static void onExitConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Confirming closes every activity the stack holds, not just this one, so the user cannot
        // drop back into the app behind the lock.
        ActivityStack.getInstance().finishAllActivitiesQuietly();
    }

    private static void onExitCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

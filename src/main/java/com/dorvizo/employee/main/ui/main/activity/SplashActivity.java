/*
 * Acts as the launch screen. On a first launch it shows an agreement dialog that cannot be
 * dismissed without a choice; otherwise it goes straight to requesting an open token. Agreeing
 * also requests the token, and refusing closes every activity. When the token request completes,
 * the screen goes to main if this is no longer a first launch and a user token exists. Otherwise
 * it goes to login, which is also where the first-launch flag is cleared.
 */
package com.dorvizo.employee.main.ui.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.home.activity.WebActivity;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.zhouyou.http.exception.ApiException;

import unnamed.OpenApi;
import unnamed.RequestSubscriber;
import unnamed.SessionHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Built once and reused, so repeated calls to showPrivacyDialog never create a second dialog.
     */
    private IphoneAlertDialog agreementDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void setupImmersionBar() {
        // Full screen with the bars hidden and no system-window fitting, so the splash layout
        // draws where the status and navigation bars would be.
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fitsSystemWindows(false)
                .addTag(logTag)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPrivacyAgreement();
    }

    private void checkPrivacyAgreement() {
        PrefsUtils prefs = PrefsUtils.getInstance(getActivityInstance());
        // The first-launch flag stays set until goToLogin clears it, so the dialog appears on
        // every start until the login screen has been reached once.
        if (prefs.isFirstLaunch()) {
            showPrivacyDialog();
        } else {
            fetchStartupConfig();
        }
    }

    private void showPrivacyDialog() {
        if (agreementDialog == null) {
            // Builds the message as one styled text: plain dark segments, plus the two document
            // titles as blue clickable spans that open the matching web pages, all at size 14.
            SpannableStringBuilder builder = new SpanUtils()
                    .append(getResources().getString(R.string.policy_start))
                    .setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(14, true)
                    .append(getResources().getString(R.string.service_agreement))
                    .setClickSpan(getResources().getColor(R.color.blue), false, view -> openServiceAgreement(view)).setFontSize(14, true)
                    .append("和").setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(14, true)
                    .append(getResources().getString(R.string.privacy_policy))
                    .setClickSpan(getResources().getColor(R.color.blue), false, view -> openPrivacyPolicy(view)).setFontSize(14, true)
                    .append(getResources().getString(R.string.policy_end))
                    .setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(14, true).create();

            agreementDialog = new IphoneDialogBuilder(getActivityInstance())
                    .setTitleText(getResources().getString(R.string.service_agreement_and_privacy_policy))
                    .setMessageText(builder).setMessageGravity(Gravity.START)
                    .setPositiveText("同意", this::onAgreeClicked)
                    .setNegativeText("暂不使用", SplashActivity::onRefuseClicked)
                    .getDialog();
            // Neither back nor a tap outside dismisses it, so the user must pick one of the two
            // buttons.
            agreementDialog.setCancelable(false);
            agreementDialog.setCanceledOnTouchOutside(false);
        }

        // Avoids calling show again if this runs while the dialog is already on screen.
        if (!agreementDialog.isShowing()) {
            agreementDialog.show();
        }
    }

    private void openServiceAgreement(View view) {
        WebActivity.start(getActivityInstance(), WebActivity.TYPE_USER_AGREEMENT, -1);
    }

    private void openPrivacyPolicy(View view) {
        WebActivity.start(getActivityInstance(), WebActivity.TYPE_PRIVACY_POLICY, -1);
    }

    private void onAgreeClicked(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // Agreeing does not clear the first-launch flag here; that happens in goToLogin, which
        // onCompleted always picks while the flag is still set.
        fetchStartupConfig();
    }

    private static void onRefuseClicked(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // Refusing closes every activity on the stack, not just the splash screen.
        ActivityStack.getInstance().finishAllActivitiesQuietly();
    }

    private void fetchStartupConfig() {
        OpenApi.getInstance().getOpenToken(false, new RequestSubscriber<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // For example, a returning user with a saved user token goes to main, while a
                // first launch, or a returning user without one, goes to login.
                if (!PrefsUtils.getInstance(getActivityInstance()).isFirstLaunch() &&
                        SessionHelper.hasUserToken(getActivityInstance())) {
                    goToMain();
                } else {
                    goToLogin();
                }
            }
        });
    }

    private void goToLogin() {
        // Clearing the flag here is what stops the agreement dialog from showing on later
        // launches.
        PrefsUtils.getInstance(getActivityInstance()).setFirstLaunch(false);
        startActivity(new Intent(getActivityInstance(), LoginActivity.class));
        // Plays tran_in for login with no exit animation for the splash, which then finishes so
        // back does not return to it.
        overridePendingTransition(R.anim.tran_in, 0);
        finish();
    }

    private void goToMain() {
        NavigationUtils.startActivity(getActivityInstance(), MainActivity.class, true);
    }

    @Override
    protected void onSingleClick(View v) {

    }
}

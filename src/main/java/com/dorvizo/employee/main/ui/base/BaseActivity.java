/*
 * Common base for the app's activities, running a fixed startup order in onCreate: set the layout,
 * push onto the activity stack, style the system bars, optionally join EventBus, then initViews,
 * initData and initListeners. Subclasses tune behaviour through overridable hooks such as
 * getEventBusMode, the bar colours and the finish animation. Clicks are filtered for fast repeats
 * before onSingleClick, every touch refreshes the account's last action time, and back presses go
 * first to the fragment set through setSelectedFragment.
 */
package com.dorvizo.employee.main.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bugtags.library.Bugtags;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.employee.R;
import com.dorvizo.employee.service.AccountService;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.ButtonUtils;
import com.dorvizo.employee.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.SessionHelper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, BackHandledInterface {

    /**
     * Simple class name of the concrete subclass; also the tag attached to this activity's
     * ImmersionBar setup.
     */
    protected String logTag = getClass().getSimpleName();
    protected Dialog loadingDialog;
    /**
     * Set by fragments via setSelectedFragment; onBackPressed asks it first and falls back to its
     * own handling only when it is null or declines.
     */
    protected BaseFragment selectedFragment;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layout id skips setContentView and leaves the content unset before initViews
        // runs.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        ActivityStack.getInstance().pushActivity(this);
        setupImmersionBar();
        // ON_CREATE mode registers here and unregisters in onDestroy; the isRegistered check
        // avoids a second registration, which EventBus rejects with an exception.
        if (getEventBusMode() == RegisterConstants.ON_CREATE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initData();
        initListeners();
    }

    protected abstract void onSingleClick(View view);

    @Override
    public void onClick(View v) {
        // Clicks that ButtonUtils reports as fast repeats for the same view id are dropped, so
        // onSingleClick sees only the first of them.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {//防止快速连续点击
            return;
        }
        onSingleClick(v);
    }

    protected boolean shouldFitSystemWindows() {
        return true;
    }

    @ColorRes
    protected int getStatusBarColor() {
        return R.color.status_bar_color;
    }

    @ColorRes
    protected int getNavigationBarColor() {
        return R.color.white;
    }

    protected void setupImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(getStatusBarColor())
                .navigationBarColor(getNavigationBarColor())
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .autoDarkModeEnable(true)
                .fitsSystemWindows(shouldFitSystemWindows())
                .addTag(logTag)
                .init();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and dropped before the activity is torn down.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        super.onDestroy();
        // Removes the entry pushed in onCreate.
        ActivityStack.getInstance().popActivity(this);

        // Undoes only the ON_CREATE registration; ON_RESUME mode is undone in onPause instead.
        if (getEventBusMode() == RegisterConstants.ON_CREATE && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts as a per-resume hook for subclasses, invoked only while SessionHelper reports a
        // user token.
        if (SessionHelper.hasUserToken(getActivityInstance())) {
            shouldRefreshOnResume();
        }
        // ON_RESUME mode keeps the subscription only between onResume and onPause, while the
        // activity is in the foreground.
        if (getEventBusMode() == RegisterConstants.ON_RESUME && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getEventBusMode() == RegisterConstants.ON_RESUME && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event, not only taps, updates the last action time before any other
        // handling.
        Bugtags.onDispatchTouchEvent(this, event);
        //更新操作时间
        AccountService.updateLastActionTime(System.currentTimeMillis());
        //隐藏键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The && chain runs left to right, so hideKeyboard has already run when
            // shouldHideKeyboardOnTouchOutside is consulted; an override returning false lets the
            // touch pass through but does not keep the keyboard open.
            if (ToastUtils.shouldHideKeyboard(v, event) &&
                    ToastUtils.hideKeyboard(this, v) &&
                    shouldHideKeyboardOnTouchOutside()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    protected boolean shouldHideKeyboardOnTouchOutside() {
        return true;
    }

    @Override
    public void onBackPressed() {
        //处理fragment 返回键
        if (selectedFragment == null || !selectedFragment.handleBackPressed()) {
            // With zero or one back stack entries the activity finishes, using finish_in and
            // finish_out unless useFinishAnimation is overridden to false; with two or more, only
            // the top fragment transaction is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                ActivityCompat.finishAfterTransition(this);
                if (useFinishAnimation()) {
                    overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    protected boolean useFinishAnimation() {
        return true;
    }

    /**
     * Defaults to NONE, so no EventBus registration happens unless a subclass returns ON_CREATE or
     * ON_RESUME.
     */
    @RegisterMode
    protected int getEventBusMode() {
        return RegisterConstants.NONE;
    }

    protected Activity getActivityInstance() {
        return BaseActivity.this;
    }

    protected boolean shouldRefreshOnResume() {
        return true;
    }

    /**
     * 传递表示fragment
     *
     * @param selectedFragment fragment实例
     */
    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }


}

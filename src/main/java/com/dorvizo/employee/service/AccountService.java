/*
 * Keeps the deadline as one delayed main-thread callback: each report removes the pending check
 * and posts a fresh one LOCK_IDLE_TIME ahead, so it fires only after a full quiet period. All
 * state is static, and onIdle does not post again, so after it runs nothing is scheduled until the
 * next updateLastActionTime.
 */
package com.dorvizo.employee.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvizo.employee.main.ui.main.activity.ScreenLockActivity;
import com.dorvizo.employee.utils.ActivityStack;

import unnamed.SessionHelper;

/**
 * The inactivity lock (AppConfig.screenLockServiceName). BaseActivity reports every touch through
 * updateLastActionTime; when no touch came for LOCK_IDLE_TIME while a user is logged in, the lock
 * dialog is shown on the top activity. Unlocking (markUnlocked) starts the wait again.
 */
public class AccountService {

    /** Time without any touch after which the password must be verified again. */
    public static final long LOCK_IDLE_TIME = 5 * 60 * 1000L;

    /**
     * Only stored and returned here; the timer itself relies on the handler delay.
     */
    private static long lastActionTime;
    /**
     * Created lazily on the main looper, so onIdle runs on the main thread where the lock dialog
     * is opened.
     */
    private static Handler handler;
    /**
     * One shared Runnable instance, so removeCallbacks can find and cancel the pending check.
     */
    private static final Runnable lockCheck = AccountService::onIdle;

    /**
     * Starts the wait; called once when the application starts.
     */
    public static void start(Context context) {
        updateLastActionTime(System.currentTimeMillis());
    }

    public static long getLastActionTime() {
        return lastActionTime;
    }

    public static void updateLastActionTime(long time) {
        lastActionTime = time;
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(lockCheck);
        // Example: touches at 0 s and 120 s leave a single check due at 420 s.
        handler.postDelayed(lockCheck, LOCK_IDLE_TIME);
    }

    public static void markUnlocked(Context context) {
        updateLastActionTime(System.currentTimeMillis());
    }

    private static void onIdle() {
        Activity top;
        try {
            top = ActivityStack.getInstance().getTopActivity();
        } catch (Exception e) {
            // no activity open
            return;
        }
        // Nothing is shown over the lock screen itself or when no user token is held.
        if (top instanceof ScreenLockActivity || !SessionHelper.hasUserToken(top)) {
            return;
        }
        SessionHelper.showLockScreenDialog(top);
    }
}

/*
 * Drives the inactivity lock under Robolectric against the local API server, which is restarted
 * and reset before every test. The first test logs in, builds MainActivity from the intent the
 * login started, and makes it the top task. It then moves the main looper's clock forward to show
 * that a touch restarts the idle wait, that the lock dialog appears once the wait runs out, and
 * that the lock screen accepts only the login password. The second test opens the lock screen on
 * its own and checks that back asks before quitting.
 */
package com.dorvizo.employee;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorvizo.employee.main.ui.main.activity.MainActivity;
import com.dorvizo.employee.main.ui.main.activity.ScreenLockActivity;
import com.dorvizo.employee.service.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import apiserver.ApiServer;

import static com.dorvizo.employee.CoreScreens.logIn;
import static com.dorvizo.employee.CoreScreens.nextStarted;
import static com.dorvizo.employee.CoreScreens.screen;
import static com.dorvizo.employee.CoreScreens.shownDialog;
import static com.dorvizo.employee.CoreScreens.tap;
import static com.dorvizo.employee.CoreScreens.text;
import static com.dorvizo.employee.CoreScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, job 4: the inactivity lock. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    /**
     * Kept so the first test can read the request paths the server recorded.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
    }

    @Test
    public void idleTimeLocksTheTopScreenAndTheLoginPasswordUnlocks() {
        logIn("13800138001", "123456");
        // logIn must run first: the MainActivity is built from the intent that the login started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The ActivityManager shadow reports one task with main on top, so any code that asks
        // which screen is in front sees MainActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // a touch starts the wait again
        long wait = AccountService.LOCK_IDLE_TIME;
        // With W = LOCK_IDLE_TIME, the touch comes at W-60s and the check at W-60s after it. No
        // dialog is expected, because the touch restarted the wait; if W is at least 120s, an
        // unrestarted wait would already have run out. One more 60s reaches exactly W after the
        // touch, and the dialog is then expected.
        idle(wait - 60_000);
        long now = SystemClock.uptimeMillis();
        // The down event goes through dispatchTouchEvent at the current uptime, so the activity's
        // own touch handling sees it.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(wait - 60_000);
        assertFalse(isLockDialog(shownDialog()));
        idle(60_000);
        Dialog lock = shownDialog();
        assertTrue(isLockDialog(lock));

        // Yes on the lock dialog must start ScreenLockActivity, checked through the next started
        // intent.
        tap(lock.findViewById(R.id.dialog_yes));
        Intent intent = nextStarted();
        assertEquals("ScreenLockActivity", screen(intent));
        ScreenLockActivity screen = Robolectric.buildActivity(ScreenLockActivity.class, intent).setup().get();
        // A wrong password first must toast and leave the screen open; only the login password
        // finishes it.
        type(screen, R.id.et_password, "000000");
        tap(screen.findViewById(R.id.btn_submit));
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_password, "123456");
        tap(screen.findViewById(R.id.btn_submit));
        TestSupport.waitFor(screen::isFinishing);
        // Unlocking must also reach the server's Unlock route, not only close the screen.
        assertTrue(server.requests().contains("api/v1/Staff/Unlock"));
    }

    @Test
    public void backOnTheLockScreenOffersToQuit() {
        // Built with no intent: the back behaviour does not depend on how the lock screen was
        // opened.
        ScreenLockActivity screen = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = shownDialog();
        assertNotNull(quit);
        assertEquals("您确定要退出吗？", text(quit, R.id.dialog_message));
        tap(quit.findViewById(R.id.dialog_yes));
        assertTrue(screen.isFinishing());
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within millis of the shadowed clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The condition is true at once, so this only passes control through TestSupport.waitFor
        // once.
        TestSupport.waitFor(() -> true);
    }

    /**
     * shownDialog may give null when nothing is showing; the null check makes that count as "not
     * the lock dialog".
     */
    private static boolean isLockDialog(Dialog dialog) {
        return dialog != null && "因您长时间未操作，请验证登录密码！".equals(text(dialog, R.id.dialog_message));
    }
}

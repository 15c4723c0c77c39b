/*
 * Keeps a process-wide stack of Activity references that screens push and pop themselves. It
 * finishes them singly, by class, all together or all but one, each with the fade pair
 * alpha_in/alpha_out. The stack field is static and created lazily, and every instance method
 * reads it through the single instance from getInstance. Separately, it can send the user to the
 * launcher and ask the system whether a given class is the top activity of the running task.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.dorvizo.employee.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 页面堆栈管理
 */

public class ActivityStack {

    /**
     * Shared by all callers and holds Activities strongly until they are removed; add does no
     * duplicate check, so the same activity can appear twice.
     */
    private static Stack<Activity> activityStack;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static ActivityStack instance = null;

    private ActivityStack() {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 加入activity栈
     */
    public void pushActivity(Activity activity) {
        // Lazy creation is repeated here so a push works even if the static stack was never
        // created.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 从activity栈移除
     */
    public void popActivity(Activity activity) {
        if (activityStack == null) {
            return;
        }
        // Removes only the first matching entry, so an activity pushed twice leaves one copy
        // behind.
        activityStack.remove(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity getTopActivity() {
        // Throws NoSuchElementException when the stack is empty, so at least one activity must
        // have been pushed.
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishTopActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removal comes first so the stack no longer lists the activity while it is finishing.
            activityStack.remove(activity);
            ActivityCompat.finishAfterTransition(activity);
            // Must follow the finish call so the fade pair replaces the default exit animation.
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivityByClass(Class<?> cls) {
        // 遍历副本，finishActivity会从栈中移除元素
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Matches the exact class only, so a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Size is read once and entries are accessed by index; nothing is removed during the loop,
        // and clear afterwards drops every reference at once.
        final int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                ActivityCompat.finishAfterTransition(activityStack.get(i));
                activityStack.get(i).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }
        activityStack.clear();
    }

    /**
     * 结束除指定Activity以外的Activities
     */
    public void finishOtherActivities(Activity clsActivity) {
        // Entries stay in the stack here; only activities other than clsActivity, compared by
        // reference, are finished.
        for (Activity activity : activityStack) {
            if (null != activity && activity != clsActivity) {
                ActivityCompat.finishAfterTransition(activity);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }
    }

    public void finishAllActivitiesQuietly() {
        try {
            // Any exception from finishing is swallowed, and if it is thrown mid-loop the stack is
            // left uncleared.
            finishAllActivities();
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * 回到桌面
     */

    public void goToHome(Context context) {
        try {
            // ACTION_MAIN with CATEGORY_HOME opens the launcher while the app's activities keep
            // running in the background; failures are printed, not thrown.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断指定的Activity是否处于栈顶
     */
    public boolean isActivityOnTop(Activity activity) {
        // The activity serves as the Context, and its fully qualified class name is the name to
        // compare.
        return isTaskTopActivity(activity, activity.getClass().getName());
    }

    /**
     * 判断指定类名的Activity是否处于栈顶
     */
    public boolean isTaskTopActivity(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = null;
        if (manager != null) {
            // Asks for only the most recent task; on newer platforms this list is limited to the
            // caller's own tasks.
            taskInfoList = manager.getRunningTasks(1);
        }
        // True only when a task came back and its top activity's full class name equals
        // activityName exactly, so a simple name such as "MainActivity" never matches.
        return taskInfoList != null && taskInfoList.size() > 0 && activityName.equals(taskInfoList.get(0).topActivity.getClassName());
    }

}

/*
 * Gathers small UI helpers: toasts and server-error toasts, input-shape checks by regex, a
 * double-Back exit guard, soft-keyboard hiding and a loading dialog built in code. The exit guard
 * keeps one static timestamp shared by every activity that calls it. createLoadingDialog and
 * updateLoadingMessage work as a pair: the first stores its message TextView as the tag of the
 * dialog window's decor view, and the second looks for it there. A dialog built any other way is
 * left untouched.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Toasts, input checks, the soft keyboard and the loading dialog.
 */
public class ToastUtils {

    /**
     * Eleven digits that start with 1 and whose second digit is 3 to 9. Spaces, a leading + or a
     * country prefix make it fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Either 15 digits, or 17 digits followed by a digit or X/x; only the shape is checked.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{15}$|^\\d{17}[0-9Xx]$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** Two Back presses within this time leave the app. */
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Time of the last Back press that showed the toast; 0 means no press is pending.
     */
    private static long lastBackTime;

    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        // The application context is used when there is one, so the toast does not hold on to an
        // activity that may be finishing.
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                message, Toast.LENGTH_SHORT).show();
    }

    /** Error of a staff/canteen call (int code): the server message, or the code when it is empty. */
    public static void showErrorToast(Context context, int code, String message) {
        // A null or empty message falls back to the fixed prefix with the code in parentheses; for
        // example, code 500 gives that prefix followed by (500).
        showToast(context, TextUtils.isEmpty(message) ? "请求失败(" + code + ")" : message);
    }

    /** Error of a store call (String code, e.g. resultNo). */
    public static void showErrorToast(Context context, String code, String message) {
        showToast(context, TextUtils.isEmpty(message) ? "请求失败(" + code + ")" : message);
    }

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isValidIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    /** A verification code: 4 to 6 digits. */
    public static boolean isValidCode(String code) {
        return code != null && CODE.matcher(code).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** First Back press: "再按一次退出程序"; a second one within 2 s closes every activity. */
    public static void showExitConfirm(Activity activity) {
        long now = System.currentTimeMillis();
        // Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms show the toast
        // again and restart the window from 2500 ms.
        if (now - lastBackTime < EXIT_INTERVAL) {
            // Reset so that a later press starts a new pair instead of exiting at once.
            lastBackTime = 0;
            ActivityStack.getInstance().finishAllActivities();
        } else {
            lastBackTime = now;
            showToast(activity, "再按一次退出程序");
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still carries the window token the input method
            // needs.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    /** Returns true when the keyboard was showing and has been hidden. */
    public static boolean hideKeyboard(Activity activity, View view) {
        // A view that is not attached to a window has no token, so nothing is hidden and false is
        // returned.
        if (activity == null || view == null || view.getWindowToken() == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves in place a keyboard that was shown with SHOW_FORCED; false is
        // returned in that case.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /** True when the focused view is an EditText and the touch lies outside it. */
    public static boolean shouldHideKeyboard(View view, MotionEvent event) {
        if (!(view instanceof EditText) || event == null) {
            return false;
        }
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        // The bounds are in window coordinates, so the event's getX and getY must be
        // window-relative too for the test to hold. The comparisons are strict, so a touch exactly
        // on an edge counts as outside.
        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    /**
     * A loading dialog (spinner + message, first element of messages). Not shown yet. Null when
     * the context is a finishing or destroyed activity.
     */
    public static Dialog createLoadingDialog(Context context, String[] messages) {
        // Callers must check for the null result before calling show.
        if (!ActivityUtils.isValidContext(context)) {
            return null;
        }
        String message = messages != null && messages.length > 0 ? messages[0] : null;
        int padding = DisplayUtils.dpToPx(16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtils.dpToPx(8));
        content.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        content.addView(progressBar, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32)));

        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#444444"));
        messageView.setTextSize(14);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(message);
        // Hidden when empty, so the spinner is not followed by blank padding.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        content.addView(messageView);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Outside touches do not dismiss it; the Back key still cancels it, because setCancelable
        // is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves the rounded white drawable as the only
            // visible shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This is the link that updateLoadingMessage reads back. If the window is null, the
            // link is never made and later updates do nothing.
            window.getDecorView().setTag(messageView);
        }
        return dialog;
    }

    /** Changes the message of a dialog made by createLoadingDialog. */
    public static void updateLoadingMessage(Dialog dialog, String message) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Object tag = dialog.getWindow().getDecorView().getTag();
        if (tag instanceof TextView) {
            TextView messageView = (TextView) tag;
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}

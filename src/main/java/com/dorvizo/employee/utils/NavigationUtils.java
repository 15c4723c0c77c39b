/*
 * Starts activities with optional extras, given either as String key/value arrays or as a Bundle.
 * It can start from an Activity context, or for a result from an Activity or a Fragment. Most
 * overloads funnel into a few full versions that build the Intent, start it, optionally finish the
 * caller and apply the tran_in/tran_out pair. Every full version catches any exception, such as a
 * missing activity declaration, and only prints it, so callers get no failure signal.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dorvizo.employee.R;

/**
 * 页面导航工具类
 */

public class NavigationUtils {

    /**
     * 启动指定的Activity
     */
    public static void startActivity(Context context, Class activityClass) {
        // The null third argument resolves to the Bundle overload because false is not a String
        // array; the transition is on and the caller stays open.
        startActivity(context, activityClass, null, false, true);
    }

    /**
     * 启动指定的Activity
     */
    public static void startActivity(Context context, Class activityClass, boolean doFinish) {
        // Uses the same Bundle overload with no extras; doFinish closes the caller only if it is
        // an Activity.
        startActivity(context, activityClass, null, doFinish, true);
    }

    /**
     * 启动指定的Activity
     */
    public static void startActivity(Context context, Class activityClass, boolean doFinish, boolean overridePendingTransition) {
        // null again resolves to the Bundle overload, which is the only one that honours the
        // transition flag.
        startActivity(context, activityClass, null, doFinish, overridePendingTransition);
    }

    /**
     * 启动指定的Activity，并且传递参数
     */
    public static void startActivity(Context context, Class activityClass, String[] keys, String[] values) {
        // The String-array path has no transition flag and always applies tran_in/tran_out.
        startActivity(context, activityClass, keys, values, false);
    }

    /**
     * 启动指定的Activity，并且传递参数，是否关闭当前的Activity
     */
    public static void startActivity(Context context, Class activityClass, String[] keys, String[] values, boolean doFinish) {
        try {
            Intent intent = new Intent(context, activityClass);
            // The arrays are used only when both are non-null, non-empty and equal in length;
            // otherwise the activity starts with no extras at all.
            if (keys != null && values != null && keys.length > 0 && values.length > 0 && keys.length == values.length) {
                for (int i = 0; i < values.length; i++) {
                    // Pairs with an empty key or value are skipped, so keys {"id","name"} with
                    // values {"7",""} add only id=7.
                    if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }
            context.startActivity(intent);
            // Finishing comes after startActivity, so the new screen is already launching when the
            // caller closes.
            if (doFinish && context instanceof Activity) {
                ActivityCompat.finishAfterTransition((Activity) context);
            }

            ((Activity) context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动指定的Activity
     */
    public static void startActivity(Context context, Class activityClass, Bundle extras) {
        startActivity(context, activityClass, extras, false);
    }

    /**
     * 启动指定的Activity，并且传递参数，是否关闭当前的Activity
     */
    public static void startActivity(Context context, Class activityClass, Bundle extras, boolean doFinish) {
        startActivity(context, activityClass, extras, doFinish, true);
    }

    /**
     * 启动指定的Activity，并且传递参数，是否关闭当前的Activity
     */
    public static void startActivity(Context context, Class activityClass, Bundle extras,
                                     boolean doFinish, boolean overridePendingTransition) {
        try {
            Intent intent = new Intent(context, activityClass);
            // A null Bundle simply adds no extras.
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
            if (doFinish && context instanceof Activity) {
                ActivityCompat.finishAfterTransition((Activity) context);
            }
            // overridePendingTransition belongs to Activity; with a non-Activity context the cast
            // fails here after the new activity has started, and the catch below prints the
            // exception.
            if (overridePendingTransition) {
                ((Activity) context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动指定的Activity，并返回结果
     */
    public static void startActivityForResult(Activity activity, Class activityClass, int requestCode) {
        // The null fourth argument resolves to the Bundle overload.
        startActivityForResult(activity, activityClass, requestCode, null);
    }

    /**
     * 从Fragment启动指定的Activity，并返回结果
     */
    public static void startActivityForResult(Fragment fragment, Class activityClass, int requestCode) {
        startActivityForResult(fragment, activityClass, requestCode, null);
    }

    /**
     * 启动指定的Activity,并且传递参数，并返回结果
     */
    public static void startActivityForResult(Activity activity, Class activityClass, int requestCode,
                                              String[] keys, String[] values) {
        try {
            Intent intent = new Intent(activity, activityClass);
            // Applies the same filtering rules as the startActivity array version.
            if (keys != null && values != null && keys.length > 0 && values.length > 0 && keys.length == values.length) {
                for (int i = 0; i < values.length; i++) {
                    if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }
            // The result returns to this activity's onActivityResult with requestCode.
            activity.startActivityForResult(intent, requestCode);

            // Called right after the start so the slide pair replaces the default opening
            // animation.
            activity.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动指定的Activity,并且传递参数，并返回结果
     */
    public static void startActivityForResult(Activity activity, Class activityClass, int requestCode, Bundle extras) {
        try {
            Intent intent = new Intent(activity, activityClass);
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivityForResult(intent, requestCode);

            activity.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Fragment启动指定的Activity,并且传递参数，并返回结果
     */
    public static void startActivityForResult(Fragment fragment, Class activityClass, int requestCode,
                                              String[] keys, String[] values) {
        try {
            // The fragment's host activity serves as the Intent's context.
            Intent intent = new Intent(fragment.getActivity(), activityClass);
            if (keys != null && values != null && keys.length > 0 && values.length > 0 && keys.length == values.length) {
                for (int i = 0; i < values.length; i++) {
                    if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }
            // Starting through the fragment routes the result to the fragment's own
            // onActivityResult.
            fragment.startActivityForResult(intent, requestCode);

            // Guarded because a detached fragment has no activity to animate.
            if (fragment.getActivity() != null) {
                fragment.getActivity().overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Fragment启动指定的Activity,并且传递参数，并返回结果
     */
    public static void startActivityForResult(Fragment fragment, Class activityClass, int requestCode, Bundle extras) {
        try {
            Intent intent = new Intent(fragment.getActivity(), activityClass);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // As in the array version, the result goes to the fragment's onActivityResult.
            fragment.startActivityForResult(intent, requestCode);

            if (fragment.getActivity() != null) {
                fragment.getActivity().overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

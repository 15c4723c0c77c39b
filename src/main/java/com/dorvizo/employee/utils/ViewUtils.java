/*
 * Reads status bar, action bar and display metric sizes, with fallbacks for non-Activity contexts.
 * It also renders a View into a Bitmap at a fixed size and prepares an ImageSaveTask for a
 * time-named JPEG file under DCIM/Pictures on external storage.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.employee.R;

import java.io.File;

/**
 * 关于View的公共工具类
 */
public class ViewUtils {

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (context instanceof Activity) {
            // For an Activity, the measurement is delegated to ImmersionBar.
            return ImmersionBar.getStatusBarHeight((Activity) context);
        } else {
            // getIdentifier returns 0 when the platform has no such dimen, which sends the code to
            // the app's own default.
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                return context.getResources().getDimensionPixelSize(statusBarHeightId);
            } else {
                return context.getResources().getDimensionPixelSize(R.dimen.default_status_bar_height);
            }
        }
    }

    /**
     * 获取分辨率相关参数
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills a fresh DisplayMetrics from the default display of the window service.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 获取ActionBar高度
     */
    public static int getActionBarHeight(Context context) {
        if (context instanceof Activity) {
            return ImmersionBar.getActionBarHeight((Activity) context);
        } else {
            int actionBarSize = 0;
            int[] actionBarAttr = {android.R.attr.actionBarSize};

            TypedArray typedArray = context.getTheme().obtainStyledAttributes(actionBarAttr);
            // Returns 0 when the theme does not define actionBarSize.
            actionBarSize = typedArray.getDimensionPixelSize(0, 0);
            // recycle must come after the value is read, since it returns the TypedArray for
            // reuse.
            typedArray.recycle();

            // A zero or missing theme value falls back to the app's default_action_bar_height.
            if (actionBarSize <= 0) {
                actionBarSize = context.getResources().getDimensionPixelSize(R.dimen.default_action_bar_height);
            }

            return actionBarSize;
        }
    }

    /**
     * 获取View截图
     */
    public static Bitmap captureView(View view, int bitmapWidth, int bitmapHeight) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(bitmapWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(bitmapHeight, View.MeasureSpec.EXACTLY);
        // EXACTLY forces the given size, such as 1080 by 1920, whatever the view's layout params
        // ask for.
        view.measure(widthMeasureSpec, heightMeasureSpec);
        // The view is laid out at the origin with its measured size so the drawing cache covers
        // all of it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();

        Bitmap bitmap = null;
        try {
            // Copies the cache so the bitmap survives destroyDrawingCache below; if the cache
            // cannot be built or copied, the result stays null.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
        } catch (Exception e) {
        }

        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 获取图片保存任务
     */
    public static ImageSaveTask createImageSaveTask(Context context, Bitmap bitmap, CallbackTask.Callback<File> callback) {
        // The folder is the external storage root, then DCIM, then Pictures.
        String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + Environment.DIRECTORY_PICTURES;
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            // mkdirs also creates any missing parent folders.
            fileDir.mkdirs();
        }
        // The file is named after the current time in milliseconds, so two saves in the same
        // millisecond would get the same name.
        String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(filePath, filename);

        ImageSaveTask task = new ImageSaveTask(callback, context, file);
        // saveBitmap is called before the task is returned, so the caller receives a task that has
        // already been given the bitmap.
        task.saveBitmap(bitmap);

        return task;
    }

}

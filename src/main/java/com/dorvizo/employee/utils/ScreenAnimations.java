/*
 * Static helpers that convert dp and sp values to pixels using the context's display metrics, plus
 * factories that build view animations. Each factory puts a ScaleAnimation and an AlphaAnimation
 * in an AnimationSet that shares one interpolator and sets the duration on the set, so both parts
 * run together. The set is returned unstarted for the caller to apply to a view.
 */
package com.dorvizo.employee.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Android 屏幕动画相关
 */
public class ScreenAnimations {

    /**
     * dp -> px
     *
     * @param context 上下文
     * @param dp      需要转换的dp值
     * @return 转换后的px
     */
    public static int dpToPx(Context context, double dp) {
        // Multiplies by the screen density and adds 0.5 before the int cast, so non-negative
        // results round to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. Negative
        // inputs are truncated toward zero instead.
        double scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * sp -> px
     *
     * @param context 上下文
     * @param sp      需要转换的sp值
     * @return 转换后的px
     */
    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity, which also follows the user's font size setting, so the same sp
        // gives more pixels when system text is enlarged; rounding works as in dpToPx.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 进入动画
     *
     * @return 动画
     */
    public static Animation createEnterAnimation() {
        // 初始化
        AnimationSet set = new AnimationSet(true);
        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f,
                0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 透明动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // 添加
        set.addAnimation(scaleAnimation);
        // Grows from 80% to full size around the view's center while fading in over 500 ms; no
        // fill-after is needed because the end state matches the view's normal state.
        set.addAnimation(alphaAnimation);
        // 设置时长
        set.setDuration(500);
        return set;
    }

    /**
     * 退出动画
     *
     * @return 动画
     */
    public static Animation createExitAnimation() {
        // 初始化
        AnimationSet set = new AnimationSet(true);
        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f,
                1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 透明动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // 添加
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        // 设置时长
        set.setDuration(300);
        // No fill-after is set, so the view snaps back to full size and opacity when the 300 ms
        // end; callers must hide or remove it themselves.
        return set;
    }

    /**
     * 创建缩放动画
     *
     * @param scaleXFromF 从该比例开始缩放（x）
     * @param scaleXToF   缩放到该比例（x）
     * @param scaleYFromF 从该比例开始缩放（y）
     * @param scaleYToF   缩放到该比例（y）
     * @param centerXF    中心点x比例
     * @param centerYF    中心点y比例
     * @param showItem    true 为淡入，false 为淡出
     * @return 动画
     */
    public static Animation createScaleAnimation(float scaleXFromF, float scaleXToF,
                                                 float scaleYFromF, float scaleYToF,
                                                 float centerXF, float centerYF,
                                                 boolean showItem) {
        // 初始化
        AnimationSet set = new AnimationSet(true);
        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleXFromF,
                scaleXToF,
                scaleYFromF,
                scaleYToF,
                Animation.RELATIVE_TO_SELF,
                centerXF,
                Animation.RELATIVE_TO_SELF,
                centerYF);
        // 透明动画
        AlphaAnimation alphaAnimation;
        // Pivot values are fractions of the view's own size, so centerXF = 1 and centerYF = 0
        // scale toward the top-right corner; showItem only picks the fade direction.
        if (showItem) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        }
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        // 设置保持最后一帧
        set.setFillAfter(true);

        // Fill-after keeps the last frame, so a fade-out leaves the view invisible until another
        // animation replaces it.
        set.setDuration(300);
        return set;
    }

    /**
     * 创建展开动画
     *
     * @return 展开动画
     */
    public static Animation createExpandAnimation() {
        // 初始化
        AnimationSet set = new AnimationSet(true);
        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0);
        // 透明动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        // Width stays at 1 while height goes from 0 to 1 with the pivot on the top edge, so the
        // view unrolls downward as it fades in.
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setFillAfter(true);
        set.setDuration(300);
        return set;
    }

    /**
     * 创建压缩动画
     *
     * @return 压缩动画
     */
    public static Animation createCollapseAnimation() {
        // 初始化
        AnimationSet set = new AnimationSet(true);
        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 1.0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0);
        // 透明动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        // The reverse of the expand set: height shrinks toward the top edge, and fill-after keeps
        // the view collapsed and transparent once the animation ends.
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setFillAfter(true);
        set.setDuration(300);
        return set;
    }
}

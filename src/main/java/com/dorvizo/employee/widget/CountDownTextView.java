/*
 * A text view button that disables itself after startCountDown and shows the remaining seconds,
 * then re-enables with a finish text. It registers itself as the framework click listener, and any
 * outside listener is stored and called from onClick, so starting the countdown is left to that
 * listener or to other callers. One CountDownTimer is created lazily and reused; reset cancels and
 * drops it, so the next start rebuilds it with the current time and interval.
 */
package com.dorvizo.employee.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class CountDownTextView extends AppCompatTextView implements View.OnClickListener {

    private String tag = getClass().getSimpleName();

    /**
     * 开始倒计时之前显示的内容
     */
    private String beforeText = "获取验证码";
    /**
     * 倒计时结束后显示的内容
     */
    private String finishText = "重获验证码";
    /**
     * 倒计时
     */
    private CountDownTimer countDownTimer;
    /**
     * 倒计时总时间
     */
    private long countDownTime = 60 * 1000;
    /**
     * 倒计时间隔
     */
    private long countDownInterval = 1000;
    /**
     * 点击监听器
     */
    private OnClickListener clickListener;

    public CountDownTextView(Context context) {
        super(context);
        initView();
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Text given in XML replaces the default before-text; the field initializers have already
        // run here because the super constructor has returned.
        if (!TextUtils.isEmpty(getText()))
            beforeText = getText().toString().trim();
        setText(beforeText);
        // 添加点击事件
        setOnClickListener(this);
    }

    /**
     * 设置倒计时总时间
     *
     * @param countDownTime 倒计时总时间
     */
    public void setCountDownTime(long countDownTime) {
        // Takes effect only when the timer is next created, which happens on the first start or
        // after reset.
        this.countDownTime = countDownTime;
    }

    /**
     * 设置倒计时间隔
     *
     * @param countDownInterval 倒计时间隔
     */
    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    /**
     * 设置开始倒计时之前显示的内容
     *
     * @param beforeText 开始倒计时之前显示的内容
     */
    public void setBeforeText(CharSequence beforeText) {
        // The cast requires a String; other CharSequence types, such as spanned text, fail with
        // ClassCastException.
        this.beforeText = (String) beforeText;
        setText(this.beforeText);
    }

    /**
     * 设置倒计时结束后显示的内容
     *
     * @param finishText 倒计时结束后显示的内容
     */
    public void setFinishText(CharSequence finishText) {
        this.finishText = (String) finishText;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // 自身作为监听器时交给父类，其他监听器自行保存并转发
        if (l instanceof CountDownTextView) {
            super.setOnClickListener(l);
        } else {
            clickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        // A tap never starts the countdown here; the stored listener decides, and while the view
        // is disabled no clicks arrive.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * 重置倒计时
     */
    public void reset() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        setEnabled(true);
        setText(beforeText);
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        setEnabled(false);
        // 为空时先创建
        if (countDownTimer == null) {
            createTimer();
        }
        // 开始计时
        countDownTimer.start();
    }

    /**
     * 创建个倒计时类
     */
    private void createTimer() {
        // 总时长额外加一秒和200毫秒，避免最后一秒的提示被跳过
        long advance = 200;
        // With the default 60 s the timer runs 61 200 ms, so the first tick shows (61 200 - 1000)
        // / 1000 = 60 s and a tick near 1 200 ms shows 0 s. The interval is capped at the total
        // time so that a short countdown still ticks.
        countDownTimer = new CountDownTimer(countDownTime + 1000 + advance,
                countDownInterval > countDownTime ? countDownTime : countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling again on every tick keeps the view disabled even if other code enabled
                // it mid-count.
                setEnabled(false);
                setText(String.format("%s s", (millisUntilFinished - 1000) / 1000));
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(finishText);
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is cancelled and kept, and the view shows the finish text and takes taps
        // again. A later startCountDown runs it again from its full length.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            setEnabled(true);
            setText(finishText);
        }
        super.onDetachedFromWindow();
    }
}

/*
 * An edit text that draws its hint right-aligned instead of using the built-in hint. Construction
 * moves the XML hint into hintText and clears the real hint. onDraw then paints hintText itself
 * whenever the field is empty, taking its color from the hint color state list.
 */
package com.dorvizo.employee.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorvizo.employee.R;

/**
 * hint 靠右显示的输入框（内容为空时在右侧绘制 hint）
 */
public class CursorEditText extends AppCompatEditText {

    private CharSequence hintText;

    private Paint hintPaint;

    private int hintColor;

    public CursorEditText(Context context) {
        this(context, null);
    }

    public CursorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public CursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHint(context, attrs, defStyleAttr);
    }

    private void initHint(Context context, AttributeSet attrs, int defStyleAttr) {
        hintText = getHint();
        setHint("");
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // The text size is read only once, here, so later size changes do not reach the hint; a
        // hint set after construction goes through the normal hint path instead.
        hintPaint.setTextSize(getTextSize());
        hintPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(hintText) && TextUtils.isEmpty(getText())) {
            canvas.save();
            ColorStateList colorStateList = getHintTextColors();
            if (null != colorStateList) {
                int currentColor = colorStateList.getColorForState(getDrawableState(), 0);
                if (currentColor != hintColor) {
                    hintColor = currentColor;
                    hintPaint.setColor(hintColor);
                }
            }
            Paint.FontMetricsInt fontMetrics = hintPaint.getFontMetricsInt();
            // Centers the text box vertically: with a height of 100, a top of -20 and a bottom of
            // 5, the baseline is (100 - 5 - 20) / 2 + 20 = 57.
            int baseline = (getHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            // Adding scrollX cancels the canvas scroll offset, so the right-aligned hint stays
            // pinned to the visible right padding edge.
            canvas.drawText(
                    hintText,
                    0,
                    hintText.length(),
                    getWidth() - getPaddingRight() + getScrollX(),
                    baseline,
                    hintPaint);
            canvas.restore();
        }
    }
}

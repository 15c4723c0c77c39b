/*
 * Draws six bordered cells in place of the text, with a dot in each cell that holds a digit. The
 * real text is hidden, and only its length matters for drawing. Every edit redraws the view and
 * reports to the listener: complete at exactly six digits, incomplete otherwise, deletions
 * included. The caret is pinned to the end, so digits are only added or removed at the tail.
 */
package com.dorvizo.employee.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A 6-digit password input drawn as 6 separate cells, one dot per typed digit.
 */
public class SeparatedEditText extends AppCompatEditText {

    private static final int MAX_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private TextChangeListener textChangeListener;

    public interface TextChangeListener {
        /** Fewer than 6 digits typed. */
        void onInputIncomplete(CharSequence text);

        /** All 6 digits typed. */
        void onInputComplete(CharSequence text);
    }

    public SeparatedEditText(Context context) {
        this(context, null);
    }

    public SeparatedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SeparatedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LengthFilter stops input at six characters, so the length used in drawing never exceeds
        // the cell count.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setBackground(null);
        setCursorVisible(false);
        // Transparent text, no cursor and no background leave the cells drawn in onDraw as the
        // only visible content.
        setTextColor(Color.TRANSPARENT);
        setLongClickable(false);

        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#222222"));
        if (getMinimumHeight() <= 0) {
            // A 48 dp minimum height is applied unless one was already set; for example, 96 px at
            // density 2.
            setMinHeight((int) (48 * density));
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws first, so the dots already match the text when the listener runs.
                invalidate();
                if (textChangeListener == null) {
                    return;
                }
                if (s.length() == MAX_LENGTH) {
                    textChangeListener.onInputComplete(s);
                } else {
                    textChangeListener.onInputIncomplete(s);
                }
            }
        });
    }

    public void setTextChangedListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays after the last digit.
        int length = getText() == null ? 0 : getText().length();
        // setSelection calls back into this method with the end position, which then passes the
        // check and reaches super.
        if (selStart != length || selEnd != length) {
            setSelection(length);
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the EditText's own text and cursor are never painted.
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The cell size is the smaller of the width share left after five 8 dp gaps and the
        // height. Example at density 2 with a 300 x 60 px inner area: gap 16, size min((300 - 80)
        // / 6, 60) ≈ 36.7, so the row fills the width. At 300 x 30 the size is 30, and the 260 px
        // row is centred with 20 px on each side.
        float size = Math.min((width - gap * (MAX_LENGTH - 1)) / MAX_LENGTH, height);
        if (size <= 0) {
            return;
        }
        float startX = left + (width - (size * MAX_LENGTH + gap * (MAX_LENGTH - 1))) / 2;
        float startY = top + (height - size) / 2;
        int length = getText() == null ? 0 : getText().length();
        // Insetting by half the stroke width keeps each border line inside its cell.
        float half = borderPaint.getStrokeWidth() / 2;
        for (int i = 0; i < MAX_LENGTH; i++) {
            float x = startX + i * (size + gap);
            cell.set(x + half, startY + half, x + size - half, startY + size - half);
            canvas.drawRoundRect(cell, 4 * density, 4 * density, borderPaint);
            if (i < length) {
                canvas.drawCircle(cell.centerX(), cell.centerY(), size / 8, dotPaint);
            }
        }
    }
}

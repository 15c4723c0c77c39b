/*
 * Keeps one pending piece and its style in fields; each append, appendSpace or create first
 * commits that piece into builder through applyLast, then clears the fields, so a style setter
 * affects only the piece appended just before it. A setter called before any append is dropped,
 * because applyLast finds no text and resets everything. create leaves the builder live, so it can
 * be called again after further appends.
 */
package com.dorvizo.employee.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Builds styled text piece by piece: append a piece, then set the style of that piece
 * (colour, size, typeface, click). create() returns the text and, when built with(TextView), shows it.
 */
public class SpanUtils {

    /**
     * Marks an int style as unset; a colour or size equal to Integer.MIN_VALUE therefore reads as
     * no style.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;

    /**
     * Null for instances built with the public constructor, in which case create only returns the
     * text.
     */
    private TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Set once any piece gets a click span and never cleared, so create installs link handling
     * whenever at least one clickable piece exists.
     */
    private boolean hasClickSpan;

    // the piece being styled
    private CharSequence text;
    /**
     * Any value other than NO_VALUE makes the pending piece a space, and any style set for it is
     * then ignored.
     */
    private int spaceSize = NO_VALUE;
    private int foregroundColor = NO_VALUE;
    private int fontSize = NO_VALUE;
    private boolean fontSizeIsDp;
    private Typeface typeface;
    private ClickableSpan clickSpan;

    public SpanUtils() {
    }

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        // Commits the previous piece before replacing it, which is what ends that piece's style.
        applyLast();
        this.text = text;
        return this;
    }

    /** A line break. */
    public SpanUtils appendLine() {
        return append(System.lineSeparator());
    }

    /** The text followed by a line break; the style set next applies to both. */
    public SpanUtils appendLine(CharSequence text) {
        applyLast();
        // The separator joins the text before styling, so a colour set next also covers the line
        // break; null text becomes an empty line.
        this.text = new SpannableStringBuilder(text == null ? "" : text).append(System.lineSeparator());
        return this;
    }

    /** An empty gap of the given width in pixels. */
    public SpanUtils appendSpace(int size) {
        applyLast();
        this.spaceSize = size;
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        this.foregroundColor = color;
        return this;
    }

    /** Size in dp when isDp, else in pixels. */
    public SpanUtils setFontSize(int size, boolean isDp) {
        // Passed to AbsoluteSizeSpan with its dip flag: 14 with isDp true is 14 dp, with false 14
        // px.
        this.fontSize = size;
        this.fontSizeIsDp = isDp;
        return this;
    }

    public SpanUtils setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Makes the piece clickable, drawn in the given colour, underlined or not. */
    public SpanUtils setClickSpan(final int color, final boolean underline, final View.OnClickListener listener) {
        // Built now but attached only when applyLast commits the piece; with a null listener a
        // click does nothing.
        this.clickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }

            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }
        };
        return this;
    }

    public SpannableStringBuilder create() {
        applyLast();
        // Without LinkMovementMethod the TextView does not pass touches to click spans; the
        // transparent highlight hides the tint drawn on a pressed span.
        if (textView != null) {
            textView.setText(builder);
            if (hasClickSpan) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);
            }
        }
        // The same builder is returned every time, so later appends change text already handed
        // out.
        return builder;
    }

    private void applyLast() {
        // A space piece becomes one blank character that SpaceSpan replaces on screen.
        if (spaceSize != NO_VALUE) {
            int start = builder.length();
            builder.append(" ");
            builder.setSpan(new SpaceSpan(spaceSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (text != null) {
            int start = builder.length();
            // Spans use EXCLUSIVE_EXCLUSIVE, so text appended later never inherits this piece's
            // style.
            builder.append(text);
            int end = builder.length();
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (foregroundColor != NO_VALUE) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
            }
            if (fontSize != NO_VALUE) {
                builder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeIsDp), start, end, flag);
            }
            if (typeface != null) {
                builder.setSpan(new TypefaceSpan(typeface), start, end, flag);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, flag);
                hasClickSpan = true;
            }
        }
        // Resetting every field here keeps styles from leaking into the next piece.
        text = null;
        spaceSize = NO_VALUE;
        foregroundColor = NO_VALUE;
        fontSize = NO_VALUE;
        fontSizeIsDp = false;
        typeface = null;
        clickSpan = null;
    }

    /** Sets a Typeface object (android.text.style.TypefaceSpan takes one only from API 28). */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(@NonNull TextPaint paint) {
            // Setting the typeface for measuring as well as drawing keeps the measured width in
            // line with the drawn glyphs.
            paint.setTypeface(typeface);
        }
    }

    /** A blank of fixed width. */
    private static class SpaceSpan extends ReplacementSpan {
        private final int width;

        SpaceSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width replaces the blank character's own measure; fm is left unchanged.
            return width;
        }

        /**
         * Draws nothing; the span only occupies width.
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, @NonNull Paint paint) {
        }
    }
}

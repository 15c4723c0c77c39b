// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators,
// not served): a rounded line along the bottom under the selected title that slides with the pager.
// Mode MATCH_EDGE spans the whole title, WRAP_CONTENT the title's text, EXACTLY a fixed line width.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PagerIndicatorView;

public class LinePagerIndicator extends View implements PagerIndicatorView {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * The height is fixed at 3dp and the width at 10dp in this stub; the library lets
     * setLineHeight and setLineWidth change them.
     */
    private final float lineHeight;
    private final float lineWidth;
    private float roundRadius;
    private List<Integer> colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final List<View> titleViews = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        this.mode = mode;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public RectF getLineRect() {
        return lineRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() > 0) {
            canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
        }
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        this.titleViews.clear();
        this.titleViews.addAll(titleViews);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleViews.isEmpty() || position < 0) {
            return;
        }
        if (colors != null && !colors.isEmpty()) {
            int current = colors.get(Math.abs(position) % colors.size());
            int next = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor((Integer) new ArgbEvaluator().evaluate(positionOffset, current, next));
        }
        float[] cur = edges(Math.min(position, titleViews.size() - 1));
        float[] next = edges(Math.min(position + 1, titleViews.size() - 1));
        lineRect.left = cur[0] + (next[0] - cur[0]) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = cur[1] + (next[1] - cur[1]) * endInterpolator.getInterpolation(positionOffset);
        // There is no yOffset in this stub, so the line always sits on the bottom edge; the
        // library raises it by its yOffset.
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        invalidate();
    }

    /** Left and right end of the line under one title. */
    private float[] edges(int index) {
        View v = titleViews.get(index);
        float left = v.getLeft();
        float right = v.getRight();
        switch (mode) {
            case MODE_WRAP_CONTENT:
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    float textWidth = tv.getPaint().measureText(String.valueOf(tv.getText()));
                    float center = (left + right) / 2f;
                    return new float[]{center - textWidth / 2f, center + textWidth / 2f};
                }
                return new float[]{left, right};
            case MODE_EXACTLY:
                float center = (left + right) / 2f;
                return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
            default:
                return new float[]{left, right};
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

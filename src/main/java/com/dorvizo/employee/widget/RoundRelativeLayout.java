/*
 * A RelativeLayout that clips everything it draws, background and children included, to a rounded
 * rectangle. The radius and corner type come from XML attributes at construction. The clip path is
 * rebuilt lazily in draw, only when the width, height or radius has changed since the last build,
 * and the canvas is restored afterwards so the clip does not affect other drawing.
 */
package com.dorvizo.employee.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorvizo.employee.R;
import com.dorvizo.employee.utils.DisplayUtils;

public class RoundRelativeLayout extends RelativeLayout {

    /**
     * 不切圆角
     */
    public static final int CORNER_NONE = 0;

    /**
     * 四角都为切圆角
     */
    public static final int CORNER_ALL = 1;

    /**
     * 切除左边两个为圆角
     */
    public static final int CORNER_LEFT = 2;

    /**
     * 切除上面两个为圆角
     */
    public static final int CORNER_TOP = 3;

    /**
     * 切除右面两个为圆角
     */
    public static final int CORNER_RIGHT = 4;

    /**
     * 切除下面两个为圆角
     */
    public static final int CORNER_BOTTOM = 5;

    /**
     * 只有左上角为圆角
     */
    public static final int CORNER_TOP_LEFT = 6;

    /**
     * 只有右上角为圆角
     */
    public static final int CORNER_TOP_RIGHT = 7;

    /**
     * 只有左下角为圆角
     */
    public static final int CORNER_BOTTOM_LEFT = 8;

    /**
     * 只有右下角为圆角
     */
    public static final int CORNER_BOTTOM_RIGHT = 9;

    private Path clipPath;

    private int cornerRadius = 0;
    private int cornerType = CORNER_ALL;

    /**
     * The size and radius used for the current clipPath; updateClipPath compares them against the
     * current values to decide whether to rebuild.
     */
    private int viewWidth;
    private int viewHeight;
    private int lastRadius;

    public RoundRelativeLayout(Context context) {
        this(context, null);

    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initPath();
    }

    /**
     * 读取属性
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
        // An XML dimension is read in pixels; without one the radius is 3 dp converted by
        // DisplayUtils.dpToPx, and the corner type defaults to all four corners.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRelativeLayout_round_radius, DisplayUtils.dpToPx(3.0F));
        cornerType = typedArray.getInt(R.styleable.RoundRelativeLayout_round_corner_type, CORNER_ALL);
        typedArray.recycle();
    }

    /**
     * 初始化裁剪路径
     */
    private void initPath() {
        clipPath = new Path();
        // The path holds a single rounded rectangle, so the even-odd rule fills it the same way
        // the default rule would.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * 更新Path
     */
    private void updateClipPath() {
        // The corner type is not part of this check; it is only assigned while attributes are read
        // in the constructor.
        if (getWidth() != viewWidth || getHeight() != viewHeight || lastRadius != cornerRadius) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            lastRadius = cornerRadius;
            clipPath.reset();

            switch (cornerType) {
                case CORNER_ALL:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                    break;
                case CORNER_LEFT:
                    // Radii come as x,y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so this array rounds only the two left corners.
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, Path.Direction.CW);
                    break;
                case CORNER_TOP:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);
                    break;
                case CORNER_RIGHT:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, Path.Direction.CW);
                    break;
                case CORNER_BOTTOM:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
                    break;
                case CORNER_TOP_LEFT:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0}, Path.Direction.CW);
                    break;
                case CORNER_TOP_RIGHT:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);
                    break;
                case CORNER_BOTTOM_LEFT:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius}, Path.Direction.CW);
                    break;
                case CORNER_BOTTOM_RIGHT:
                    clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0}, Path.Direction.CW);
                    break;
                // An unknown type leaves the path empty, and clipping to an empty path hides the
                // whole layout.
                default:
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // CORNER_NONE skips clipping entirely and draws as a plain layout.
        if (cornerType != CORNER_NONE) {
            // Saving before clipping and restoring to this count afterwards undoes the clip once
            // the layout and its children are drawn.
            int saveCount = canvas.save();
            updateClipPath();
            // The filter adds anti-aliasing and bitmap filtering to the paints drawn on this
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }
}

/*
 * Glide bitmap transformation that center-crops the source to the requested output's aspect ratio
 * and rounds the crop's corners, with any corner optionally left square. cropAndRoundCorners sizes
 * the crop in source pixels and rescales the radius to it. It then shifts a clamped BitmapShader
 * to center the crop, draws a rounded rectangle and paints plain squares over the flagged corners.
 * cacheKey joins the class name, radius and four flags, and equals, hashCode and the disk cache
 * key all derive from it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class RoundedCornersTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private float cornerRadius;

    //默认全圆角
    private boolean squareTopLeft = false;
    private boolean squareTopRight = false;
    private boolean squareBottomLeft = false;
    private boolean squareBottomRight = false;

    /**
     * The arguments name the corners that stay rounded, and each flag stores the opposite:
     * setSquareCorners(true, true, false, false) keeps the top corners rounded and squares the
     * bottom ones. The flags feed cacheKey, so changing them changes equality and the cache key.
     */
    public void setSquareCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.squareTopLeft = !topLeft;
        this.squareTopRight = !topRight;
        this.squareBottomLeft = !bottomLeft;
        this.squareBottomRight = !bottomRight;
    }

    public RoundedCornersTransform(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransform(Context context, int dp) {
        // Radius in pixels is dp times system display density, for example 4 dp at density 3.0
        // gives 12 px; the Context is unused.
        this.cornerRadius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return cropAndRoundCorners(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap cropAndRoundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int bitmapWidth, bitmapHeight;
        //如果宽大于高 则按照长宽比例重置bitmap宽高 高以原图为基准
        if (outWidth > outHeight) {
            bitmapWidth = toTransform.getWidth();
            bitmapHeight = (int) ((float) outHeight / outWidth * toTransform.getWidth());
            // For output 200x100, a 1000x800 source gives a 1000x500 crop. A 1000x400 source hits
            // this cap and gives 800x400.
            if (bitmapHeight > toTransform.getHeight()) {
                bitmapHeight = toTransform.getHeight();
                bitmapWidth = (int) ((float) outWidth / outHeight * toTransform.getHeight());
            }
            //如果宽小于高 则按照长宽比例重置bitmap宽高 宽以原图为基准
        } else if (outWidth < outHeight) {
            bitmapWidth = (int) ((float) outWidth / outHeight * toTransform.getHeight());
            bitmapHeight = toTransform.getHeight();
            // For output 100x200, an 800x1000 source gives a 500x1000 crop; the width is capped
            // only when it would exceed the source width.
            if (bitmapWidth > toTransform.getWidth()) {
                bitmapWidth = toTransform.getWidth();
                bitmapHeight = (int) ((float) outHeight / outWidth * toTransform.getWidth());
            }
            //如果宽等于高 则bitmap宽高等于原图的短边
        } else {
            // A square output takes the shorter source side, so an 800x1000 source gives an
            // 800x800 crop.
            bitmapWidth = Math.min(toTransform.getWidth(), toTransform.getHeight());
            bitmapHeight = bitmapWidth;
        }

        //根据压缩后bitmap的宽高重新计算圆角
        float cornerRadius = this.cornerRadius * ((float) bitmapHeight / outHeight);
        // The radius was rescaled from output pixels to crop pixels just above: 8 px at output
        // height 100 becomes 40 px for crop height 500. The field keeps its value for the next
        // image.
        Bitmap bitmap = pool.get(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        //以BitmapShader填充绘制的区域
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // These are integer halves of the unused width and height. For a 1000x800 source cropped
        // to 1000x500, dy is 150, and translating the shader by -150 shows source rows 150 to 649.
        int dx = (toTransform.getWidth() - bitmapWidth) / 2;
        int dy = (toTransform.getHeight() - bitmapHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        //抗锯齿
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // Each square uses the same shader paint, so it restores source pixels where the rounded
        // rectangle left a corner empty; its side is the rescaled local radius.
        if (squareTopLeft) {
            canvas.drawRect(0, 0, cornerRadius, cornerRadius, paint);
        }
        if (squareTopRight) {
            canvas.drawRect(canvas.getWidth() - cornerRadius, 0, canvas.getWidth(), cornerRadius, paint);
        }
        if (squareBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - cornerRadius, cornerRadius, canvas.getHeight(), paint);
        }
        if (squareBottomRight) {
            canvas.drawRect(canvas.getWidth() - cornerRadius, canvas.getHeight() - cornerRadius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        return bitmap;
    }

    /**
     * Equality, the hash and the cache key depend on the class, the radius and the corner flags.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).cacheKey().equals(cacheKey());
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(CHARSET));
    }

    private String cacheKey() {
        return getClass().getName() + cornerRadius + squareTopLeft + squareTopRight + squareBottomLeft + squareBottomRight;
    }
}

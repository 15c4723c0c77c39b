/*
 * Glide bitmap transformation that redraws the source bitmap at its own size into an ARGB_8888
 * bitmap with corners rounded by a fixed radius. transform ignores outWidth and outHeight and
 * passes the bitmap to roundBitmap, which fills a rounded rectangle using a clamped BitmapShader
 * of the source. equals, hashCode and the disk cache key all use the class name and radius, so two
 * instances with the same radius match in Glide's caches.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class RoundedCornersCrop extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private float cornerRadius;

    public RoundedCornersCrop(Context context) {
        this(context, 4);
    }

    public RoundedCornersCrop(Context context, int dp) {
        // The radius is dp times the system display density, so 4 dp at density 2.0 gives 8 px;
        // the Context argument is not used.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Bitmap bm = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (bm == null) {
            bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        //以BitmapShader填充绘制的区域
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        //抗锯齿
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // Only the rounded rectangle is drawn, so the corner areas outside it are left unpainted
        // in bm.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return bm;
    }

    /**
     * Equality, the hash and the cache key depend on the class and the radius.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersCrop && ((RoundedCornersCrop) o).cornerRadius == cornerRadius;
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + cornerRadius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + cornerRadius).getBytes(CHARSET));
    }
}

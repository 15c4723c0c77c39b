/*
 * Encodes text with zxing's MultiFormatWriter into a BitMatrix and paints it pixel by pixel into
 * an ARGB_8888 bitmap; for the bar code, a strip at the bottom can be kept for the content as
 * text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws payment codes with zxing core: a CODE_128 bar code and a QR code, as bitmaps of the given
 * size (black on white).
 */
public class CodeGenerator {

    /**
     * @param showText also writes the content under the bars
     */
    public static Bitmap generateBarCode(Context context, String content, int width, int height, boolean showText) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // No quiet zone, so the bars start at the bitmap's edge.
        hints.put(EncodeHintType.MARGIN, 0);
        // A quarter of the height goes to the text: a height of 200 gives bars 150 high, a
        // 50-pixel strip, text size 40 and a baseline at 192.5.
        int textHeight = showText ? height / 4 : 0;
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height - textHeight, hints);
        // The bitmap takes the matrix width, which can exceed the requested width; the strip below
        // the matrix comes out white.
        Bitmap bitmap = toBitmap(matrix, matrix.getWidth(), matrix.getHeight() + textHeight);
        if (showText) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(textHeight * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            new Canvas(bitmap).drawText(content, bitmap.getWidth() / 2f, bitmap.getHeight() - textHeight * 0.15f, paint);
        }
        return bitmap;
    }

    /**
     * @return the QR code, or null when the content can't be encoded
     */
    public static Bitmap generateQrCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content be encoded, and a margin of 1 keeps a one-module border.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            return toBitmap(matrix, matrix.getWidth(), matrix.getHeight());
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the matrix are white; toBitmap is given extra height only by the
                // bar code.
                boolean on = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                pixels[y * width + x] = on ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

package com.fh.hdutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;

/**
 * Decoding, scaling and compressing of the camera's JPEG frames.
 */
public class BitmapUtil {

    /**
     * The JPEG scaled to width x height, or null when it can't be decoded.
     */
    public static Bitmap zoomImg(byte[] jpeg, int width, int height) {
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) return null;
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static byte[] bitmapCompress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The bitmap scaled to width x height.
     */
    public static Bitmap getBitmapSizeByC(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A width x height copy of source; recycle drops the source afterwards. */
    public static Bitmap getBitmapSizeByC(Bitmap source, float width, float height, boolean recycle) {
        if (source == null) return null;
        Bitmap out = Bitmap.createScaledBitmap(source, (int) width, (int) height, true);
        if (recycle && out != source) source.recycle();
        return out;
    }

    /**
     * The picture as the screen shows it, at width x height: source filled in, zoomed by scale,
     * turned by angle degrees and shifted by (dx, dy) screen pixels, all about the middle.
     */
    public static Bitmap adjustBitmapSizeByC(Bitmap source, int width, int height, float dx, float dy, int angle,
                                             float scale, Paint paint, boolean recycle) {
        return adjustPhotoRotationByC(source, width, height, dx, dy, -1, -1, angle, scale, paint, recycle);
    }

    /**
     * As adjustBitmapSizeByC, turning about (pivotX, pivotY) of the output instead of its middle
     * where those are not negative.
     */
    public static Bitmap adjustPhotoRotationByC(Bitmap source, int width, int height, float dx, float dy,
                                                float pivotX, float pivotY, int angle, float scale, Paint paint,
                                                boolean recycle) {
        if (source == null) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        float toOutput = width / (float) Resources.getSystem().getDisplayMetrics().widthPixels;
        float px = pivotX < 0 ? width / 2f : pivotX, py = pivotY < 0 ? height / 2f : pivotY;
        canvas.translate(dx * toOutput, dy * toOutput);
        canvas.rotate(angle, px, py);
        canvas.scale(scale, scale, px, py);
        canvas.drawBitmap(source, null, new RectF(0, 0, width, height),
                paint != null ? paint : new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle) source.recycle();
        return out;
    }
}

package com.fh.hdutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
}

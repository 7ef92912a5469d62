package com.belrelin.widget.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belrelin.widget.MjpegView;

import java.nio.IntBuffer;

/**
 * Draws the latest video frame with the picture settings of the video view: aspect mode, the
 * camera's rotation, a colour filter, VR (each eye's view shows the whole frame) and the
 * rotate/scale/shift that recordings and shots take. It draws on the screen and into the ARGB buffers that recordings and shots read.
 */
public class VideoTextureRenderer {

    /** Receives each rendered frame while recording (or a requested shot), and render errors. */
    public interface RecordingCallback {
        void onError(String where);

        void onBuffer(IntBuffer pixels);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The field is volatile because it is set and drawn across threads. draw reads it once, so one
     * call uses one bitmap.
     */
    private volatile Bitmap frame;
    private int aspectRatio;
    private int rotation;
    private boolean vr;

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setRotation(int degrees) {
        rotation = degrees;
    }

    public void setVR(boolean vr) {
        this.vr = vr;
    }

    /** The colour filter by the number the filter dialog hands on (as the classic view's), 0 none. */
    public void setFilter(int number) {
        // Numbers wrap round the filter table. A value of 0 or below clears the filter.
        float[] m = number > 0 ? MjpegView.FILTERS[number % MjpegView.FILTERS.length] : null;
        paint.setColorFilter(m == null ? null : new ColorMatrixColorFilter(new ColorMatrix(m)));
    }

    /**
     * The frame into width x height: aspect mode 0 (and VR) fits it whole, 3 stretches it, the
     * others fill and crop.
     */
    public void draw(Canvas canvas, int width, int height, float angle, float scale, float dx, float dy) {
        Bitmap f = frame;
        if (f == null || width <= 0 || height <= 0) return;
        canvas.save();
        // The origin moves to the target's centre plus the shift, so rotation and scale turn
        // around the picture's middle.
        canvas.translate(width / 2f + dx, height / 2f + dy);
        canvas.rotate(angle + rotation);
        canvas.scale(scale, scale);
        // At 90 or 270 degrees the frame's width lies along the target's height. For example, a
        // 1280x720 frame at 90 degrees into 1080x1920 gives sx = 1080/720 and sy = 1920/1280, both
        // 1.5.
        boolean turned = rotation % 180 != 0;
        float sx = width / (float) (turned ? f.getHeight() : f.getWidth());
        float sy = height / (float) (turned ? f.getWidth() : f.getHeight());
        if (aspectRatio == 0 || vr) {
            sx = sy = Math.min(sx, sy);
        } else if (aspectRatio != 3) {
            sx = sy = Math.max(sx, sy);
        }
        // The rectangle is in the frame's own unrotated axes, so a turned frame takes its width
        // from sy.
        float hw = f.getWidth() * (turned ? sy : sx) / 2, hh = f.getHeight() * (turned ? sx : sy) / 2;
        canvas.drawBitmap(f, null, new RectF(-hw, -hh, hw, hh), paint);
        canvas.restore();
    }

    /** The frame rendered into a new width x height ARGB_8888 bitmap on black. */
    public Bitmap render(int width, int height, float angle, float scale, float dx, float dy) {
        // Bitmap.createBitmap throws when width or height is 0 or less.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        draw(canvas, width, height, angle, scale, dx, dy);
        return out;
    }

    /** The pixels of render(...) as the buffer recordings and shots read. */
    public IntBuffer renderPixels(int width, int height, float angle, float scale, float dx, float dy) {
        Bitmap out = render(width, height, angle, scale, dx, dy);
        // This holds one int per ARGB_8888 pixel.
        IntBuffer pixels = IntBuffer.allocate(width * height);
        out.copyPixelsToBuffer(pixels);
        out.recycle();
        // copyPixelsToBuffer leaves the position at the end, and readers start at 0.
        pixels.rewind();
        return pixels;
    }
}

package com.belrelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Shows the camera's JPEG frames. Zoom (setSize) and pan (setTranslate) move the picture, a
 * colour filter can be laid over it, and in VR mode the frame keeps its shape inside the view (two
 * views side by side make the VR pair). The frames also feed the photo and video hooks: a shot
 * hands the next frame to the photo callback, and while recording each frame goes to the video
 * callback as an RGB Mat of the record size, drawn as shown (filter, zoom and, in rotate mode, the
 * rotation).
 */
public class MjpegView extends View {
    /** The colour filters, by the index the filter dialog hands on (0 is none). */
    public static final float[][] FILTERS = {
            null,
            {0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {0.39f, 0.77f, 0.19f, 0, 0, 0.35f, 0.69f, 0.17f, 0, 0, 0.27f, 0.53f, 0.13f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            {0.8f, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1.2f, 0, 20, 0, 0, 0, 1, 0},
            {1.2f, 0, 0, 0, 20, 0, 1, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0},
    };

    /**
     * Static, so every MjpegView, both halves of a VR pair included, shows the red frame together.
     */
    private static volatile boolean isGesture;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cuePaint = new Paint();
    /**
     * Volatile because drawBitmap writes it on the stream's thread and onDraw reads it on the UI
     * thread.
     */
    private volatile Bitmap frame;
    private volatile Bitmap thumbnail;

    /**
     * Defaults until setJpegWidthAndHeightAndLevel is called.
     */
    private int jpegWidth = 1280;
    private int jpegHeight = 720;
    private int lightLevel;

    private float sizeX = 1, sizeY = 1;
    private float translateX, translateY;
    private boolean vr;
    private boolean filterMode;
    private int filter;
    private boolean rotateMode;

    private IActionListener<Bitmap> photoCallback;
    private volatile boolean shot;
    private IActionListener<Mat> videoCallback;
    private volatile boolean recording;
    private int recordWidth = 1280, recordHeight = 720;

    private AudioTrack audioTrack;

    public MjpegView(Context context) {
        this(context, null);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cuePaint.setColor(Color.RED);
        cuePaint.setStyle(Paint.Style.STROKE);
        cuePaint.setStrokeWidth(8);
    }

    /**
     * Set while a gesture's countdown runs: the view shows a red frame until the shot is taken.
     */
    public static void setIsGesture(boolean gesture) {
        isGesture = gesture;
    }

    public void setJpegWidthAndHeightAndLevel(int width, int height, int level) {
        jpegWidth = width;
        jpegHeight = height;
        lightLevel = level;
    }

    public int getContrastCompressWidth() {
        return jpegWidth;
    }

    public int getContrastCompressHeight() {
        return jpegHeight;
    }

    public void updateLightLevel(int level) {
        lightLevel = level;
    }

    /**
     * Decodes a JPEG frame, hands it to a pending shot and to the recording, and shows it when
     * refresh is set. Runs on the stream's thread.
     */
    public void drawBitmap(byte[] jpeg, boolean refresh) {
        // For null or undecodable data the previous frame stays, nothing is handed on and nothing
        // is redrawn.
        if (jpeg == null) return;
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (decoded == null) return;
        frame = decoded;
        // The flag is cleared before the callback, so only one frame is taken per shot. With no
        // callback set, the flag stays up until one is.
        if (shot && photoCallback != null) {
            shot = false;
            // The photo is rendered at the frame's own size.
            photoCallback.onSuccess(render(decoded, decoded.getWidth(), decoded.getHeight()));
        }
        // Read once, so a concurrent setVideoCallback cannot swap it between the check and the
        // call.
        IActionListener<Mat> video = videoCallback;
        if (recording && video != null) {
            Mat rgba = new Mat();
            // bitmapToMat gives a 4-channel RGBA Mat, which is narrowed to 3-channel RGB.
            Utils.bitmapToMat(render(decoded, recordWidth, recordHeight), rgba);
            Mat rgb = new Mat();
            Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
            rgba.release();
            // Only the RGBA Mat is released here. The RGB Mat is passed to the callback as it is.
            video.onSuccess(rgb);
        }
        // postInvalidate because this runs off the UI thread.
        if (refresh) postInvalidate();
    }

    /**
     * A photo the camera took: shown small in the corner over the stream.
     */
    public void drawThumbnail(byte[] jpeg) {
        // A failed decode leaves thumbnail null, which clears the corner.
        thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        postInvalidate();
    }

    public void clearCanvas() {
        frame = null;
        thumbnail = null;
        postInvalidate();
    }

    /**
     * Plays the stream's sound (8 kHz, 16-bit mono PCM).
     */
    public void writeAudioData(byte[] pcm) {
        // The track is made on the first data, and its buffer is at least the size of that first
        // chunk.
        if (audioTrack == null) {
            int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, pcm.length), AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        audioTrack.write(pcm, 0, pcm.length);
    }

    public void setSize(float sizeX, float sizeY) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        // Uses invalidate, not postInvalidate, so call this on the UI thread, as with the other
        // setters.
        invalidate();
    }

    public void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
        invalidate();
    }

    public void setVr(boolean vr) {
        this.vr = vr;
        invalidate();
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
        updateFilter();
    }

    public void setFilter(int filter) {
        this.filter = filter;
        updateFilter();
    }

    private void updateFilter() {
        // No filter when filter mode is off, when the index is 0 or when it is out of range. The
        // paint carries the filter to the screen and to photos and recordings.
        float[] matrix = filterMode && filter > 0 && filter < FILTERS.length ? FILTERS[filter] : null;
        paint.setColorFilter(matrix == null ? null : new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        invalidate();
    }

    public void setRotateMode(boolean rotateMode) {
        // No redraw here: the flag only affects render, the picture sent to photos and recordings.
        this.rotateMode = rotateMode;
    }

    public void setPhotoCallback(IActionListener<Bitmap> callback) {
        photoCallback = callback;
    }

    /**
     * The next frame is handed to the photo callback.
     */
    public void startShot() {
        shot = true;
    }

    public void setRecordSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void setVideoCallback(IActionListener<Mat> callback) {
        videoCallback = callback;
    }

    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }

    /**
     * The frame as shown, drawn into a new width x height bitmap.
     */
    private Bitmap render(Bitmap source, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Black fills whatever the frame leaves uncovered (VR margins, zooming out, panning).
        canvas.drawColor(Color.BLACK);
        // Scales the on-screen pan to the output size. With a 1920-wide view and 1280-wide output,
        // unit is 0.667 and a 30 px pan becomes 20 px. It is 1 before layout.
        float unit = getWidth() > 0 ? width / (float) getWidth() : 1;
        if (rotateMode) {
            // Turns the output by the view's own rotation about its centre, so the recording
            // matches the screen.
            canvas.rotate(getRotation(), width / 2f, height / 2f);
        }
        drawFrame(canvas, source, new RectF(0, 0, width, height), unit);
        return out;
    }

    private void drawFrame(Canvas canvas, Bitmap source, RectF area, float unit) {
        RectF dst = new RectF(area);
        if (vr) {
            // The whole frame, its shape kept, in the middle of the area.
            float scale = Math.min(area.width() / source.getWidth(), area.height() / source.getHeight());
            float w = source.getWidth() * scale, h = source.getHeight() * scale;
            dst.set(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2);
        }
        // save and restore keep the pan and zoom off the thumbnail and cue that onDraw draws
        // afterwards.
        canvas.save();
        // The pan comes before the zoom, so it is not multiplied by the size. The zoom centres on
        // the area so it stays centred.
        canvas.translate(translateX * unit, translateY * unit);
        canvas.scale(sizeX, sizeY, area.centerX(), area.centerY());
        canvas.drawBitmap(source, null, dst, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap current = frame;
        if (current != null) {
            drawFrame(canvas, current, new RectF(0, 0, getWidth(), getHeight()), 1);
        }
        Bitmap thumb = thumbnail;
        if (thumb != null) {
            // One fifth of the view's height, with the width keeping the photo's shape. In a 1000
            // px view a 640x480 photo is 200x266, in the bottom-left corner.
            int h = getHeight() / 5;
            int w = h * thumb.getWidth() / Math.max(1, thumb.getHeight());
            canvas.drawBitmap(thumb, null, new Rect(0, getHeight() - h, w, getHeight()), null);
        }
        if (isGesture) {
            // Inset by half the 8 px stroke so the whole frame stays inside the view.
            canvas.drawRect(4, 4, getWidth() - 4, getHeight() - 4, cuePaint);
        }
    }
}

package com.belrelin.widget.media.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGLContext;

import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.media.RecordOpenGLCallback;
import com.fh.util.Dbug;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.nio.IntBuffer;

/**
 * Records the frames it is handed (rendered ARGB pixels, or the stream's JPEG frames) into an MP4
 * at the configured path, scaled to the configured video size, through AvcEncoder.
 */
public class CameraRecordEncoder2 {

    private static final String TAG = "CameraRecordEncoder2";

    /** Where and how to record: frames of width x height become a videoWidth x videoHeight MP4. */
    public static class EncoderConfig {
        final String path;
        final int width;
        final int height;
        final int videoWidth;
        final int videoHeight;
        final int bitRate;
        final boolean jpegFrames;
        final EGLContext eglContext;
        final Context context;

        public EncoderConfig(String path, int width, int height, int videoWidth, int videoHeight, int bitRate,
                             boolean jpegFrames, EGLContext eglContext, Context context) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.bitRate = bitRate;
            this.jpegFrames = jpegFrames;
            this.eglContext = eglContext;
            this.context = context;
        }
    }

    private RecordOpenGLCallback callback;
    private EncoderConfig config;
    private AvcEncoder encoder;
    /**
     * The field is volatile because isRecording may be read on another thread than the one that
     * encodes.
     */
    private volatile boolean recording;
    private int textureId;

    public void setCallback(RecordOpenGLCallback callback) {
        this.callback = callback;
    }

    /** The GL texture frames would come from; here frames arrive as pixels instead. */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The encoder itself starts with the first frame, whose interval gives the frame rate. */
    public void startRecording(EncoderConfig config) {
        this.config = config;
        // Dropping the old encoder makes the next frame start a new one with this config.
        encoder = null;
        recording = true;
        Dbug.i(TAG, "record to " + config.path + " texture " + textureId);
    }

    /** One JPEG frame; frameMs is the time one frame stands for. */
    public void frameAvailable(int frameMs, int index, byte[] jpeg) {
        // Frames that do not decode are skipped.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap != null) encode(frameMs, bitmap);
    }

    /** One frame of config width x height ARGB_8888 pixels. */
    public void frameAvailable(int frameMs, int index, IntBuffer pixels) {
        Bitmap bitmap = Bitmap.createBitmap(config.width, config.height, Bitmap.Config.ARGB_8888);
        // The duplicate leaves the caller's buffer position alone. copyPixelsFromBuffer reads from
        // the position, hence the rewind.
        IntBuffer copy = pixels.duplicate();
        copy.rewind();
        bitmap.copyPixelsFromBuffer(copy);
        encode(frameMs, bitmap);
    }

    /**
     * This is synchronized with stopRecording, so a stop never falls between the check and the
     * queueing.
     */
    private synchronized void encode(int frameMs, Bitmap bitmap) {
        if (!recording) return;
        // The frame rate comes from the first frame's time. 40 ms gives 25 fps, 0 ms counts as 1
        // ms (1000 fps), and over 1000 ms gives 1.
        if (encoder == null && !startEncoder(Math.max(1, 1000 / Math.max(1, frameMs)))) return;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, config.videoWidth, config.videoHeight, true);
        Mat rgba = new Mat();
        Utils.bitmapToMat(scaled, rgba);
        Mat rgb = new Mat();
        // Alpha is dropped. The queued rgb Mat is left to the encoder, and only rgba is freed
        // here.
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        rgba.release();
        encoder.MATQueue.offer(rgb);
    }

    private boolean startEncoder(int frameRate) {
        final String path = config.path;
        encoder = new AvcEncoder(config.videoWidth, config.videoHeight, frameRate, config.bitRate);
        encoder.setJpeg(true);
        encoder.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFailed() {
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onSuccess(String written) {
                File file = new File(written);
                // If the move fails, the callback gets the encoder's own file.
                boolean moved = file.renameTo(new File(path));
                if (callback != null) callback.onSuccess(moved ? path : written);
            }

            @Override
            public void onFrame(byte[] data) {
            }

            @Override
            public void onRate() {
            }
        });
        if (encoder.StartThread()) return true;
        // On a failed start, recording ends, so later frames are dropped and onFailed comes once.
        recording = false;
        encoder = null;
        if (callback != null) callback.onFailed();
        return false;
    }

    /** Ends the recording; the callback gets the file once the queued frames are written. */
    public synchronized void stopRecording() {
        recording = false;
        if (encoder != null) encoder.StopThread();
    }
}

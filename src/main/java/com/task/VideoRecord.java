package com.task;

import android.os.Handler;
import android.os.Looper;

import com.belrelin.widget.media.RecordOpenGLCallback;
import com.belrelin.widget.media.component.CameraRecordEncoder2;
import com.fh.hdutil.AppUtils;

import java.io.File;

/**
 * Records the stream's own frames (JPEG frames as the device stand-in sends them) into
 * REC_&lt;ms&gt;.mp4 in the camera folder; its listener hears on the main thread.
 */
public class VideoRecord {

    /** The frame rate the file is written at: the device streams 25 frames a second. */
    private static final int FRAME_MS = 40;

    /**
     * The encoder's callbacks are posted through this so the listener always hears on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private int width = 1280;
    private int height = 720;
    private boolean addMusic;
    private CameraRecordEncoder2 encoder;
    private int frames;

    /** A song will be laid under the recording afterwards. */
    public void setAddMusic(boolean addMusic) {
        this.addMusic = addMusic;
    }

    /**
     * Read by prepare(), so a new size takes effect only with the next recording.
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void prepare(final OnRecordStateListener listener) {
        String path = AppUtils.getCameraPath() + File.separator + AppUtils.getRecordMp4Name();
        encoder = new CameraRecordEncoder2();
        encoder.setCallback(new RecordOpenGLCallback() {
            @Override
            public void onSuccess(final String savePath) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStop(savePath);
                    }
                });
            }

            @Override
            public void onFailed() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError("record failed" + (addMusic ? " (with music)" : ""));
                    }
                });
            }
        });
        // The frame index starts again at 0 for each recording.
        frames = 0;
        // The bit rate is six bits a pixel: 1280 x 720 gives 5,529,600.
        encoder.startRecording(new CameraRecordEncoder2.EncoderConfig(path, width, height, width, height,
                width * height * 6, true, null, null));
        listener.onPrepared();
    }

    /** One frame of the stream; false when it is not taken (not recording, or not a JPEG frame). */
    public boolean write(int type, byte[] data) {
        // The field is read once, so a close() in between cannot turn it null after the check.
        CameraRecordEncoder2 e = encoder;
        if (e == null || !e.isRecording() || data == null || !AppUtils.isJpeg(data)) {
            return false;
        }
        // Each frame lasts FRAME_MS (40 ms), its index counting up from 0.
        e.frameAvailable(FRAME_MS, frames++, data);
        return true;
    }

    /** Ends the recording; the listener's onStop gets the file once it is written. */
    public void close() {
        CameraRecordEncoder2 e = encoder;
        // Cleared before stopping, so write() takes no more frames and a second close() does
        // nothing.
        encoder = null;
        if (e != null) e.stopRecording();
    }
}

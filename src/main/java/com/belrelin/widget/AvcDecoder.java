/*
 * Frames go in through addFrame into a bounded queue. startMediaCodec starts one thread that
 * creates and configures the AVC decoder at the size last set by initDecoder, feeds it queued
 * frames, and hands every finished output as a byte array to the H264CallBack. The thread releases
 * the codec once running goes false. stopDecode ends the loop and empties the queue; output that
 * arrives while no callback is set is dropped.
 */
package com.belrelin.widget;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.fh.util.Dbug;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the stream's H.264 frames with MediaCodec on a thread of its own and hands each
 * decoded YUV picture to its callback's onFrame.
 */
public class AvcDecoder {

    private static final String TAG = "AvcDecoder";

    /**
     * Holds at most 30 frames.
     */
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(30);
    private AvcEncoder.H264CallBack callback;
    private int width;
    private int height;
    private volatile boolean running;

    public AvcDecoder(int width, int height) {
        initDecoder(width, height);
    }

    public boolean checkCallback() {
        return callback != null;
    }

    public void setH264CallBack(AvcEncoder.H264CallBack callback) {
        this.callback = callback;
    }

    /** The picture size the next start decodes at. */
    public void initDecoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Queues a frame; waits at most one frame time for room. */
    public void addFrame(byte[] frame) throws InterruptedException {
        // When the queue stays full for 40 ms the frame is dropped; offer's false result is not
        // checked.
        frames.offer(frame, 40, TimeUnit.MILLISECONDS);
    }

    public void clearFrameList() {
        frames.clear();
    }

    public void startMediaCodec() {
        // A second start while the decode thread runs does nothing.
        if (running) return;
        running = true;
        new Thread("avc-decoder") {
            @Override
            public void run() {
                MediaCodec codec = null;
                try {
                    codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    // No surface is given, so decoded pictures come back as bytes in output
                    // buffers.
                    codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height),
                            null, null, 0);
                    codec.start();
                    decode(codec);
                } catch (Exception e) {
                    Dbug.e(TAG, "decoder: " + e);
                    if (callback != null) callback.onFailed();
                } finally {
                    // Cleared in finally, so a decoder that failed or was stopped can be started
                    // again.
                    running = false;
                    if (codec != null) codec.release();
                }
            }
        }.start();
    }

    private void decode(MediaCodec codec) throws InterruptedException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long pts = 0;
        while (running) {
            byte[] frame = frames.poll(40, TimeUnit.MILLISECONDS);
            if (frame != null) {
                // Waits up to 10 ms for an input buffer; with none free, this frame is dropped.
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    codec.getInputBuffer(in).put(frame);
                    // Timestamps step by 40000 µs, that is 40 ms a frame: 40000, 80000, 120000 and
                    // so on.
                    codec.queueInputBuffer(in, 0, frame.length, pts += 40000, 0);
                }
            }
            // A zero timeout drains only outputs that are already done; a negative result, such as
            // try-again-later or a format change, ends the drain.
            int out = codec.dequeueOutputBuffer(info, 0);
            while (out >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(out);
                byte[] yuv = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(yuv);
                // The buffer goes back to the codec right after copying, before the callback runs.
                codec.releaseOutputBuffer(out, false);
                if (callback != null) callback.onFrame(yuv);
                out = codec.dequeueOutputBuffer(info, 0);
            }
        }
    }

    public void stopDecode() {
        // The decode thread sees this on its next pass, leaves the loop and releases the codec.
        running = false;
        frames.clear();
    }
}

/*
 * Runs ZoomImageThread on two queued frames and checks what its listener receives. A JPEG frame
 * comes back scaled to the thread's 160 by 120 size, and a frame that is not an image is passed on
 * unchanged. After stopThread and join, the last error code reported is the thread's end flag.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.fh.beans.StreamInfo;
import com.fh.hdutil.BitmapUtil;
import com.jieli.lib.stream.udp.IActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives real bitmap encoding and decoding, which the test needs to compress
 * the frame and measure the scaled one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomImageThreadTest {

    @Test
    public void queuedFramesAreScaledAndHandedOn() throws Exception {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        byte[] jpeg = BitmapUtil.bitmapCompress(frame);
        final List<StreamInfo> results = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        ZoomImageThread thread = new ZoomImageThread(160, 120, new IActionListener<StreamInfo>() {
            public void onSuccess(StreamInfo info) {
                results.add(info);
            }

            public void onError(int code, String message) {
                errors.add(code);
            }
        });
        thread.start();
        // Frames come back in the order they were added, so results[0] is the scaled JPEG and
        // results[1] is the three raw bytes.
        thread.addData(new StreamInfo(2, 320, 240, jpeg));
        thread.addData(new StreamInfo(1, 0, 0, new byte[]{1, 2, 3}));
        // stopThread is called right after queuing, yet both frames are expected, so the queue is
        // drained before the thread ends.
        thread.stopThread();
        thread.join(5000);
        // Idling the main looper runs any callbacks queued there before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        Bitmap scaled = BitmapFactory.decodeByteArray(results.get(0).getData(), 0, results.get(0).getData().length);
        assertEquals(160, scaled.getWidth());
        assertEquals(120, scaled.getHeight());
        // Frames that are not images pass through as they came.
        assertEquals(3, results.get(1).getData().length);
        assertEquals(ZoomImageThread.NO_ERROR_END_FLAG, (int) errors.get(errors.size() - 1));
    }
}

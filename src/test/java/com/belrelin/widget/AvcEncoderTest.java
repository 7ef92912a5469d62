/*
 * Feeds 400 solid-colour OpenCV frames to AvcEncoder and checks that it writes a non-empty
 * REC_<digits>.mp4 into DCIM/Camera. The onSuccess callback hands the path back through an array
 * and releases a latch. A polling loop waits up to 20 seconds for the encoder to be running with
 * all three queues empty, then StopThread is called and the latch is awaited for up to 60 seconds.
 */
package com.belrelin.widget;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.belrelin.rxdrone.Host;
import com.fh.hdutil.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AvcEncoderTest {

    @Test
    public void framesBecomeAnMp4InTheCameraFolder() throws Exception {
        // The phone, with its H.264 encoder.
        new Host();
        int w = 64, h = 48;
        OpenCVLoader.initDebug();
        PathUtil.initPath(RuntimeEnvironment.getApplication());

        AvcEncoder encoder = new AvcEncoder(w, h, 25, 9000000);
        final String[] saved = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        encoder.setJpeg(true);
        encoder.setH264CallBack(new AvcEncoder.H264CallBack() {
            public void onFailed() {
            }

            public void onSuccess(String path) {
                saved[0] = path;
                done.countDown();
            }

            public void onFrame(byte[] data) {
            }

            public void onRate() {
            }
        });
        assertTrue(encoder.StartThread());
        // The screen hands over frames faster than the encoder takes them.
        for (int i = 0; i < 400; i++) {
            // Mat saturates the first channel at 255. Frame 12 gets 240, and from frame 13 on
            // (260, 280, and so on) every frame is the same 255, 100, 200.
            encoder.MATQueue.add(new Mat(h, w, CvType.CV_8UC3, new Scalar(i * 20, 100, 200)));
        }
        // Recording stops once the screen has sent its frames and they are being encoded.
        long end = System.currentTimeMillis() + 20000;
        // If the 20 seconds run out, recording is stopped anyway and the assertions below decide
        // the outcome.
        while ((!encoder.encodecRuning || !encoder.MATQueue.isEmpty() || !encoder.cByteQueue.isEmpty()
                || !encoder.BYTEQueue.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        encoder.StopThread();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // saved[0] is read only after the latch has opened, so onSuccess has set it.
        File mp4 = new File(saved[0]);
        assertTrue(mp4.getName().matches("REC_\\d+\\.mp4"));
        assertTrue(mp4.getParent().endsWith("DCIM/Camera"));
        assertTrue(mp4.length() > 0);
    }
}

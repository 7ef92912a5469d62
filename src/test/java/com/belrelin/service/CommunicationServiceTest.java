package com.belrelin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fh.util.Protocol1;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ClassicDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunicationServiceTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ClassicDevice device;

    @Before
    public void startDevice() throws Exception {
        device = new ClassicDevice(new PrintStream(printed, true)).start();
    }

    @After
    public void stopDevice() {
        CommandHub.getInstance().closeClient();
        device.close();
    }

    private void connect() throws Exception {
        CommandHub.getInstance().createClient("192.168.8.1", 2222);
        for (int i = 0; i < 100 && !CommandHub.getInstance().isActive(); i++) Thread.sleep(20);
        assertTrue(CommandHub.getInstance().isActive());
    }

    private void waitPrinted(String text) throws Exception {
        for (int i = 0; i < 100 && !printed.toString().contains(text); i++) Thread.sleep(20);
        assertTrue(printed.toString(), printed.toString().contains(text));
    }

    @Test
    public void openedStreamDeliversJpegFramesToThePlayer() throws Exception {
        connect();
        AVPlayer player = new AVPlayer();
        assertTrue(player.createSocket(2224, -1, "", 2));
        player.setQueueMax(1, 30, 256);
        player.startListening();
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        player.setOnRTStreamListener(new OnRTStreamListener() {
            public void onVideo(byte[] data, int streamType, int streamId) {
                if (streamId == 1) frames.add(data);
            }

            public void onAudio(byte[] data) {
            }

            public void onPhoto(byte[] data) {
            }
        });
        CommandHub.getInstance().sendCommand("1", "0050", "5", "1");
        byte[] jpeg = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
        assertTrue(player.isFrontStreamPlaying());
    }

    @Test
    public void controlPacketReachesTheDevice() throws Exception {
        connect();
        Protocol1 protocol1 = new Protocol1();
        protocol1.setOneKeyFly(true);
        CommandHub.getInstance().sendCommand("3", "0139", com.fh.util.BufChangeHex.toHex(protocol1.packaging()));
        waitPrinted("control");
        System.out.println(printed);
    }
}

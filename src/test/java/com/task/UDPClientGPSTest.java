/*
 * Checks that a Protocol1 packet with throttle 200 and one-key fly set reaches the drone run by
 * DroneStandIn through UDPClientGPS, and that the drone's reply comes back to a registered
 * listener. The test waits for DroneStandIn to log the take-off line, then checks the first byte
 * and the second byte of the first datagram received.
 */
package com.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fh.util.ClientManager;
import com.fh.util.Protocol1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DroneStandIn;
import standin.Waits;

@RunWith(RobolectricTestRunner.class)
public class UDPClientGPSTest {

    /**
     * Runs after every test, even when an assertion fails, so DroneStandIn is stopped and the
     * static clients are released either way.
     */
    @After
    public void tearDown() {
        UDPClientGPS.getInstance().closeGpsUdp();
        UDPClientGPS.getInstance().releaseListener();
        ClientManager.release();
        DroneStandIn.stop();
    }

    @Test
    public void sticksAndTakeOffReachTheDroneAndItsTelemetryComesBack() throws Exception {
        DroneStandIn.start();
        assertTrue(ClientManager.getClient().connect("192.168.80.1"));
        // A thread-safe list, because the listener may add to it from a thread other than the one
        // that reads it.
        final List<byte[]> received = new CopyOnWriteArrayList<>();
        Protocol1 protocol1 = new Protocol1();
        // The log line checked below must read throttle=200 while roll, pitch and yaw stay at 128.
        protocol1.setChannel3(200);
        protocol1.setOneKeyFly(true);

        // As HDManualCtrlActivity.startGpsUdp and its 40 ms rcRunnable do.
        UDPClientGPS clientGPS = UDPClientGPS.getInstance();
        clientGPS.registerGpsUdpListener(new IGpsListener() {
            @Override
            public void onGpsResult(byte[] data) {
                received.add(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        clientGPS.setUpdate(false);
        clientGPS.startGpsUdp(40);
        clientGPS.resume();
        clientGPS.setRockerData(protocol1.packaging());

        // Waits up to 3000 ms for a DroneStandIn line containing "take-off". The assertNotNull
        // below treats null as nothing arriving in time.
        String line = DroneStandIn.awaitLine("take-off", 3000);
        assertNotNull(line);
        // The line is passed as the message, so a failure shows what the drone actually logged.
        assertTrue(line, line.contains("Protocol1/13: roll=128 pitch=128 throttle=200 yaw=128 take-off"));
        // Waits.until runs the main looper every 20 ms for up to 5 s, so callbacks posted there
        // reach the listener before the list is checked.
        assertTrue(Waits.until(() -> !received.isEmpty()));
        // The & 0xff mask turns the signed byte into a value from 0 to 255 so it can equal 0x66.
        assertTrue((received.get(0)[0] & 0xff) == 0x66 && received.get(0)[1] == 15);
    }
}

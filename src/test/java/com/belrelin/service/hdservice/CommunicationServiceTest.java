package com.belrelin.service.hdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.belrelin.rxdrone.MainApplication;
import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.player.RealtimeStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import standin.DroneStandIn;
import standin.Waits;

@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {
    private MainApplication app;
    private ServiceController<CommunicationService> service;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.initApp();
        DroneStandIn.start();
    }

    @After
    public void tearDown() {
        // A test that never sends a command leaves service null.
        if (service != null) {
            service.destroy();
        }
        // The client is reached through a static getClient(), so it lives beyond one test; it is
        // released after each one.
        ClientManager.release();
        DroneStandIn.stop();
    }

    /** Starts (or commands) the service with the intent the application sent. */
    private void run(Intent sent) {
        if (service == null) {
            // Only the first intent builds and creates the service. Later intents go to the same
            // instance, so the close command reaches the service that command 1 connected.
            service = Robolectric.buildService(CommunicationService.class, sent).create();
        }
        service.withIntent(sent).startCommand(0, 1);
    }

    private boolean broadcast(String action) {
        // Any broadcast sent so far in the test counts, not only ones after the last command.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void commandOneConnectsAndTwoCloses() throws Exception {
        app.sendCommandToService(1, "192.168.80.1");
        run(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        assertTrue(Waits.until(() -> broadcast("net_connect")));
        assertTrue(ClientManager.getClient().isConnected());
        assertNotNull(DroneStandIn.awaitLine("APP_ACCESS", 1000));
        Intent access = null;
        // The loop keeps the last dev_access broadcast. If none was sent, access stays null and
        // the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.jieli.dv.running2_dev_access".equals(intent.getAction())) {
                access = intent;
            }
        }
        assertTrue(access.getBooleanExtra("allow_access", false));
        assertTrue(app.getConncetion());
        assertEquals("1", app.getDeviceDesc().getProtocol_version());
        assertTrue(app.getJPEG());

        // CloseSocket starts the service with the close command, and run hands that intent to the
        // same controller.
        app.CloseSocket();
        run(shadowOf(app).getNextStartedService());
        assertTrue(Waits.until(() -> !ClientManager.getClient().isConnected() && !app.getConncetion()));
    }

    @Test
    public void commandOneWithoutAddressDialsTheGateway() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 80 << 16 | 1 << 24;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        app.sendCommandToService(1, null);
        run(shadowOf(app).getNextStartedService());
        assertTrue(Waits.until(() -> ClientManager.getClient().isConnected()));
        assertEquals("192.168.80.1", ClientManager.getClient().getAddress());
    }

    @Test
    public void unreachableDeviceEndsInTheErrorBroadcast() throws Exception {
        DroneStandIn.stop();
        app.sendCommandToService(1, "192.168.80.1");
        run(shadowOf(app).getNextStartedService());
        assertTrue(Waits.until(() -> broadcast("com.jieli.dv.running2_device_connection_error")));
        assertFalse(ClientManager.getClient().isConnected());
        // With the device down, connecting fails and net_connect is never sent.
        assertFalse(broadcast("net_connect"));
    }

    @Test
    public void relayServesTheStreamToThePlayersPort() throws Exception {
        app.sendCommandToService(1, "192.168.80.1");
        run(shadowOf(app).getNextStartedService());
        assertTrue(Waits.until(() -> broadcast("net_connect")));

        // As the HD screen opens its stream (TCP mode: createStream(0, 2229), then the command).
        RealtimeStream stream = new RealtimeStream(0);
        // The stream is created toward the client's address before the player socket dials.
        // Waits.until keeps retrying the dial to loopback port 6789 until something accepts it.
        stream.create(2229, ClientManager.getClient().getAddress());
        stream.configure(new int[]{6666, 6668}, new int[]{1234, 1236});
        final Socket[] player = new Socket[1];
        assertTrue(Waits.until(() -> {
            try {
                player[0] = new Socket(InetAddress.getLoopbackAddress(), 6789);
                return true;
            } catch (IOException e) {
                return false;
            }
        }));
        try {
            ClientManager.getClient().tryToOpenRTStream(0, 0, 640, 360, 15, null);
            DataInputStream in = new DataInputStream(player[0].getInputStream());
            // Each frame reaches the player with a four-byte big-endian length in front, as
            // DataInputStream.readInt reads it; the payload follows.
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            assertEquals(0xFF, frame[0] & 0xff);
            assertEquals(0xD8, frame[1] & 0xff);
        } finally {
            // The finally block closes the socket and releases the stream even when an assertion
            // above fails.
            player[0].close();
            stream.release();
        }
    }
}

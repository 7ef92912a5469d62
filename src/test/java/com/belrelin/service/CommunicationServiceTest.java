package com.belrelin.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.belrelin.rxdrone.MainApplication;
import com.fh.util.BufChangeHex;
import com.fh.util.Protocol1;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ClassicDevice;
import standin.DroneStandIn;
import standin.Waits;

/**
 * The classic device link, from the service's commands to the device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunicationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CommunicationService> service;

    @Before
    public void startDevice() throws Exception {
        DroneStandIn.start();
        DroneStandIn.clearLog();
        // Only onCreate runs here; onStartCommand runs only when command() hands the service an
        // intent.
        service = Robolectric.buildService(CommunicationService.class).create();
    }

    @After
    public void stopDevice() {
        service.destroy();
        DroneStandIn.stop();
    }

    /** Sends a service command as the classic screen does, and runs the service with it. */
    private void command(int command) {
        Intent intent = new Intent(app, CommunicationService.class).putExtra("service_command", command);
        MainApplication.sendToService(app, intent);
        // The intent is taken back from the shadow, not built here, so the intent that
        // sendToService actually started is the one that runs; it runs with flags 0 and start id
        // 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Idling the main looper for 300 ms lets work the command posted run before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The last broadcast with this action and, when cmd is given, a state of that command. */
    private Intent broadcast(String action, String extra, String cmd) throws Exception {
        // A one-element array, because the lambda below can't assign a local variable.
        Intent[] found = new Intent[1];
        assertTrue(action + " " + cmd, Waits.until(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                // With cmd null any broadcast of the action matches. Otherwise the extra must hold
                // a StateInfo whose getCmdNumber equals cmd. The loop keeps the last match, so the
                // latest state wins, and Waits.until retries the whole scan until something
                // matches; if nothing does, the assertion message names the action and cmd.
                if (action.equals(i.getAction()) && (cmd == null
                        || cmd.equals(((StateInfo) i.getSerializableExtra(extra)).getCmdNumber()))) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private Intent broadcast(String action) throws Exception {
        return broadcast(action, null, null);
    }

    private String[] state(String action, String extra, String cmd) throws Exception {
        // Only the parameters of the matched StateInfo are returned, e.g. {"1", "card ready"} for
        // the card state 0011.
        return ((StateInfo) broadcast(action, extra, cmd).getSerializableExtra(extra)).getParam();
    }

    /** The line the device stand-in printed with this text (the main looper runs meanwhile). */
    private static String printed(String text) throws Exception {
        String[] line = new String[1];
        assertTrue(text, Waits.until(() -> (line[0] = awaitLine(text)) != null));
        return line[0];
    }

    private static String awaitLine(String text) {
        try {
            return DroneStandIn.awaitLine(text, 0);
        } catch (InterruptedException e) {
            // The InterruptedException from awaitLine is rethrown unchecked, so this helper can be
            // called inside the lambda in printed as a plain expression.
            throw new IllegalStateException(e);
        }
    }

    private void connect() throws Exception {
        command(1);
        broadcast("com.jieli.dv.running2_init_ctp_socket_success");
        // The app's connect returns before the device has taken the connection on.
        printed("classic: app connected");
    }

    @Test
    public void initCommandConnectsToTheDevice() throws Exception {
        connect();
        // CommandHub is a singleton, so its state after connect carries the link the service
        // opened.
        assertTrue(CommandHub.getInstance().isActive());
        printed("classic < PUT 1 0029 ");
    }

    @Test
    public void deviceRepliesFanOutAsBroadcasts() throws Exception {
        connect();
        // On connect the device sends the card state; the version text is fetched, then the
        // description request is answered by setting the device clock.
        assertArrayEquals(new String[]{"1", "card ready"}, state("com.jieli.dv.running2_sdcard_state", "sdcard_state", "0011"));
        // The regex only checks the shape after "0040": one four-digit group, then five two-digit
        // groups. The actual values depend on when the test runs.
        assertTrue(printed("classic < PUT 1 0040 ").matches(".* \\d{4} \\d\\d \\d\\d \\d\\d \\d\\d \\d\\d"));
        assertEquals("RXDRONE-CAM 1.0", PreferencesHelper.getSharedPreferences(app).getString("device_version_msg", null));

        // The three sends differ in their first argument and command number, and each one comes
        // back under a different action: 0136 as flying data, 0057 as special data, 3100 as
        // generic data.
        ClassicDevice.get().send("3", "0136", "42");
        ClassicDevice.get().send("1", "0057", "12");
        ClassicDevice.get().send("1", "3100", "1");
        assertArrayEquals(new String[]{"42"}, state("com.jieli.dv.running2_flying_data", "special_state", "0136"));
        assertArrayEquals(new String[]{"12"}, state("com.jieli.dv.running2_special_data", "special_state", "0057"));
        assertArrayEquals(new String[]{"1"}, state("com.jieli.dv.running2_generic_data", "generic_state", "3100"));
        // CommandManager keeps the last value the device reported for each command number, so 0057
        // reads back "12".
        assertEquals("12", CommandManager.getInstance().getDeviceStatus("0057"));

        // A reported SSID becomes current and the device is asked for its password.
        ClassicDevice.get().send("1", "0005", "CAM-2");
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(app);
        // The password is stored under a key equal to the SSID, and it shows up only after the
        // device answers, so the check is polled.
        assertTrue(Waits.until(() -> "12345678".equals(prefs.getString("CAM-2", null))));
        assertEquals("CAM-2", prefs.getString("current_wifi_ssid", null));
    }

    @Test
    public void confirmedSsidChangeClosesTheLinkAndKeepsThePassword() throws Exception {
        connect();
        PreferencesHelper.putStringValue(app, "current_wifi_ssid", "CAM-1");
        PreferencesHelper.putStringValue(app, "CAM-1", "secret");
        ((MainApplication) app).setModifySSID(true);
        ClassicDevice.get().send("1", "0005", "CAM-2");
        broadcast("com.jieli.dv.running2_change_ssid_success");
        printed("classic < PUT 1 0035 1");
        // Both this and the close command report the error code 4168; a lost link reports
        // CommandHub.ERROR_LINK_LOST instead.
        assertEquals(4168, broadcast("com.jieli.dv.running2_device_connection_error").getIntExtra("device_connection_error", 0));
        assertFalse(CommandHub.getInstance().isActive());
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(app);
        assertEquals("CAM-2", prefs.getString("current_wifi_ssid", null));
        assertEquals("secret", prefs.getString("CAM-2", null));
    }

    @Test
    public void closeAndClearCommands() throws Exception {
        connect();
        ClassicDevice.get().send("1", "0001", "1");
        // The status is awaited first, so a null after command 3 can only come from command 3
        // clearing it.
        assertTrue(Waits.until(() -> "1".equals(CommandManager.getInstance().getDeviceStatus("0001"))));
        command(3);
        assertNull(CommandManager.getInstance().getDeviceStatus("0001"));

        command(2);
        assertEquals(4168, broadcast("com.jieli.dv.running2_device_connection_error").getIntExtra("device_connection_error", 0));
        assertFalse(CommandHub.getInstance().isActive());
        printed("classic: app disconnected");
    }

    @Test
    public void lostLinkIsReportedAsConnectionError() throws Exception {
        connect();
        // Stopping the device in the middle of the link is what causes the error here; tearDown
        // stops it again.
        DroneStandIn.stop();
        assertEquals(CommandHub.ERROR_LINK_LOST, broadcast("com.jieli.dv.running2_device_connection_error")
                .getIntExtra("device_connection_error", 0));
        assertFalse(CommandHub.getInstance().isActive());
    }

    @Test
    public void openedStreamDeliversJpegFramesToThePlayer() throws Exception {
        connect();
        // The player as the classic control screen sets it up.
        AVPlayer player = new AVPlayer();
        assertTrue(player.createSocket(2224, -1, "", 2));
        player.setQueueMax(1, 30, 256);
        player.startListening();
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        player.setOnRTStreamListener(new OnRTStreamListener() {
            public void onVideo(byte[] data, int streamType, int streamId) {
                // Only frames with stream type 2 and stream id 1 are queued, and everything else
                // the player delivers is dropped.
                if (streamId == 1 && streamType == 2) frames.add(data);
            }

            public void onAudio(byte[] data) {
            }

            public void onPhoto(byte[] data) {
            }
        });
        CommandHub.getInstance().sendCommand("1", "0050", "5", "1");
        // poll waits up to 5 seconds and returns null if no frame arrived, which then fails
        // assertNotNull.
        byte[] jpeg = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(jpeg);
        // The class runs in NATIVE graphics mode, so BitmapFactory really decodes the bytes and
        // the 1280x720 size comes from the frame data.
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
        assertTrue(player.isFrontStreamPlaying());
        // The open reply reaches the screen as special data with the stream size.
        assertArrayEquals(new String[]{"0", "5", "0", "1280", "720", "8", "66666"},
                state("com.jieli.dv.running2_special_data", "special_state", "0050"));
    }

    @Test
    public void controlPacketReachesTheDeviceDecoded() throws Exception {
        connect();
        Protocol1 protocol1 = new Protocol1();
        protocol1.setOneKeyFly(true);
        CommandHub.getInstance().sendCommand("3", "0139", BufChangeHex.toHex(protocol1.packaging()));
        assertTrue(printed("[classic] Protocol1/13:").endsWith(" take-off"));
    }
}

/*
 * Checks the drone client end to end against DroneStandIn, started in the test. The client
 * connects, registers a notification listener, sends a flight-control packet and a photo request,
 * then asks for the image flip and sets it. Replies and notifications arrive through callbacks
 * into two lists that the test polls, and DroneStandIn's log lines confirm what it received.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fh.hdutil.DeviceClientCmd;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DroneStandIn;
import standin.Waits;

@RunWith(RobolectricTestRunner.class)
public class DeviceNotifyTest {
    /**
     * The listener and the response callback add to these lists while the test thread iterates
     * them; a copy-on-write list keeps find from hitting a concurrent modification.
     */
    private final List<NotifyInfo> notes = new CopyOnWriteArrayList<>();
    private final List<Integer> answers = new CopyOnWriteArrayList<>();
    /**
     * Collects each reply code; the PUT below is expected to be answered with 1.
     */
    private final SendResponse response = new SendResponse() {
        @Override
        public void onResponse(Integer code) {
            answers.add(code);
        }
    };

    @After
    public void tearDown() {
        // Releasing the client and stopping DroneStandIn after each test leaves nothing connected
        // for the next one.
        ClientManager.release();
        DroneStandIn.stop();
    }

    /**
     * The wait's result is ignored, so on a timeout this returns null and the caller must check
     * it.
     */
    private NotifyInfo await(final String topic) throws InterruptedException {
        Waits.until(() -> find(topic) != null);
        return find(topic);
    }

    /**
     * Returns the first notification with the topic, so a later one with the same topic is never
     * seen.
     */
    private NotifyInfo find(String topic) {
        for (NotifyInfo info : notes) {
            if (info.getTopic().equals(topic)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void settingCmdIsAnsweredAndNotificationsReachTheListener() throws Exception {
        DroneStandIn.start();
        DeviceClient client = ClientManager.getClient();
        assertTrue(client.connect("192.168.80.1"));
        client.registerNotifyListener(new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo info) {
                notes.add(info);
            }
        });

        // As HDManualCtrlActivity.sendControlCmd puts a landing packet.
        Protocol1 protocol1 = new Protocol1();
        protocol1.setOneKeyDown(true);
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FLIGHT_CONTROL");
        cmd.setOperation("PUT");
        // The bytes from Protocol1.packaging go out as a hex string in the DRONE_DATA parameter.
        cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packaging()));
        client.tryToPut(cmd, response);
        // Waits for reply code 1, then for DroneStandIn to log the decoded packet, with all four
        // stick values at 128 and the land flag set.
        assertTrue(Waits.until(() -> answers.contains(1)));
        assertNotNull(DroneStandIn.awaitLine("[tcp-cmd] Protocol1/13: roll=128 pitch=128 throttle=128 yaw=128 land", 1000));

        client.tryToTakePhoto(response);
        NotifyInfo photo = await("PHOTO_CTRL");
        assertNotNull(photo);
        assertEquals(0, photo.getErrorType());
        // The photo notification reports no error and carries the first photo's path in its desc
        // parameter.
        assertTrue(photo.getParams().get("desc").contains("\"path\":\"/DCIM/1/PHOTO/IMG_0001.JPG\""));

        // The image flip the HD screen asks for: the state comes back, the other one is set.
        DeviceClientCmd.getInstance().requstFlip();
        // The flip state comes back in the fsd parameter of FLIGHT_FLIP and is passed to
        // exchangeRev as an int; DroneStandIn then logs the flip turned on.
        DeviceClientCmd.getInstance().exchangeRev(Integer.parseInt(await("FLIGHT_FLIP").getParams().get("fsd")));
        assertNotNull(DroneStandIn.awaitLine("image flip on", 2000));
    }
}

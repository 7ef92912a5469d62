package com.fh.hdutil;

import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * HD device commands that have no call of their own on the client: image flip, the fixed
 * (picture-in-picture) stream and the 5 GHz Wi-Fi band. Answers come back as notifications of
 * the same topic.
 */
public class DeviceClientCmd {
    private static DeviceClientCmd instance;

    public static synchronized DeviceClientCmd getInstance() {
        if (instance == null) {
            instance = new DeviceClientCmd();
        }
        return instance;
    }

    /** Asks the device for its image-flip state ("fsd"). */
    public void requstFlip() {
        send("FLIGHT_FLIP", "GET");
    }

    /** Sets the image flip to the other state than the one the device reported. */
    public void exchangeRev(int state) {
        send("FLIGHT_FLIP", "PUT", "fsd", state == 1 ? "0" : "1");
    }

    public void closeFixRTS() {
        send("CLOSE_FIX_RT_STREAM", "PUT");
    }

    /** Switches the camera of the fixed stream, which restarts with these settings. */
    public void changeFixRTS(int format, int width, int height, int fps, int rate) {
        send("CHANGE_FIX_RT_STREAM", "PUT", "format", String.valueOf(format), "w", String.valueOf(width),
                "h", String.valueOf(height), "fps", String.valueOf(fps), "rate", String.valueOf(rate));
    }

    public void changeWifiOn5G(boolean on) {
        send("WIFI_5G", "PUT", "status", on ? "1" : "0");
    }

    private void send(String topic, String operation, String... keyValues) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation(operation);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            cmd.setParams(keyValues[i], keyValues[i + 1]);
        }
        ClientManager.getClient().tryToPut(cmd, null);
    }
}

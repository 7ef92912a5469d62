package com.fh.hdutil;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the HD device's second command link, over UDP, which carries the flight-control packets
 * of devices that take them there (DeviceDesc ctl_typeB); the hd CommunicationService connects it.
 */
public class UDPClientManager {
    private static DeviceClient client;

    /**
     * Made on first use and shared by every caller until release; nothing here connects it.
     */
    public static synchronized DeviceClient getClient() {
        if (client == null) {
            client = new DeviceClient(DeviceClient.UDP);
        }
        return client;
    }

    /**
     * After release the next getClient() builds a fresh UDP client.
     */
    public static synchronized void release() {
        if (client != null) {
            client.close();
            client = null;
        }
    }
}

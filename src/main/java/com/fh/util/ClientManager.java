package com.fh.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the one command-link client to the HD device (TCP); the hd CommunicationService connects it.
 */
public class ClientManager {
    private static DeviceClient client;

    /**
     * Made on first use and shared by every caller; connecting is left to the service.
     */
    public static synchronized DeviceClient getClient() {
        if (client == null) {
            client = new DeviceClient(DeviceClient.TCP);
        }
        return client;
    }

    /** Closes the client; the next getClient() makes a new one. */
    public static synchronized void release() {
        if (client != null) {
            client.close();
            client = null;
        }
    }
}

package com.task;

/**
 * What the drone sends back on the control-packet link of {@link UDPClientGPS}.
 */
public interface IGpsListener {
    /**
     * Called on the main thread with a copy of the datagram's bytes.
     */
    void onGpsResult(byte[] data);

    /**
     * code -1: the link could not open; -2: a send failed.
     */
    void onError(int code, String message);
}

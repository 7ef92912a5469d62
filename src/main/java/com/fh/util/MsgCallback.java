package com.fh.util;

import android.os.Message;

/**
 * Receives the channel values a control view produces (the values travel in the message's bundle).
 */
public interface MsgCallback {
    /**
     * Read the channel values from msg's bundle.
     */
    void onCallback(Message msg);

    void onReset(Message msg);
}

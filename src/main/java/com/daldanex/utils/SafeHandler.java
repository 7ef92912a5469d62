package com.daldanex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands each message to its Callback through a weak reference, so a
 * pending message does not keep a finished activity alive.
 */
public class SafeHandler extends Handler {
    private final WeakReference<Handler.Callback> target;

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        target = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = target.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}

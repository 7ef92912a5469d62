package com.fh.util;

import android.os.Environment;

/**
 * Free room on the phone's shared storage, where photos and videos go.
 */
public class StorageUtil {

    public static long getSdCardFreeBytes() {
        // Bytes usable by this app, which can be fewer than the free bytes.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}

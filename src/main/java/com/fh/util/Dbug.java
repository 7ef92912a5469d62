/*
 * Forwards v, d, i, w and e messages to Android's Log only while the static flag is set;
 * openOrCloseDebug switches it for the whole process.
 */
package com.fh.util;

import android.util.Log;

/**
 * The app's log switch: every call goes to {@link Log} while debugging is on.
 */
public class Dbug {
    /**
     * On by default, so messages are logged until openOrCloseDebug(false) is called.
     */
    private static boolean isDebug = true;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}

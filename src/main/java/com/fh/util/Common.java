package com.fh.util;

import java.util.Locale;

/**
 * Time labels for the recording and music counters.
 */
public class Common {

    /**
     * Seconds as HH:MM:SS.
     */
    public static String intToTime(int seconds) {
        // Hours are not wrapped: 90061 seconds gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Seconds as MM:SS.
     */
    public static String intToTime2(int seconds) {
        // Minutes grow past 59: 3725 seconds gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormate {
    /**
     * A time as yyyyMMddHHmmss: usable in file names, and a number, so the album's comparators
     * order files by it.
     */
    public static String formatYMD_HMS(long millis) {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }
}

package com.micro.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last known device status, by command number, as the classic device reported it.
 */
public class CommandManager {
    private static CommandManager sInstance;
    /**
     * A concurrent map, so threads can read and write at once; a null cmdNumber or value throws
     * NullPointerException.
     */
    private final Map<String, String> mStatus = new ConcurrentHashMap<>();

    public static synchronized CommandManager getInstance() {
        if (sInstance == null) sInstance = new CommandManager();
        return sInstance;
    }

    public void setDeviceStatus(String cmdNumber, String value) {
        // A later report for the same command replaces the earlier value.
        mStatus.put(cmdNumber, value);
    }

    /** The stored value, or null when the device has not reported it. */
    public String getDeviceStatus(String cmdNumber) {
        return mStatus.get(cmdNumber);
    }

    public void clearDeviceStatus() {
        mStatus.clear();
    }
}

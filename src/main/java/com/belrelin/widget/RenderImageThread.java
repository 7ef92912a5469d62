package com.belrelin.widget;

/**
 * Picture settings the HD screen hands to the frame rendering: whether the picture is shown
 * mirrored the device's way (isRev) and whether the music-video mode is on (iSMVmode).
 */
public class RenderImageThread {
    /**
     * Volatile, so a change made on one thread is seen by others.
     */
    public static volatile boolean isRev = true;
    public static volatile boolean iSMVmode = false;
}

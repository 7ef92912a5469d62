package com.fh.util;

/**
 * The state of a GPS aircraft's link: the flight commands and settings the screen gives it, the
 * verification and ID its remote reports, and the last telemetry frame.
 */
public class ProtocolOfGPS {

    /** The aircraft still has to answer the init request. */
    public boolean needInitialized = true;
    /** A one-shot command is pending; cleared once it has gone out. */
    public boolean needNormalCmd;
    /** The aircraft's reply verified the link. */
    public boolean verify;
    /**
     * The remote's ID, one byte each, as its reply reports it.
     */
    public byte rxID0, rxID1, rxID2, rxID3;

    /**
     * Only one command waits at a time; a later call replaces one not yet sent.
     */
    private static final int CMD_NONE = 0, CMD_UNLOCK = 1, CMD_TAKEOFF = 2, CMD_LAND = 3, CMD_RTH = 4,
            CMD_STOP = 5, CMD_CALIBRATE = 6;

    private int command = CMD_NONE;
    private boolean headless;
    private int speed;
    /**
     * Trims start at 128, the middle of a 0..255 range.
     */
    private int trim1 = 128, trim2 = 128, trim4 = 128;
    private byte[] planeData;

    /**
     * needNormalCmd keeps the command pending until the sender clears it.
     */
    private void command(int cmd) {
        command = cmd;
        needNormalCmd = true;
    }

    public void setGpsUnlock() {
        command(CMD_UNLOCK);
    }

    public void setGpsTakeoff() {
        command(CMD_TAKEOFF);
    }

    public void setGpsLand() {
        command(CMD_LAND);
    }

    public void setGpsRth() {
        command(CMD_RTH);
    }

    public void setGpsStop() {
        command(CMD_STOP);
    }

    public void calibrateAccelerometer() {
        command(CMD_CALIBRATE);
    }

    public void setHeadness(boolean headless) {
        this.headless = headless;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTrim1(int trim) {
        trim1 = trim;
    }

    public void setTrim2(int trim) {
        trim2 = trim;
    }

    public void setTrim4(int trim) {
        trim4 = trim;
    }

    /** The aircraft's telemetry frame, as received. */
    public void setPlaneData(byte[] data) {
        // Copied so later reuse of the caller's buffer cannot change the stored frame; null data
        // throws.
        planeData = data.clone();
    }
}

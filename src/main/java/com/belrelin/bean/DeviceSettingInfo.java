package com.belrelin.bean;

/**
 * The HD camera's stream settings: the camera in use (0 front, 1 rear), whether a rear camera
 * exists, frame and sample rates of both cameras and the front stream format (0 MJPEG).
 */
public class DeviceSettingInfo {
    /**
     * 0 (front) until set.
     */
    private int cameraType;
    private boolean existRearView;
    /**
     * Frame rates default to 30 and sample rates to 8000 Hz. Only the camera type has a setter
     * here.
     */
    private int frontRate = 30;
    private int rearRate = 30;
    private int frontSampleRate = 8000;
    private int rearSampleRate = 8000;
    /**
     * 0 (MJPEG) by default.
     */
    private int frontFormat;

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isExistRearView() {
        return existRearView;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }

    public int getFrontFormat() {
        return frontFormat;
    }
}

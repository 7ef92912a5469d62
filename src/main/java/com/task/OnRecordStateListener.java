package com.task;

/**
 * States of a VideoRecord: ready to take frames, stopped with its file, or failed.
 */
public interface OnRecordStateListener {
    void onPrepared();

    /**
     * videoPath names the finished file.
     */
    void onStop(String videoPath);

    void onError(String message);
}

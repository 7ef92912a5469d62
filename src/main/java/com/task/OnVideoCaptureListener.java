package com.task;

/**
 * Results of a VideoCapture: the JPEG of a shot (single) or of a panorama frame, the saved
 * photo's path, or a failure.
 */
public interface OnVideoCaptureListener {
    /**
     * isSingle false means a panorama frame; only single shots are followed by onCompleted.
     */
    void onSuccess(byte[] jpeg, boolean isSingle);

    void onFailed();

    void onCompleted(String path);
}

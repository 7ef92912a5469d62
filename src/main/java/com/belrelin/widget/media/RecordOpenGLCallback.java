package com.belrelin.widget.media;

/**
 * The end of a recording by CameraRecordEncoder2: the saved file, or the failure.
 */
public interface RecordOpenGLCallback {
    /**
     * This is the configured path, or the encoder's own file when moving it failed.
     */
    void onSuccess(String savePath);

    void onFailed();
}

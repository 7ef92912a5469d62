// Stand-in for RxFFmpeg's editor callback: the result of one EpEditor job.
package io.microshow.rxffmpeg;

public interface OnEditorListener {
    void onSuccess();

    void onFailure(String message);

    void onProgress(float progress);
}

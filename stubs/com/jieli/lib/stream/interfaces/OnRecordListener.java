// Stand-in for the JieLi stream SDK's recording callback (not served by any registry here).
package com.jieli.lib.stream.interfaces;

public interface OnRecordListener {
    void onStart(String file);

    void onError(int errorCode, String msg);

    void onCompletion(String file, boolean isImage, boolean isaudio);
}

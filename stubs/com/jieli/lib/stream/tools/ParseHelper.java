// Stand-in for the JieLi stream SDK's device text helper (not served by any registry here):
// fetches the device's text files (version match, video info, capture info) over the command
// link (CommandHub's FIL lines) and keeps the last states the app hands it.
package com.jieli.lib.stream.tools;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParseHelper {
    private static ParseHelper sInstance;
    private final Map<String, String> mTexts = new ConcurrentHashMap<>();
    private final Map<String, String> mStates = new ConcurrentHashMap<>();
    private volatile String mDeviceVersionMsg;

    public interface ResponseListener {
        void onResponse(boolean result);
    }

    public static synchronized ParseHelper getInstance() {
        if (sInstance == null) sInstance = new ParseHelper();
        return sInstance;
    }

    public void updateState(String cmdNumber, String param) {
        mStates.put(cmdNumber, param);
    }

    /** The version text fetched last, or null. */
    public String getDeviceVersionMsg() {
        return mDeviceVersionMsg;
    }

    public void requestDeviceVersionText(Context context, final String name, final ResponseListener listener) {
        CommandHub.getInstance().requestFile(name, new ResponseListener() {
            public void onResponse(boolean result) {
                if (result) mDeviceVersionMsg = mTexts.get(name).trim();
                listener.onResponse(result);
            }
        });
    }

    public void requestVideoInfoText(Context context, String name, ResponseListener listener) {
        CommandHub.getInstance().requestFile(name, listener);
    }

    /** The capture text of the given capture size is the device's "capture_<size>.txt". */
    public void requestCaptureText(Context context, int captureSize, ResponseListener listener) {
        CommandHub.getInstance().requestFile("capture_" + captureSize + ".txt", listener);
    }

    void putText(String name, String text) {
        if (text == null) {
            mTexts.remove(name);
        } else {
            mTexts.put(name, text);
        }
    }
}

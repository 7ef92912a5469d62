package com.fh.listener;

import android.net.wifi.WifiInfo;

/**
 * Wi-Fi events from {@link com.Util.WifiHelper}. Error codes: 61171 wrong password, 61172 Wi-Fi
 * switched off, 61173 the network could not be joined, 61174 the network was lost.
 */
public interface OnWifiCallBack {
    void onConnected(WifiInfo info);

    /**
     * errorCode is one of the four codes listed above.
     */
    void onError(int errorCode);
}

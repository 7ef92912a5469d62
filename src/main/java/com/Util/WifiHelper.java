/*
 * Wraps the system WifiManager for one application context. Queries read the Wi-Fi state, the
 * joined SSID and the DHCP gateway. Registering the first callback also registers one broadcast
 * receiver for network, Wi-Fi and supplicant state changes. Each broadcast goes through dispatch,
 * which either calls onConnected on every callback or picks one error code and calls onError on
 * every callback. The receiver stays registered until unregistering leaves the callback list
 * empty.
 */
package com.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fh.listener.OnWifiCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's Wi-Fi: state, SSID and gateway, and the system's Wi-Fi broadcasts handed to the
 * registered callbacks (joined a network, or an {@link OnWifiCallBack} error code).
 */
public class WifiHelper {
    private static WifiHelper instance;
    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Copy-on-write, so a callback may unregister itself while dispatch is iterating without a
     * ConcurrentModificationException.
     */
    private final List<OnWifiCallBack> callbacks = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    private WifiHelper(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The helper of the running application. */
    public static synchronized WifiHelper getInstance(Context context) {
        // A call with a different application context builds a fresh helper with no callbacks and
        // no receiver.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    /** An SSID without the quotes Android puts around it; "" for none or an unknown one. */
    public static String formatSSID(String ssid) {
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // The length check keeps a lone quote, which both starts and ends with a quote, from
        // reaching substring(1, 0); "\"Home\"" becomes Home.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public boolean isWifiOpen() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiOpened() {
        return isWifiOpen();
    }

    public boolean isWifiClosed() {
        return !isWifiOpen();
    }

    public String getCurrentConnectedSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? "" : formatSSID(info.getSSID());
    }

    /** The gateway of the joined Wi-Fi as a dotted address, or null when there is none. */
    public String getGateWay(Context context) {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // Wi-Fi off, no DHCP info or a zero gateway all give null.
        if (!isWifiOpen() || dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        int g = dhcp.gateway;
        // The int holds the address with its first byte lowest, so bytes are read from the low
        // end: 0x0100A8C0 gives 192.168.0.1. The 0xff mask also drops the sign bits that >> copies
        // in for the top byte.
        return (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
    }

    public void registerOnWifiCallback(OnWifiCallBack callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // The receiver is registered on the first call, even when that callback is null or already
        // present, and all callbacks share it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    dispatch(intent);
                }
            };
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterOnWifiCallback(OnWifiCallBack callback) {
        callbacks.remove(callback);
        // The receiver is unregistered and cleared only when the last callback goes, so a later
        // register makes a new one.
        if (callbacks.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void dispatch(Intent intent) {
        String action = intent.getAction();
        // 0 means no error; each broadcast yields at most one code.
        int error = 0;
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED) {
                error = 61172;
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                error = 61171;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (network != null && network.isConnected()) {
                // A joined network goes to onConnected with the current connection info and never
                // to onError.
                for (OnWifiCallBack callback : callbacks) {
                    callback.onConnected(wifiManager.getConnectionInfo());
                }
            } else if (network != null && network.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                error = 61173;
            } else if (network != null && network.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED
                    && isWifiOpen()) {
                // A disconnect counts as an error only while Wi-Fi is still enabled.
                error = 61174;
            }
        }
        if (error != 0) {
            for (OnWifiCallBack callback : callbacks) {
                callback.onError(error);
            }
        }
    }
}

/*
 * Checks under Robolectric that WifiHelper reads the Wi-Fi gateway from the DHCP info as a dotted
 * address, and that it passes Wi-Fi broadcasts to a registered OnWifiCallBack in the order they
 * were sent.
 */
package com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fh.listener.OnWifiCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

    @Test
    public void gatewayAndWifiEventsReachTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiHelper helper = WifiHelper.getInstance(app);
        // No DhcpInfo has been set on the shadow yet, so no gateway is expected.
        assertNull(helper.getGateWay(app));
        DhcpInfo dhcp = new DhcpInfo();
        // The first octet sits in the lowest byte: 192, 168, 80 and 1, from low byte to high, give
        // 192.168.80.1.
        dhcp.gateway = 192 | 168 << 8 | 80 << 16 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertEquals("192.168.80.1", helper.getGateWay(app));

        final List<String> events = new ArrayList<>();
        helper.registerOnWifiCallback(new OnWifiCallBack() {
            @Override
            public void onConnected(WifiInfo info) {
                events.add("connected");
            }

            @Override
            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }
        });
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true,
                NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // Under Robolectric's paused main looper the broadcasts are delivered only when the looper
        // runs, so the list stays empty until this call.
        shadowOf(Looper.getMainLooper()).idle();
        // The connected network-state broadcast reaches onConnected, and Wi-Fi turning disabled
        // reaches onError with the code shown.
        assertEquals("[connected, error 61172]", events.toString());
    }
}

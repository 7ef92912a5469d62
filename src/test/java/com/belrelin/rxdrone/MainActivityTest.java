/*
 * Drives MainActivity under Robolectric through Host and checks how the home screen answers the
 * Wi-Fi state, device broadcasts and taps: which screen each tap asks for, which toast, dialog or
 * permission request appears, and which DroneStandIn log line shows the link. Each test gets a
 * fresh Host field; home() opens the screen and lets 500 ms pass, and tap() moves the main
 * looper's clock before clicking and reads the started intent from the activity's shadow. tearDown
 * closes the host and stops DroneStandIn, so no activity, service or link outlives a test.
 */
package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.Util.PreferencesHelper;
import com.belrelin.dialog.RxAlbumDialog;
import com.daldanex.activity.AlbumListActivity;
import com.jieli.lib.stream.beans.StateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new Host per test instance; its constructor resets the tap guard's last click time, so the
     * first tap of a test is not taken for a double click.
     */
    private final Host host = new Host();

    @After
    public void tearDown() throws Exception {
        host.close();
        DroneStandIn.stop();
    }

    /**
     * Opens the home screen as the only activity and lets 500 ms of app time pass: ten 50 ms steps
     * in which Host dispatches what the screen starts.
     */
    private MainActivity home() throws Exception {
        MainActivity home = (MainActivity) host.start(new Intent(app, MainActivity.class));
        host.run(500);
        return home;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** A tap, ms after the one before, and the screen it opened (null for none); toasts start anew. */
    private static Intent tap(MainActivity home, int id, long ms) {
        // Moving the clock first sets the gap since the last tap: 600 ms clears the 500 ms
        // double-tap window, while 100 ms, as in the start test's second tap, does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Cleared so showedToast sees only toasts this tap raised.
        ShadowToast.reset();
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click asked for no activity.
        return shadowOf(home).getNextStartedActivity();
    }

    /** A device broadcast reaches the home screen, which shows the toast. */
    private void hear(Intent broadcast, int toast) throws Exception {
        ShadowToast.reset();
        app.sendBroadcast(broadcast);
        // One 50 ms step lets the main looper deliver the broadcast to the home screen's receiver
        // before the toast is checked.
        host.run(50);
        assertTrue(ShadowToast.showedToast(app.getString(toast)));
    }

    @Test
    public void homeFollowsTheWifiAndTheDevice() throws Exception {
        DroneStandIn.start();
        // Cleared so awaitLine matches only lines logged after this point.
        DroneStandIn.clearLog();
        Host.joinWifi("RXDRONE-HD", "192.168.80.1");
        MainActivity home = home();
        assertEquals("RXDRONE-HD", text(home, R.id.m_ssid));
        // Waits up to 5000 ms for the command link line; a null result fails the assert.
        assertNotNull(DroneStandIn.awaitLine("[hd] app connected to the command link", 5000));
        // Closed so the second home screen starts on the other network with no activity left from
        // the first.
        host.close();

        DroneStandIn.clearLog();
        Host.joinWifi("RXDRONE-CAM", "192.168.8.1");
        home = home();
        assertNotNull(DroneStandIn.awaitLine("classic: app connected", 5000));

        // Joined a network without a gateway: disconnected, and the screens hear net_lost.
        Host.joinWifi("Cafe", null);
        // The network-change broadcast makes the home screen read the Wi-Fi again; with no gateway
        // set, it shows the disconnect text.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        host.run(100);
        assertEquals(app.getString(R.string.disconnect_wifi), text(home, R.id.m_ssid));
        boolean lost = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Default true: a net_lost broadcast without the Heartbeat extra does not count, only
            // one that carries false.
            lost |= "net_lost".equals(sent.getAction()) && !sent.getBooleanExtra("Heartbeat", true);
        }
        assertTrue(lost);

        // The SD card state from the device turns on the app's card flag and raises the online
        // toast.
        hear(new Intent("com.jieli.dv.running2_sdcard_state")
                .putExtra("sdcard_state", new StateInfo("1", "0027", new String[]{"1"})), R.string.sdcard_online);
        assertTrue(MainApplication.getApplication().isSdcardExist());
        hear(new Intent("com.jieli.dv.running2_dev_access").putExtra("allow_access", false), R.string.dev_refused_access);
        hear(new Intent("com.jieli.dv.running2_init_ctp_socket_success"), R.string.connectsucces);
    }

    @Test
    public void startOpensTheControlScreenOfTheGateway() throws Exception {
        Host.joinWifi("RXDRONE-CAM", "192.168.8.1");
        MainActivity home = home();
        // On the classic network, 600 ms after start-up, the tap asks for ManualCtrlActivity
        // marked online.
        Intent screen = tap(home, R.id.startBtn_drc, 600);
        assertEquals(ManualCtrlActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra("online", false));
        // A second tap within 500 ms opens nothing.
        assertNull(tap(home, R.id.startBtn_hfufo, 100));
        // startBtn first wants the HD link: pairing hints.
        assertNull(tap(home, R.id.startBtn, 600));
        // Both toasts come from the one startBtn tap, since tap cleared the toasts just before its
        // click.
        assertTrue(ShadowToast.showedToast("关闭WiFi可以进入操控页面"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.pair_txt)));

        Host.joinWifi("RXDRONE-HD", "192.168.80.1");
        screen = tap(home, R.id.ll_hfcam, 600);
        assertEquals(HDManualCtrlActivity.class.getName(), screen.getComponent().getClassName());

        // Wi-Fi off: the HD screen, offline.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi disabled, the same startBtn asks for the HD screen with online false and
        // shows the disconnect toast.
        screen = tap(home, R.id.startBtn, 600);
        assertEquals(HDManualCtrlActivity.class.getName(), screen.getComponent().getClassName());
        assertFalse(screen.getBooleanExtra("online", true));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.disconnect_wifi)));
    }

    @Test
    public void permissionsOnlyAfterTheAgreementLocationFirst() throws Exception {
        MainActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        // Before the agreement flag is set, the tap only asks the user to read the policy and
        // requests no permission.
        tap(home, R.id.help_rc, 600);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.read_policy)));
        assertNull(shadow.getLastRequestedPermission());

        // The user allows each request as it comes (the phone answers it).
        PreferencesHelper.putBooleanValue(app, "has_agreed_with_agreement", true);
        // A plain click, then run: Host's dispatch sees the permission request, grants it and
        // feeds the result back to the home screen.
        home.findViewById(R.id.help_rc).performClick();
        host.run(600);
        // 110 is the first request made, the one the location grant checked next answers.
        assertEquals(110, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        home.findViewById(R.id.help_rc).performClick();
        host.run(600);
        // The next click, with location granted, makes the second request, 111.
        assertEquals(111, shadow.getLastRequestedPermission().requestCode);
        tap(home, R.id.help_rc, 600);
        // With both requests granted, the third tap reports success.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.get_permissions_suc)));
    }

    @Test
    public void wifiSwitchSettingsAndWebsite() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        MainActivity home = home();
        // Each tap toggles Wi-Fi: on with the opening toast, then off again.
        tap(home, R.id.wifi_open_img, 1100);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.opening_wifi)));
        tap(home, R.id.wifi_open_img, 1100);
        assertFalse(wifi.isWifiEnabled());

        // Wi-Fi settings; with the location permission and GPS off, the GPS prompt leads to its settings.
        PreferencesHelper.putBooleanValue(app, "has_agreed_with_agreement", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location granted and GPS off, so the openwifi tap both asks for Wi-Fi settings and shows
        // the GPS prompt.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, tap(home, R.id.openwifi, 600).getAction());
        // The latest dialog is that GPS prompt; its positive button asks for the location
        // settings.
        Dialog gps = ShadowDialog.getLatestDialog();
        ((AlertDialog) gps).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // The website tap asks for a VIEW intent on the site's address.
        Intent site = tap(home, R.id.website, 600);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor-site.example/", site.getDataString());
    }

    @Test
    public void albumButtonLeadsToTheAlbum() throws Exception {
        MainActivity home = home();
        tap(home, R.id.albumBtn, 600);
        // The album tap shows an RxAlbumDialog rather than opening a screen.
        Dialog album = ShadowDialog.getLatestDialog();
        assertTrue(album instanceof RxAlbumDialog && album.isShowing());
        album.findViewById(R.id.album_open).performClick();
        Intent screen = shadowOf(home).getNextStartedActivity();
        // album_open asks for AlbumListActivity and dismisses the dialog.
        assertEquals(AlbumListActivity.class.getName(), screen.getComponent().getClassName());
        assertFalse(album.isShowing());
    }
}

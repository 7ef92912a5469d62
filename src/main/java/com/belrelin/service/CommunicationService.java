/*
 * Runs the Android service that opens and closes the device command connections and turns each
 * device status message into app-wide broadcasts and stored settings. Start intents carry an
 * integer "service_command": 1 schedules socket creation, 2 closes the command socket, and 3
 * clears the cached device status. Once connected, CommandHub calls back into onConnected, onError
 * and onReceive. onReceive records every status in CommandManager, then picks a broadcast and side
 * effects by command number. Version text and per-file video info are fetched through ParseHelper
 * with a few retries on background threads. release undoes the connection setup and runs on both
 * task removal and destroy.
 */
package com.belrelin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.udp.UdpClientImpl;
import com.jieli.lib.stream.udp.UdpDeviceListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;
import com.belrelin.rxdrone.MainApplication;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommunicationService extends Service implements ICommon, IConstants, IActions, FlyCommand, CommandHub.OnDeviceListener {

    private static final String tag = "CommunicationService";

    /**
     * Formats a date as six space-separated fields (year, month, day, hour, minute, second) in the
     * device's default locale; formatDateSplitSpace uses it for the time sent with command 0040.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.getDefault());

    private CommandHub mCommandHub;
    private CommandManager mCommandManager;
    private MainApplication mApplication;

    /**
     * Created with no Looper argument while the service is being built on the main thread, so
     * every runnable posted here runs on the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set while the vermatch.txt fetch is running, so that a repeated 0029 status with "0" does
     * not start a second fetch thread.
     */
    private boolean isRequest = false;
    public static boolean isVga = false;


    /**
     * Cached app version; 0 means it has not been read yet, and release resets it so the next
     * socket setup reads it again.
     */
    private int appVersion = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Dbug.i(tag, "=====CommunicationService==onCreate=====");
        mCommandHub = CommandHub.getInstance();
        mCommandManager = CommandManager.getInstance();
        mApplication = (MainApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service can be restarted with a null intent; that case does nothing and keeps
        // the sticky mode.
        if (intent == null) return Service.START_STICKY;
        Log.i("52123", "onStartCommand: ");
        int command = intent.getIntExtra("service_command", -1);
        Dbug.d(tag, "onStartCommand==========cmd=" + command);

        switch (command) {
            case 1:
                // Removing any pending setup before posting again collapses several init requests
                // made within 250 ms into a single socket creation.
                mHandler.removeCallbacks(createDeviceSocket);
                mHandler.postDelayed(createDeviceSocket, 250);
                Log.i("52123", "SERVICE_CMD_INIT_SOCKET: ");
                break;
            case 2:
                closeSocket();
                Log.i("52123", "SERVICE_CMD_CLOSE_SOCKET: ");
                break;
            case 3:
                Log.i("52123", "SERVICE_CMD_CLEAR_DEVICE_STATUS: ");
                // Command 3 clears only the cached status and leaves both sockets open.
                CommandManager.getInstance().clearDeviceStatus();
                break;
            default:
                break;
        }
        return START_STICKY;
    }

    /**
     * Opens the command client on port 2222 and the UDP client on port 2228, both to the address
     * returned by AppUtils.getConnectedWifiMacAddress. The app version is handed to CommandHub
     * before the client is created. This service is registered as the device listener, so
     * onConnected, onError and onReceive below are driven by this client.
     */
    private Runnable createDeviceSocket = new Runnable() {
        @Override
        public void run() {
            Log.i("52123", "createDeviceSocket: ");
            if (appVersion == 0)
                appVersion = mApplication.getAppVersion();
            String ssid = AppUtils.getConnectedWifiMacAddress(getApplicationContext());
            mCommandHub.setLocalAppVersion(String.valueOf(appVersion));
            mCommandHub.createClient(ssid, 2222);
            mCommandHub.setOnDeviceListener(CommunicationService.this);
            UdpClientImpl.getInstance().createClient(ssid, 2228);
            UdpClientImpl.getInstance().registerUdpDeviceListener(udpDeviceListener);
        }
    };

    /**
     * Closes only the CommandHub client and leaves the UDP client registered. It then broadcasts
     * the same connection-error action that onError uses, with code 4168, so receivers handle a
     * local close through the same path as a device error.
     */
    private void closeSocket() {
        Log.i("52123", "closeSocket: ");
        CommandManager.getInstance().clearDeviceStatus();
        mCommandHub.closeClient();
        Intent intent = new Intent("com.jieli.dv.running2_device_connection_error");
        intent.putExtra("device_connection_error", 4168);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        Dbug.w(tag, "onDestroy=============");
        release();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Dbug.w(tag, "onTaskRemoved=============");
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Sends command 0034 with "1" before closing the client, because a command sent after
     * closeClient would have no connection to go out on. It then drops every pending handler
     * message, including a queued createDeviceSocket, so a delayed setup cannot reopen the sockets
     * after release. onTaskRemoved calls this and then stopSelf, which leads to onDestroy and a
     * second call, so each step here has to be harmless when run twice.
     */
    private void release() {
        Log.i("52123", "release: ");
        mCommandHub.sendCommand("1", "0034", "1");
        mCommandHub.closeClient();
        mHandler.removeCallbacksAndMessages(null);
        UdpClientImpl.getInstance().unregisterUdpDeviceListener(null);
        CommandManager.getInstance().clearDeviceStatus();
        appVersion = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound; all communication goes
        // through start intents and broadcasts.
        return null;
    }

    @Override
    public void onConnected() {
        Log.i("52123", "onConnected: ");
        sendBroadcast(new Intent("com.jieli.dv.running2_init_ctp_socket_success"));
    }

    @Override
    public void onError(int i) {
        Log.i("52123", "onError: ");
        Intent intent = new Intent("com.jieli.dv.running2_device_connection_error");
        intent.putExtra("device_connection_error", i);
        sendBroadcast(intent);
    }

    /**
     * Drops statuses with no parameters, so every branch below can read getParam()[0]. The first
     * parameter is always stored under the command number before dispatch. The first switch
     * handles commands that need extra status or an early return; the second switch chooses which
     * broadcast goes out.
     */
    @Override
    public void onReceive(StateInfo stateInfo) {
        if (stateInfo == null) {
            return;
        }
        if (stateInfo.getParam() == null || stateInfo.getParam().length <= 0) {
            return;
        }
        String param = stateInfo.getParam()[0];
        CommandManager.getInstance().setDeviceStatus(stateInfo.getCmdNumber(), param);
        Log.i("52123", "service-onReceive: " + stateInfo.toString());
        switch (stateInfo.getCmdNumber()) {
            // A 0014 or 0015 value is also written under 0027, and the command still falls through
            // to the special-data broadcast in the second switch.
            case "0014":
                mCommandManager.setDeviceStatus("0027", param);
                break;
            case "0015":
                mCommandManager.setDeviceStatus("0027", param);
                break;
            case "0030"://WiFi设置
                sendBroadcast(new Intent("com.jieli.dv.running2_device_wifi_disabled"));
                // Returning here skips the second switch, so 0030 produces only the Wi-Fi-disabled
                // broadcast.
                return;
            case "0001":
                // Only 0001 with "10" stops here. Any other 0001 value goes on to the special-data
                // broadcast.
                if ("10".equals(param)) {
                    sendBroadcast(new Intent("com.jieli.dv.running2_device_in_usb_mode"));
                    return;
                }
                break;
        }
        switch (stateInfo.getCmdNumber()) {
            case "0011": {// SD卡状态
                Log.i("52123", "CMD_SDCARD_STATE: ");
                Intent intent = new Intent("com.jieli.dv.running2_sdcard_state");
                intent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(intent);
                break;
            }
            case "0063": {
                Intent intent = new Intent("com.jieli.dv.running2_rear_camera_plug_state");
                intent.putExtra("rear_camera_plug_state", stateInfo);
                sendBroadcast(intent);
                break;
            }
            case "0029":
                // "-1" and "-2" are sent on as a rejection. Only "0" starts the version-text
                // fetch, and only while no fetch is already running.
                if ("-1".equals(param) || "-2".equals(param)) {
                    Intent intent = new Intent("com.jieli.dv.running2_reject_connection");
                    intent.putExtra("reject_connection", param);
                    sendBroadcast(intent);
                } else if (!isRequest) {
                    if ("0".equals(param)) {
                        new Thread(getDeviceVersionInfo).start();
                    }
                }
                break;
            case "0026":
                // Reads the second parameter, so this branch assumes the device sends at least two
                // values for 0026.
                mApplication.setDeviceUUID(stateInfo.getParam()[1]);
                break;
            case "0037": {// 请求连接描述
                Intent intent = new Intent("com.jieli.dv.running2_request_ui_description");
                intent.putExtra("request_ui_description", stateInfo);
                sendBroadcast(intent);
                // Answers the 0037 status by sending the phone's current time as command 0040 and
                // then asking for status 0012. Changing the date pattern changes what the device
                // receives.
                String time = formatDateSplitSpace(new Date());
                mCommandHub.sendCommand("1", "0040", time);
                mCommandHub.requestStatus("1", "0012");
                break;
            }
            case "0033": {// 允许固件升级
                Intent intent = new Intent("com.jieli.dv.running2_allow_firmware_upgrade");
                intent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(intent);
                break;
            }
            case "0005": {// wifi-ssid
                String ssid = stateInfo.getParam()[0];
                Dbug.i(tag, "CMD_AP_SSID============ssid:" + ssid);
                if (!TextUtils.isEmpty(ssid)) {
                    // The modify flag tells apart an SSID reported after the app changed it from
                    // one reported on a normal connect.
                    if (mApplication.isModifySSID()) {
                        mApplication.setModifySSID(false);
                        // After a change, the device gets command 0035 with "1" and the command
                        // socket is closed, then success is broadcast.
                        mCommandHub.sendCommand("1", "0035", "1");
                        closeSocket();
                        Log.i("5213socket", "CMD_AP_SSID: ");
                        sendBroadcast(new Intent("com.jieli.dv.running2_change_ssid_success"));
                        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
                        String saved_ssid = sharedPreferences.getString("current_wifi_ssid", null);
                        // The saved password is copied from the old SSID key to the new one only
                        // when both the old SSID and its password are non-empty. The old entry
                        // stays in place.
                        if (!TextUtils.isEmpty(saved_ssid)) {
                            String saved_pwd = sharedPreferences.getString(saved_ssid, null);
                            if (!TextUtils.isEmpty(saved_pwd)) {
                                PreferencesHelper.putStringValue(getApplicationContext(), "current_wifi_ssid", ssid);
                                PreferencesHelper.putStringValue(getApplicationContext(), ssid, saved_pwd);
                            }
                        }
                    } else {
                        // On a normal connect, the SSID becomes the current one, its stored
                        // password is cleared, and command 0006 is sent with a single space, which
                        // brings the password back through case 0006.
                        PreferencesHelper.putStringValue(getApplicationContext(), "current_wifi_ssid", ssid);
                        PreferencesHelper.putStringValue(getApplicationContext(), ssid, null);
                        mCommandHub.sendCommand("1", "0006", " ");
                    }
                }
                break;
            }
            case "0006": {// wifi-password
                String password = stateInfo.getParam()[0];
                if (!TextUtils.isEmpty(password)) {
                    // Same split as case 0005: after an app-made change, the socket is closed and
                    // success is broadcast; otherwise the password is saved under the current
                    // SSID.
                    if (mApplication.isModifyPWD()) {
                        mApplication.setModifyPWD(false);
                        mCommandHub.sendCommand("1", "0035", "1");
                        closeSocket();
                        Log.i("5213socket", "CMD_AP_PASSWORD: ");
                        sendBroadcast(new Intent("com.jieli.dv.running2_change_pwd_success"));
                    } else {
                        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
                        String currentSsid = sharedPreferences.getString("current_wifi_ssid", null);
                        if (!TextUtils.isEmpty(currentSsid)) {
                            // A reported "0" is stored as an empty password rather than as the
                            // literal string "0".
                            if ("0".equals(password)) {
                                PreferencesHelper.putStringValue(getApplicationContext(), currentSsid, "");
                            } else {
                                PreferencesHelper.putStringValue(getApplicationContext(), currentSsid, password);
                            }
                        }
                    }
                }
                break;
            }
            case "0010":
                // The length test always passes here because of the guard at the top; only the
                // value "1" sends the format broadcast.
                if (stateInfo.getParam().length >= 1 && "1".equals(param)) {
                    sendBroadcast(new Intent("com.jieli.dv.running2_format_sdcard"));
                }
                break;
            case "0004":
                // Clears the cached status before broadcasting the reset, so receivers of the
                // broadcast do not read old values.
                mCommandManager.clearDeviceStatus();
                sendBroadcast(new Intent("com.jieli.dv.running2_reset_device"));
                break;
            case "0041":
            case "0064":
                // First parameter "0" plus a non-empty second parameter (the file name) starts a
                // background fetch of that file's info text and the capture text; any other
                // combination does nothing.
                if ("0".equals(stateInfo.getParam()[0])) {
                    String fileName = stateInfo.getParam()[1];
                    if (!TextUtils.isEmpty(fileName)) {
                        new VideoInfoTxtAndCaptureTxt(getApplicationContext(), fileName, mApplication.getCaptureSize()).start();
                    }
                }
                break;
            case "0052":
                if (stateInfo.getParam().length >= 1) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric value, which
                    // would leave onReceive from this point.
                    int size = Integer.valueOf(param);
                    mApplication.setCaptureSize(size);
                }
                break;
            case "0034": {
                Intent intent = new Intent("com.jieli.dv.running2_close_dev_wifi");
                intent.putExtra("close_dev_wifi", stateInfo);
                sendBroadcast(intent);
                break;
            }
            case "0001":
            case "0007":
            case "0008":
            case "0009":
            case "0012":
            case "0013":
            case "0014":
            case "0015":
            case "0018":
            case "0019":
            case "0024":
            case "0025":
            case "0027":
            case "0028":
            case "0031":
            case "0032":
            case "0040":
            case "0042":
            case "0043":
            case "0046":
            case "0050":
            case "0051":
            case "0054":
            case "0056":
            case "0057":
            case "0061":
            case "0062":
            case "0065":
            case "0066":
            case "0069": {
                Log.i("52123", "service-notify: ");
                Intent intent = new Intent("com.jieli.dv.running2_special_data");
                intent.putExtra("special_state", stateInfo);
                sendBroadcast(intent);
                break;
            }
            case "0129":
            case "0130":
            case "0131":
            case "0132":
            case "0133":
            case "0134":
            case "0136":
            case "0137":
            case "0138":
            case "0139":
            case "0140":
            case "0141":
            case "0142": {
                Intent intent1 = new Intent("com.jieli.dv.running2_flying_data");
                intent1.putExtra("special_state", stateInfo);
                sendBroadcast(intent1);
                break;
            }
            default: {
                Intent intent2 = new Intent("com.jieli.dv.running2_generic_data");
                intent2.putExtra("generic_state", stateInfo);
                sendBroadcast(intent2);
                // Only commands without an explicit case are also passed to
                // ParseHelper.updateState with their first parameter.
                ParseHelper.getInstance().updateState(stateInfo.getCmdNumber(), param);
                break;
            }
        }
    }

    /**
     * 默认使用空格分割
     */
    private String formatDateSplitSpace(Date date) {
        return sDateFormat.format(date);
    }

    /**
     * Tries to fetch vermatch.txt up to three times, each retry starting from the failed attempt's
     * callback. A success stores the version message through requestDeviceVersionMsg. On success
     * or after three failures, status 0037 is requested, so the connection handshake goes on
     * either way. isRequest is cleared in the first callback, not after the final retry.
     */
    private Runnable getDeviceVersionInfo = new Runnable() {
        @Override
        public void run() {
            isRequest = true;
            ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                @Override
                public void onResponse(boolean result) {
                    isRequest = false;
                    if (result) {
                        requestDeviceVersionMsg();
                    } else {
                        ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                            @Override
                            public void onResponse(boolean result) {
                                if (result) {
                                    requestDeviceVersionMsg();
                                } else {
                                    ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                                        @Override
                                        public void onResponse(boolean result) {
                                            if (result) {
                                                requestDeviceVersionMsg();
                                            } else {
                                                mCommandHub.requestStatus("1", "0037");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Keeps the previously stored message when the new one is empty, but always requests 0037 so
     * the handshake continues.
     */
    private void requestDeviceVersionMsg() {
        String msg = ParseHelper.getInstance().getDeviceVersionMsg();
        if (!TextUtils.isEmpty(msg)) {
            PreferencesHelper.putStringValue(getApplicationContext(), "device_version_msg", msg);
        }
        mCommandHub.requestStatus("1", "0037");
    }

    /**
     * Registered for the UDP client in createDeviceSocket. Every callback here only logs, so UDP
     * statuses never reach the broadcasts that onReceive sends.
     */
    private UdpDeviceListener udpDeviceListener = new UdpDeviceListener() {

        @Override
        public void onCreateSuccess() {
            Log.i("52123", "up successs: ");
        }

        @Override
        public void onError(int i, String s) {
            Log.i("52123", "onError: " + s);
        }

        @Override
        public void onReceive(StateInfo stateInfo) {
            Log.i("52123", "onReceive: " + stateInfo.toString());
        }
    };

    /**
     * Background worker that fetches a video's info text and then the capture text for the stored
     * capture size. The context is held through a WeakReference, so a running request does not
     * keep the service's context reachable.
     */
    private static class VideoInfoTxtAndCaptureTxt extends Thread {
        private String videoInfoTxtName;
        private int captureSize;
        private WeakReference<Context> mContextWeakReference;

        VideoInfoTxtAndCaptureTxt(Context context, String videoInfoTxtName, int captureSize) {
            this.videoInfoTxtName = videoInfoTxtName;
            this.captureSize = captureSize;
            mContextWeakReference = new WeakReference<>(context);
        }

        /**
         * A negative capture size skips the request and reports right away. Otherwise the capture
         * text is tried twice. The same "responding video desc" broadcast is sent whether the
         * second attempt succeeds or fails, so receivers learn only that the request finished.
         */
        private void getCaptureTxt(int captureSize) {
            // Stops when the context has already been collected, because every later step needs it
            // to send a broadcast.
            if (mContextWeakReference.get() == null) return;
            if (captureSize >= 0) {
                ParseHelper.getInstance().requestCaptureText(mContextWeakReference.get(), captureSize, new ParseHelper.ResponseListener() {
                    @Override
                    public void onResponse(boolean result) {
                        if (mContextWeakReference.get() == null) {
                            Dbug.e(tag, "Context is null");
                            return;
                        }
                        if (result) {
                            Intent intent = new Intent("com.jieli.dv.running2_responding_video_desc_request");
                            mContextWeakReference.get().sendBroadcast(intent);
                        } else {
                            ParseHelper.getInstance().requestCaptureText(mContextWeakReference.get(), captureSize, new ParseHelper.ResponseListener() {
                                @Override
                                public void onResponse(boolean result) {
                                    if (mContextWeakReference.get() == null) {
                                        Dbug.e(tag, "Context is null again.");
                                        return;
                                    }
                                    Intent intent = new Intent("com.jieli.dv.running2_responding_video_desc_request");
                                    mContextWeakReference.get().sendBroadcast(intent);
                                }
                            });
                        }
                    }
                });
            } else {
                Intent intent = new Intent("com.jieli.dv.running2_responding_video_desc_request");
                mContextWeakReference.get().sendBroadcast(intent);
            }
        }

        @Override
        public void run() {
            if (mContextWeakReference.get() == null) return;
            ParseHelper.getInstance().requestVideoInfoText(mContextWeakReference.get(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                @Override
                public void onResponse(boolean result) {
                    if (result) {
                        getCaptureTxt(captureSize);
                    } else {
                        ParseHelper.getInstance().requestVideoInfoText(mContextWeakReference.get(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                            @Override
                            public void onResponse(boolean result) {
                                if (mContextWeakReference.get() == null) {
                                    Dbug.e(tag, "mContextWeakReference is null again.");
                                    return;
                                }
                                if (result) {
                                    getCaptureTxt(captureSize);
                                } else {
                                    Dbug.e(tag, "Request " + videoInfoTxtName + " fail!");
                                    Intent intent = new Intent("com.jieli.dv.running2_get_video_info_error");
                                    mContextWeakReference.get().sendBroadcast(intent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}

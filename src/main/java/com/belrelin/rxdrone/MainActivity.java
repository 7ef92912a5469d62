/*
 * Serves as the app's home screen. It checks whether the phone's Wi-Fi gateway is a known device
 * address, asks a communication service to connect to it, and sends the start, settings and help
 * buttons to the matching screens. The Wi-Fi callbacks (onConnected, onError) and wifi_scan write
 * the shared online and connectedSSID fields and mApplication.connectedWifi, and the start button
 * later reads the gateway to choose a control screen. Language, orientation and light settings
 * come from the "data" SharedPreferences in onCreate and onStart, and are applied in onResume and
 * onConfigurationChanged. A receiver registered in onCreate and unregistered in onDestroy turns
 * service broadcasts into toasts and SD-card state, while mHandler runs upload results on the main
 * thread.
 */
package com.belrelin.rxdrone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Util.PreferencesHelper;
import com.Util.SoundPoolHelper;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.FTPClientUtil;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.lib.Define;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.FlyCommand;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.opencv.openCVJni;
import com.task.UDPClientGPS;
import com.daldanex.service.ScanLocationService;
import com.belrelin.bean.BaseActivity;
import com.belrelin.dialog.GpsDialog;
import com.belrelin.dialog.RxAlbumDialog;
import com.belrelin.service.hdservice.CommunicationService;
import com.belrelin.widget.wifiBean;
import com.belrelin.widget.wifiRecyclerAdatper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends BaseActivity implements ICommon, FlyCommand, OnWifiCallBack {
    /**
     * Message codes for mHandler. UploadRunnable sends 256 and 257 as literals, so changing these
     * values breaks that link.
     */
    private static final int MSG_UPLOAD_FINISH = 256;
    private static final int MSG_UPLOAD_FAILED = 257;
    private static final String TAG = "MainActivity";
    /**
     * Reloaded from the "flight" preference with default true; setRadioListener always stores
     * true, so after onStart this is true.
     */
    private boolean flight = true;
    private MenuBroadcastReceiver mReceiver;
    /**
     * Copy of mApplication.languageMode taken when the labels were last set; onStart compares the
     * two to decide whether refresh must run again.
     */
    private int languageModeMain = -1;
    private int type = -1;//设备类型，-1为无链接-1 ；飞机：0、跟拍+通用模式：1
    @ViewInject(R.id.btnRL_hfun)
    private RelativeLayout btnRL_hfun;
    @ViewInject(R.id.startBtn)
    private TextView startBtn;
    @ViewInject(R.id.startBtn_drc)
    private ImageView startBtn_drc;
    @ViewInject(R.id.startBtn_hfufo)
    private TextView startBtn_hfufo;
    @ViewInject(R.id.ll_hfcam)
    private LinearLayout ll_hfcam;
    @ViewInject(R.id.btnRL_hrwifi)
    private LinearLayout btnRL_hrwifi;
    @ViewInject(R.id.view_4drc)
    private RelativeLayout view_4drc;
    @ViewInject(R.id.main_help)
    private TextView main_help;
    @ViewInject(R.id.openwifi)
    private TextView openwifi;
    @ViewInject(R.id.help_rc)
    private TextView help_rc;
    @ViewInject(R.id.setting_rc)
    private TextView setting_rc;
    @ViewInject(R.id.mian_setting)
    private TextView mian_setting;
    @ViewInject(R.id.albumBtn)
    private TextView albumBtn;
    @ViewInject(R.id.text_operation)
    private TextView text_operation;
    @ViewInject(R.id.text_setting)
    private TextView text_setting;
    @ViewInject(R.id.text_start)
    private TextView text_start;
    @ViewInject(R.id.main_ac)
    private RelativeLayout main_ac;
    @ViewInject(R.id.m_ssid)
    private TextView m_ssid;
    /**
     * Set to true each time Wi-Fi settings are opened and to false when the update dialog is
     * cancelled.
     */
    private boolean isOK = true;
    /**
     * Set by udateRunnable from the device version and by the upload-result message (260) in
     * mHandler.
     */
    private boolean check = false;//升级使用
    /**
     * True only after a device gateway was found. onResume rescans Wi-Fi only while this is false,
     * and startBtnClick forwards it to the control screen as the "online" extra.
     */
    private boolean online;
    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private Define.DevSearch searchResult = null;
    private SharedPreferences.Editor editor;
    private GpsDialog gpsUpdate;
    @ViewInject(R.id.linear_help)
    private LinearLayout linear_help;
    @ViewInject(R.id.linear_set)
    private LinearLayout linear_set;
    @ViewInject(R.id.website)
    private ImageView website;
    @ViewInject(R.id.wifi_open_img)
    private ImageView openWifiSetting;
    /**
     * Default permission list; requestPermissions1 and requestPermissions2 replace it with the
     * smaller group each one asks for.
     */
    protected String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private AlertDialog dialogUpdate;
    @ViewInject(R.id.wifi_drop_layout)
    private LinearLayout chooseWIFI;
    RecyclerView recyclerView;
    private wifiRecyclerAdatper wifiAdapter;
    private List<wifiBean> wifiSSIDList;
    private HashMap<String, String> wifiMap;
    private String connectedSSID;
    List<WifiConfiguration> wifiConfigurationList;
    private WifiManager wifiMgr;
    private WifiInfo currentWifiInfo;
    private File mCascadeFile;
    boolean deviceReply = false;
    private GpsDialog mUpdateDialog;
    private GpsDialog set5GHz;

    /**
     * 加载opencv
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    // 加载手的训练库
                    try {
                        // 加载手掌训练数据
                        InputStream is = getResources().openRawResource(R.raw.rpalm);
                        // getDir creates the directory if it does not exist yet.
                        File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        mCascadeFile = new File(cascadeDir, "rpalm.xml");
                        FileOutputStream os = new FileOutputStream(mCascadeFile);
                        // The copy uses 4096-byte chunks. read returns -1 at end of stream, and
                        // writing only bytesRead bytes keeps the partly filled last chunk from
                        // adding stale data: a 10000-byte resource is written as 4096, 4096 and
                        // 1808 bytes.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        is.close();
                        os.close();
                        // 加载拳头训练数据
                        InputStream pis = getResources().openRawResource(R.raw.fist);
                        // Same name as above, so this is the same directory, and fist.xml sits
                        // beside rpalm.xml.
                        File pcascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        palm_mCascadeFile = new File(pcascadeDir, "fist.xml");
                        FileOutputStream pos = new FileOutputStream(palm_mCascadeFile);
                        byte[] pbuffer = new byte[4096];
                        int pbytesRead;
                        while ((pbytesRead = pis.read(pbuffer)) != -1) {
                            pos.write(pbuffer, 0, pbytesRead);
                        }
                        pis.close();
                        pos.close();
                        if (pcascadeDir.exists()) {
                            pcascadeDir.delete();
                        }
                        if (cascadeDir.exists()) {
                            cascadeDir.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Non-success statuses use BaseLoaderCallback's default handling.
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };
    /**
     * Holds the path of the copied fist.xml file.
     */
    private File palm_mCascadeFile;

    /**
     * Wi-Fi connected callback. It does nothing while the client is in state 2, which its log
     * calls connecting. A null or empty gateway is handled as a lost link: the socket is closed, a
     * "net_lost" broadcast with Heartbeat=false goes out, and the disconnected label is shown.
     * Otherwise the activity is marked online, MainApplication.isQuanzhi is set from the SSID, and
     * the service is asked to connect to the gateway address.
     */
    @Override
    public void onConnected(WifiInfo info) {
        connectedSSID = mWifiHelper.getCurrentConnectedSsid();
        Dbug.w(tag, "ConnectionMSG:ConnectdDevice- SSID=" + connectedSSID);
        // Returning here keeps a second connect from starting while one is still in progress.
        if (ClientManager.getClient().getState() == 2) {
            Dbug.w(tag, "ConnectdDevice- DEVICE_STATE_CONNECTING: it is connecting");
            return;
        }
        String ip = mWifiHelper.getGateWay(mApplication);
        if (ip == null || TextUtils.isEmpty(ip)) {//check wifi connect
            mApplication.connectedWifi = false;
            connectedSSID = null;
            if (mApplication != null) {
                mApplication.CloseSocket();
            }
            Intent intent = new Intent();
            intent.setAction("net_lost");
            intent.putExtra("Heartbeat", false);
            // Sent through the application context so that receivers registered anywhere in the
            // app get the "net_lost" signal.
            getApplicationContext().sendBroadcast(intent);
            // connectedSSID ends as the localized "disconnected" text, not null, after this path.
            connectedSSID = getString(R.string.disconnect_wifi);
            online = false;
            mApplication.connectedWifi = false;
            m_ssid.setText(R.string.disconnect_wifi);
            return;
        }
        mApplication.connectedWifi = true;
        online = true;
        setWifiName(connectedSSID);
        m_ssid.setText(connectedSSID);
        // The gateway address becomes the "connect_ip" extra for CommunicationService.
        connectDevice(ip);
    }

    /**
     * Error callback from the Wi-Fi helper. Codes 61172 and 61174 share one branch that closes a
     * connected client and runs the same disconnected steps as onConnected, apart from
     * CloseSocket. 61173 retries the connection only under the network check below. 61171 only
     * logs the stored SSID. Any other code is ignored.
     */
    @Override
    public void onError(int i) {
        Dbug.e(tag, "ConnectionMSG:ConnectdDevice- onError >>> errCode = " + i);
        ConnectivityManager manager;
        NetworkInfo info = null;
        switch (i) {
            case 61172:
            case 61174://Wi-Fi 不可用
                if (ClientManager.getClient().isConnected()) {
                    ClientManager.getClient().close();
                }
                mApplication.connectedWifi = false;
                connectedSSID = null;
                Intent intent = new Intent();
                intent.setAction("net_lost");
                intent.putExtra("Heartbeat", false);
                getApplicationContext().sendBroadcast(intent);
                Dbug.e(tag, "ConnectdDevice- Wi-Fi is disable !!");
                connectedSSID = getString(R.string.disconnect_wifi);
                online = false;
                mApplication.connectedWifi = false;
                m_ssid.setText(R.string.disconnect_wifi);
                break;
            case 61173://cannot connect device
                manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    info = manager.getActiveNetworkInfo();
                }
                if (info != null) {
                    String wifiName = info.getExtraInfo();
                    Dbug.e(tag, "ConnectdDevice- getExtraInfo=" + wifiName + ", " + info.getDetailedState());
                    // The double negation reduces to: extra info is non-empty, contains
                    // "wifi_camera_ac54_", and the network is CONNECTED. For example, a connected
                    // "wifi_camera_ac54_01" reconnects through the gateway, while "HomeNet" only
                    // logs.
                    if (!(TextUtils.isEmpty(wifiName) || !wifiName.contains("wifi_camera_ac54_")) && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        String ip = mWifiHelper.getGateWay(mApplication);
                        connectDevice(ip);
                    } else {
                        Dbug.e(tag, "ConnectdDevice- getExtraInfo is null");
                    }
                }
                break;
            case 61171://Wi-Fi 密码不匹配
                // Reads the last SSID saved under "current_wifi_ssid", or "" if none, for the log;
                // no retry follows.
                String ssid = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("current_wifi_ssid", "");
                Dbug.w(tag, "ConnectdDevice- ERROR_WIFI_PWD_NOT_MATCH: ssid=" + ssid);
                break;
        }
    }

    /**
     * Applies an SD-card state string. "0" marks the card absent; "1" marks it present and shows a
     * toast. "-1" and any other value, including the "-403" the receiver uses when no parameter
     * arrives, change nothing.
     */
    public void onMountState(String state, String info) {
        switch (state) {
            case "-1":
                break;
            case "0":
                mApplication.setSdcardExist(false);
                break;
            case "1":
                mApplication.setSdcardExist(true);
                ToastUtils.show(mApplication.getString(R.string.sdcard_online));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mApplication.initBugly();
        setContentView(R.layout.activity_main);
        ToastUtils.init(getApplicationContext());
        PathUtil.initPath(getApplicationContext());
        // Removes any stored "device_version_msg" each time the activity is created.
        com.micro.util.PreferencesHelper.remove(getApplicationContext(), "device_version_msg");
        SoundPoolHelper.getInstance().init(this);
        mApplication.initApp();
        mApplication.initOther();
        mApplication.initSound();
        com.jieli.lib.stream.util.Dbug.openOrCloseDebug(false);
        Dbug.openOrCloseDebug(false);
        // Registers this activity to receive onConnected and onError.
        mWifiHelper.registerOnWifiCallback(this);
        ViewUtils.inject(this);
        recyclerView = findViewById(R.id.wifi_recyclerView);
        getEdit();
        wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initReceiver();
        // DevSearch is an inner class of Define, so an outer Define instance is needed to create
        // it.
        searchResult = new Define().new DevSearch();
        Intent intent = new Intent(this, CommunicationService.class);
        // From API 26, startForegroundService is the call that starts a service from this state;
        // the service then has to call startForeground soon or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        initService();

        //opencv 加载处理
        if (!OpenCVLoader.initDebug()) {
            Dbug.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Dbug.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // Runs whether or not the OpenCV load above succeeded.
        openCVJni.initFile(MainActivity.this);//手势识别分类器初始化

        showUI();
    }

    /**
     * Forces the resources' locale from mApplication.languageMode: 0 Chinese, 1 English, 2 German,
     * 3French, 4 Japanese, 5 Italian, 6 ru_RU; any other value keeps Locale.US. For example, mode
     * 6 gives new Locale("ru","RU"). updateConfiguration runs before super so the base class gets
     * the forced locale rather than the system one.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        config.locale = Locale.US;

        if (mApplication.languageMode == 0) {
            config.locale = Locale.CHINESE;
        } else if (mApplication.languageMode == 1) {
            config.locale = Locale.ENGLISH;
        } else if (mApplication.languageMode == 2) {
            config.locale = Locale.GERMAN;
        } else if (mApplication.languageMode == 3) {
            config.locale = Locale.FRENCH;
        } else if (mApplication.languageMode == 4) {
            config.locale = Locale.JAPANESE;
        } else if (mApplication.languageMode == 5) {
            config.locale = Locale.ITALIAN;
        } else if (mApplication.languageMode == 6) {
            config.locale = new Locale("ru", "RU");
        }

        getResources().updateConfiguration(config, dm);
        super.onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * On API 23 and later, if the app may not write system settings, opens the system screen that
     * grants that right for this package. Below API 23 it does nothing.
     */
    private void requestWrite() {
        if (Build.VERSION.SDK_INT >= 23) {
            // 是否有写入设置的权限，一般默认都是没有的
            boolean isHasPermission = Settings.System.canWrite(this);
            if (!isHasPermission) {
                // 请求修改系统设置权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(("package:" + getPackageName())));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }
    }

    /**
     * Returns true only if the agreement flag is stored and fine location is already granted.
     * Without the agreement it shows a toast and asks for nothing. Otherwise it asks for both
     * location permissions with request code 110 and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermissions1() {
        boolean isAgree = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("has_agreed_with_agreement", false);
        if (!isAgree) {
            ToastUtils.show(R.string.read_policy);
            return false;
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            ActivityCompat.requestPermissions(this, permissions, 110);
            return false;
        }
        return true;
    }

    /**
     * Same pattern for storage, with request code 111; onRequestPermissionsResult has no branch
     * for 111, so a grant has no follow-up step here.
     */
    public boolean requestPermissions2() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(this, permissions, 111);
            return false;
        }
        return true;
    }

    /**
     * Only request code 110 is handled. Each granted entry is checked on its own and denied ones
     * are skipped. A fine-location grant shows the GPS dialog when the GPS provider is off; a
     * coarse-location grant rescans Wi-Fi. When both are granted, both steps run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals("android.permission.ACCESS_FINE_LOCATION")) {
                        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                        assert lm != null;
                        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!ok) {
                            showGPSDialog();
                        }
                    } else if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                        wifi_scan(false);
                    }
                }
            }

        }
    }

    /**
     * The receiver is created once, but every call registers it again. It is registered on the
     * application context, so onDestroy must unregister it through the same context.
     */
    private void initReceiver() {
        if (mReceiver == null) {
            mReceiver = new MenuBroadcastReceiver();
        }
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.dv.running2_init_ctp_socket_success");
        filter.addAction("com.jieli.dv.running2_device_connection_error");
        filter.addAction("com.jieli.dv.running2_device_wifi_disconnect");
        filter.addAction("com.jieli.dv.running2_sdcard_state");
        filter.addAction("com.jieli.dv.running2_dev_access");
        filter.addAction("com.jieli.dv.running2_5g_state");
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * 启动位置扫描服务
     */
    private void initService() {
        // setClass makes the intent explicit for ScanLocationService; EXTRA_CMD carries the
        // command the service runs.
        Intent Server = new Intent("com.daldanex.service.scanlocation");
        Server.setClass(MainActivity.this, ScanLocationService.class);
        Server.putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_COPYDATA_AND_GETDATA);
        startService(Server);
    }

    /**
     * Sets mApplication.languageMode from the system locale's "language-COUNTRY" string by
     * substring tests in a fixed order, with the first match winning. "de-CH" gives 2; "en-DE"
     * gives 1 because "en" is tested before "de". A locale matching none, such as "es-ES", leaves
     * the previous mode. The method then loads flight, orientation and light settings, stores the
     * mode and refreshes the labels.
     */
    private void getEdit() {
        SharedPreferences read = getSharedPreferences("data", Context.MODE_PRIVATE);
        Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;
        String currentLanguage = locale.getLanguage() + "-" + locale.getCountry();
        if (currentLanguage.contains("zh") || currentLanguage.contains("CN")) {
            mApplication.languageMode = 0;
        } else if (currentLanguage.contains("en") || currentLanguage.contains("US")) {
            mApplication.languageMode = 1;
        } else if (currentLanguage.contains("de") || currentLanguage.contains("DE")) {
            mApplication.languageMode = 2;
        } else if (currentLanguage.contains("fr") || currentLanguage.contains("FR")) {
            mApplication.languageMode = 3;
        } else if (currentLanguage.contains("ja") || currentLanguage.contains("JP")) {
            mApplication.languageMode = 4;
        } else if (currentLanguage.contains("it") || currentLanguage.contains("IT")) {
            mApplication.languageMode = 5;
        } else if (currentLanguage.contains("ru") || currentLanguage.contains("RU")) {
            mApplication.languageMode = 6;
        }
        languageModeMain = mApplication.languageMode;

        flight = read.getBoolean("flight", true);
        // Default 2 falls into the landscape branch of onResume.
        mApplication.portraitCodec = read.getInt("orentation_mode", 2);
        mApplication.isLightShow = read.getBoolean("light_mode", false);

        editor = read.edit();

        // The locale is applied to both the application context and this activity.
        AppUtils.changeAppLanguage(getApplicationContext(), locale);

        AppUtils.changeAppLanguage(this, locale);

        editor.putInt("languageMode", mApplication.languageMode);
        // commit writes synchronously and returns the result, which is ignored here.
        editor.commit();
        refresh();
    }

    //用于保存当前设置
    public void setRadioListener() {
        editor.putBoolean("flight", true);
        editor.putBoolean("light_mode", mApplication.isLightShow);
        editor.commit();
        SharedPreferences read = getSharedPreferences("data", Context.MODE_PRIVATE);
        flight = read.getBoolean("flight", true);
    }

    //判断网关地址是否为设备地址
    private boolean is_rx(String SSID) {
        if (SSID.equals("192.168.80.1") || SSID.equals("192.168.8.1")) {
            return true;
        }
        return false;
    }

    private boolean ishd(String SSID) {
        showUI();
        if (SSID.equals("192.168.80.1")) {
            type = 1;
            return true;
        } else {
            type = 0;
        }
        return false;
    }

    /**
     * Sets the global MainApplication.isQuanzhi: true when the SSID contains "M8" (for example
     * "RX-M8-1234"), false for any other SSID or null.
     */
    private void setWifiName(String SSID) {
        if (SSID != null) {
            if (SSID.contains("M8")) {
                MainApplication.isQuanzhi = true;
            } else {
                MainApplication.isQuanzhi = false;
            }
        } else {
            MainApplication.isQuanzhi = false;
        }
    }

    //检测 wifi，更改连接状态
    private void wifi_scan(boolean _switch) {
        connectedSSID = "unknow";
        if (!mWifiHelper.isWifiOpen()) {
            return;
        }
        connectedSSID = mWifiHelper.getCurrentConnectedSsid();
        String ip = AppUtils.getConnectedWifiMacAddress(getApplicationContext());
        Dbug.i(tag, "ConnectionMSG:connect-msg >ssid: " + connectedSSID + " ,ip = " + ip);
        if (is_rx(ip)) {
            online = true;
            setWifiName(connectedSSID);
            // Both calls in this class pass false, so an existing connection is kept.
            if (_switch && ClientManager.getClient().isConnected()) {
                ClientManager.getClient().close();
                Dbug.i(tag, "ConnectionMSG:wifi_scan-close: ");
            }

            if (ishd(ip)) {
                // A null address means connectDevice adds no "connect_ip" extra.
                connectDevice(null);
            } else {
                initSocket();
            }
            m_ssid.setText(connectedSSID);
        } else {
            connectedSSID = null;
            online = false;
            mApplication.connectedWifi = false;
            m_ssid.setText(R.string.disconnect_wifi);
        }

    }

    /**
     * Sends service_command 1 to the hdservice CommunicationService. The address is attached only
     * when it is non-null and non-empty, and the foreground start is used from API 26 as in
     * onCreate.
     */
    public void connectDevice(String ip) {
        Intent connect = new Intent(getApplicationContext(), CommunicationService.class);
        connect.putExtra("service_command", 1);
        if (ip != null && !TextUtils.isEmpty(ip)) {
            connect.putExtra("connect_ip", ip);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(connect);
        } else {
            startService(connect);
        }
    }

    /**
     * Targets the other CommunicationService class, and sends the connect command only while
     * CommandHub is not active, so a repeated scan does not send it twice.
     */
    public void initSocket() {
        if (!CommandHub.getInstance().isActive()) {
            Intent connect = new Intent(this, com.belrelin.service.CommunicationService.class);
            connect.putExtra("service_command", 1);
            MainApplication.sendToService(this, connect);
        }
    }

    /**
     * Saves the settings again and reloads flight. If languageMode changed while the activity was
     * stopped, the labels are refreshed and the new mode is remembered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setRadioListener();

        SharedPreferences read = getSharedPreferences("data", Context.MODE_PRIVATE);
        AppUtils.getAppLanguage();

        flight = read.getBoolean("flight", true);
        editor = read.edit();
        if (mApplication.languageMode != languageModeMain) {
            languageModeMain = mApplication.languageMode;
            refresh();
        }
    }

    /**
     * Resets the camera type to 0 and rescans Wi-Fi only while offline. It then applies the
     * orientation from portraitCodec (0 sensor, 1 sensor portrait, anything else landscape) and
     * records the screen size.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 刷新 WiFi
        mApplication.getDeviceSettingInfo().setCameraType(0);
        if (!online) {
            wifi_scan(false);
        }
        if (MainApplication.getApplication().portraitCodec == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (MainApplication.getApplication().portraitCodec == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getScreenSize();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops both service classes and unregisters the receiver from the application context,
     * matching initReceiver. It drops pending handler work, closes the GPS UDP client and releases
     * the client singletons before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Dbug.i(tag, "ConnectionMSG:destroy main");
        stopService(new Intent(this, CommunicationService.class));
        stopService(new Intent(this, com.belrelin.service.CommunicationService.class));
        searchResult = null;
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mHandler != null) {
            // A null token removes every pending message and runnable, including the delayed
            // dialog closers posted for upload results.
            mHandler.removeCallbacksAndMessages(null);
        }
        UDPClientGPS.getInstance().closeGpsUdp();
        ClientManager.release();
        UDPClientManager.release();
        super.onDestroy();
    }

    //获取屏幕信息
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        MainApplication.screenHeight = screenSize.y;
        MainApplication.screenWidth = screenSize.x;
    }

    /**
     * Sets each label again from string resources, so a language change made after inflation
     * appears on screen; it needs the injected views.
     */
    private void refresh() {
        startBtn_hfufo.setText(R.string.start_hf);
        mian_setting.setText(R.string.Setting);
        help_rc.setText(R.string.help);
        setting_rc.setText(R.string.Setting);
        main_help.setText(R.string.help);
        openwifi.setText(R.string.open_wifi);
        startBtn.setText(R.string.start_hf);
        text_setting.setText(R.string.Setting);
        text_start.setText(R.string.start_hf);
        text_operation.setText(R.string.instructions);

    }

    /**
     * Several start views share one entry point, startBtnClick.
     */
    @OnClick(R.id.ll_hfcam)
    private void startHfcamClick(View view) {
        startBtnClick();
    }

    @OnClick(R.id.startBtn_drc)
    private void startBtnClick(View view) {
        startBtnClick();
    }

    @OnClick(R.id.startBtn_hfufo)
    private void startBtnHFClick(View view) {
        startBtnClick();
    }

    /**
     * With Wi-Fi off, it shows a toast and still opens the offline control screen. With a
     * connected client it proceeds. Otherwise it shows a pairing toast and a fixed message saying
     * that turning Wi-Fi off allows entry to the control screen, and does not navigate.
     */
    @OnClick(R.id.startBtn)
    private void startBtnRCClick(View view) {
        if (mWifiHelper.isWifiClosed()) {
            ToastUtils.show(R.string.disconnect_wifi);
            startBtnClick();
        } else if (ClientManager.getClient().isConnected()) {
            startBtnClick();
        } else {
            ToastUtils.show(R.string.pair_txt);
            ToastUtils.show("关闭WiFi可以进入操控页面");
        }

    }

    //进入 飞行操作界面
    private void startBtnClick() {
        Dbug.i(tag, "ConnectionMSG:MainConnectDevice click: " + ClientManager.getClient().isConnected());
        if (AppUtils.isFastDoubleClick(500)) {
            return;
        }

        if (!is_rx(AppUtils.getConnectedWifiMacAddress(getApplicationContext())) || mWifiHelper.isWifiClosed()) { //非当前链接wifi 判断
            Intent ctr = new Intent(MainActivity.this, HDManualCtrlActivity.class); //直接开始够拍摄录像操作界面
            ctr.putExtra("online", false);
            startActivity(ctr);
        } else {
            if (ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) { //根据设备链接类型，选择打开指定界面
                Intent ctr = new Intent(MainActivity.this, HDManualCtrlActivity.class);
                ctr.putExtra("online", online);
                startActivity(ctr);
                Dbug.i(tag, "ConnectionMSG: online" + " == " + online);
            } else {
                Intent ctr = new Intent(MainActivity.this, ManualCtrlActivity.class);
                ctr.putExtra("online", online);
                startActivity(ctr);
            }
        }
    }

    //open wifi
    @OnClick(R.id.openwifi)
    private void openWIFISetting(View view) {
        if (requestPermissions1()) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            assert lm != null;
            boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!ok) {
                showGPSDialog();
            }
        }
        isOK = true;
        Intent w = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(w);
    }


    /**
     * && short-circuits: storage is requested only once the agreement is accepted and location is
     * already granted. The success toast appears only when both groups were already held.
     */
    @OnClick(R.id.help_rc) //申请权限
    private void requestPermission(View view) {
        if ((requestPermissions1() && requestPermissions2())) {
            ToastUtils.show(MainActivity.this.getString(R.string.get_permissions_suc));
        }
    }

    /**
     * Same steps as openWIFISetting, bound to the openwifi_ view.
     */
    @OnClick(R.id.openwifi_)
    private void openWIFISetting_(View view) {
        if (requestPermissions1()) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            assert lm != null;
            boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!ok) {
                showGPSDialog();
            }
        }
        isOK = true;
        Intent w = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(w);
    }

    @OnClick(R.id.albumBtn)
    private void albumBtnClick(View view) {
        // Opens the album dialog with this activity as its context.
        new RxAlbumDialog(this).show();
    }

    @OnClick(R.id.website)
    private void sebsiteBtnClick(View view) {
        // Opens a fixed web address through ACTION_VIEW, which the system hands to a browser.
        Intent intent1 = new Intent();
        intent1.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.vendor-site.example/");
        intent1.setData(content_url);
        startActivity(intent1);
    }

    @OnClick(2131296539)
    private void toHfcamHelp(View view) {
        Intent helps = new Intent(MainActivity.this, HelpActivity.class);
        startActivity(helps);
    }

    @OnClick(R.id.btnRL_hfun)
    private void toHelp(View view) {
        Intent helps = new Intent(MainActivity.this, HelpActivity.class);
        startActivity(helps);
    }

    /**
     * Shares toHelp's behaviour.
     */
    @OnClick(R.id.linear_helps)
    private void toRCHelp(View view) {
        toHelp(view);
    }

    /**
     * Goes through goToSetting like the other settings buttons.
     */
    @OnClick(2131296541)
    private void toHfcamSet(View view) {
        goToSetting();
    }

    @OnClick(R.id.btnRL_hrwifi)
    private void toSet(View view) {
        goToSetting();
    }

    @OnClick(R.id.linear_sets)
    private void toRCSet(View view) {
        goToSetting();
    }

    private void goToSetting() {
        if (ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
            Intent set = new Intent(MainActivity.this, SettingActivity.class); //跟拍摄和录像设备设置
            set.putExtra("video_type", 1);
            startActivity(set);

        } else {
            Intent set = new Intent(MainActivity.this, SettingActivity.class);
            set.putExtra("video_type", 0); //跟飞机设备设置
            startActivity(set);
        }
    }

    /**
     * Mirrors the Wi-Fi switch shown by openWifiSetting: refreshWifi sets it from the radio's
     * state, and openWIFI flips it.
     */
    boolean open = false;

    @OnClick(R.id.openwifi_img)
    private void refreshWifi(View view) {
        if (AppUtils.isFastDoubleClick(1000)) {
            return;
        }
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            openWifiSetting.setImageResource(R.drawable.btn_btn_switch_pre);
            recyclerView.setVisibility(View.GONE);
            open = false;
        } else {
            openWifiSetting.setImageResource(R.drawable.btn_switch);
            recyclerView.setVisibility(View.VISIBLE);
            open = true;
        }
    }

    @OnClick(R.id.wifi_open_img)
    private void openWIFI(View view) {
        if (wifiMgr == null) {
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (AppUtils.isFastDoubleClick(1000)) {
            return;
        }
        open = !open;
        if (open) {
            ToastUtils.show(mApplication.getString(R.string.opening_wifi));
            openWifiSetting.setImageResource(R.drawable.btn_switch);
            recyclerView.setVisibility(View.VISIBLE);
            wifiMgr.setWifiEnabled(true);
        } else {
            openWifiSetting.setImageResource(R.drawable.btn_btn_switch_pre);
            recyclerView.setVisibility(View.GONE);
            wifiMgr.setWifiEnabled(false);
        }
    }

    //连接无密码的wifi
    public boolean connectWifiNoPassword(WifiManager wifiMgr, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        return wifiMgr.enableNetwork(wifiMgr.addNetwork(config), true);
    }

    /**
     * @param wifiMgr  wifiManager
     * @param ssid     wifi名称
     * @param password wifi密码
     * @return 连接结果
     */
    public boolean addNetWorkAndConnectOnAndroidM(WifiManager wifiMgr, List<WifiConfiguration> netWorkList, String ssid, String password) {
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            return false;
        }
        /* 先移除已经删除过但未被系统清理掉的指定被删除wifi，这在android5.0之前是不需要的 */
        WifiConfiguration exitsWifi = isWifiConfigurationSaved(netWorkList, ssid);
        if (exitsWifi != null) {
            //存在指定的wifi配置，尝试连接
            return wifiMgr.enableNetwork(exitsWifi.networkId, true);

        }
        /* 当手机未记录该wifi的配置 */
        //设置wifi参数
        WifiConfiguration wifiConfig = setWifiParams(wifiMgr, netWorkList, ssid);
        //保存wifi配置
        int networkId = wifiMgr.addNetwork(wifiConfig);
        //尝试连接指定wifi热点，如果无该wifi，则会返回false，但是请注意。即使wifi热点不存在，networkId也可能是为 0的。
        boolean isConnect = wifiMgr.enableNetwork(networkId, true);//true为连接，false为断开连接
        return isConnect;
    }

    @SuppressLint("MissingPermission")
    /**
     * 检测手机中是否有指定的wifi配置保存
     *
     * @param netWorkList wifi 数据表
     * @param ssid        wifi名称
     */
    private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> netWorkList, String ssid) {
        List<WifiConfiguration> existingConfigs = netWorkList == null ? wifiMgr.getConfiguredNetworks() : netWorkList;
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (!TextUtils.isEmpty(existingConfig.SSID)) {
                if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    /**
     * //设置wifi连接参数
     *
     * @param wifiMgr wifi
     * @param ssid    wifi名称
     */
    public WifiConfiguration setWifiParams(WifiManager wifiMgr, List<WifiConfiguration> netWorkList, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        //移除已存在的同名配置
        List<WifiConfiguration> existingConfigs = netWorkList;
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (!TextUtils.isEmpty(existingConfig.SSID)) {
                String exitsSsid = existingConfig.SSID;
                if (exitsSsid.equals("\"" + ssid + "\"")) {
                    wifiMgr.removeNetwork(existingConfig.networkId);
                }
            }
        }

        config.SSID = "\"" + ssid + "\"";
        config.hiddenSSID = false;
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);  //无密码
        return config;
    }

    /**
     * Reads the system list directly and returns the first entry whose SSID equals the quoted
     * name, or null.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Open configuration with the quoted SSID; unlike setWifiParams, it removes nothing and sets
     * no status.
     */
    private WifiConfiguration createWifiInfo(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);  //无密码
        return config;
    }

    /**
     * Marks the network hidden so the system probes for it by name; key management is open.
     */
    public static WifiConfiguration createWifiConfiguration(String ssid) {
        //初始化WifiConfiguration
        WifiConfiguration config = new WifiConfiguration();
        //指定对应的SSID
        config.allowedKeyManagement.clear();
        config.allowedAuthAlgorithms.clear();
        config.hiddenSSID = true;
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    //检查设备版本
    private void checkUdate() {
        mHandler.removeCallbacks(udateRunnable);
        mHandler.postDelayed(udateRunnable, 1200);
    }


    /**
     * The dialog and its listener are created once and reused; title, message and buttons are set
     * again on each show. Confirm calls udateDevice, and cancel clears isOK.
     */
    private void showNormalDialog() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new GpsDialog(MainActivity.this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean ok) {
                    if (ok) {
                        udateDevice();
                    } else {
                        isOK = false;
                    }
                }
            });
        }

        mUpdateDialog.setdTitle(R.string.update_tip_m);
        mUpdateDialog.setdMessage(R.string.update_warn);
        mUpdateDialog.setdPositiveButton(R.string.submit);
        mUpdateDialog.setdNegativeButton(R.string.cancel);

        mUpdateDialog.show();

    }

    /**
     * Created and set up only on the first call, then shown again each time. Cancel does nothing.
     */
    private void show5GHzDialog() {
        if (set5GHz == null) {
            set5GHz = new GpsDialog(MainActivity.this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean ok) {
                    if (ok) {
                        DeviceClientCmd.getInstance().changeWifiOn5G(true);//转到5G模式
                    }
                }
            });
            set5GHz.setdTitle(R.string.set_5g);
            set5GHz.setdMessage(R.string.set_5g_message);
            set5GHz.setdPositiveButton(R.string.submit);
            set5GHz.setdNegativeButton(R.string.cancel);
        }

        set5GHz.show();
    }

    /**
     * Reads the version for the current type and stops if it is null or contains "null". Otherwise
     * it sets the FTP choose type to 0, and sets check to true when the version differs from the
     * fixed string and false when it is equal.
     */
    private Runnable udateRunnable = new Runnable() { //根据设备版本判断是否需要升级
        @Override
        public void run() {
            String localVersion = AppUtils.getDeviceVersion(type);
            if (localVersion == null || localVersion.contains("null")) {
                return;
            }
            FTPClientUtil.getInstance().setChooseType(0);
            if (!localVersion.equals("63.10.V8937T02.JIEXIANGWIFI")) {
                check = true;
            } else {
                check = false;
            }
        }
    };


    /**
     * Shared by openProgressDialog and closeProgressDialog.
     */
    ProgressDialog pDialog;

    /**
     * The title joins the localized version label with the app's version name, and the shown
     * dialog is kept in dialogUpdate.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_gcoding);

        builder.setTitle(mApplication.getString(R.string.app_version) + "  " + mApplication.getAppVersionName());
        builder.setMessage(mApplication.getString(R.string.update_tip));

        dialogUpdate = builder.show();
    }

    /**
     * Builds a new dialog on every call. Confirm opens the location source settings with request
     * code 0.
     */
    private void showGPSDialog() {
        gpsUpdate = new GpsDialog(MainActivity.this, new GpsDialog.DialogListener() {
            @Override
            public void on_dialog_listener(boolean ok) {
                if (ok) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    startActivityForResult(intent, 0); //此为设置完成后返回到获取界面

                }
            }
        });
        gpsUpdate.show();
    }

    public void udateDevice() {
    }

    /**
     * Indeterminate progress dialog; it is closed through closeProgressDialog when mHandler gets
     * an upload result.
     */
    private void openProgressDialog(String title, String msg) {
        pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    /**
     * Does nothing when no dialog was opened or it is already gone.
     */
    private void closeProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Created as a field during construction on the main thread, so its callback and posted
     * runnables run there; UploadRunnable can therefore report from another thread. 256 closes the
     * dialog after 10 s with a success toast. 257 closes it after 1 s with a failure toast. 260
     * carries a result string.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_FINISH:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                        }
                    }, 10000);

                    break;
                case MSG_UPLOAD_FAILED:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            ToastUtils.show(R.string.update_fail);
                        }
                    }, 1000);
                    break;
                case 260: //上传结果
                    String result = (String) msg.obj;
                    // The result is compared with the localized upload strings, so the sender must
                    // use those same resource strings; any other text is ignored.
                    if (result != null) {
                        if (result.equals(MainActivity.this.getString(R.string.upload_file_success))) {
                            Dbug.e(TAG, "upload_file_success == 2333333");
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            check = false;
                            // check is cleared at once and again when the 8 s delayed close runs.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                    check = false;
                                }
                            }, 8000);
                        } else if (result.equals(MainActivity.this.getString(R.string.upload_file_failed))) {
                            Dbug.e(TAG, "upload_file_failed == 555555");
                            check = true;
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; its base version does
            // nothing.
            return false;
        }
    });

    /**
     * Called from onCreate and from every ishd call, so start and settings clicks also make these
     * views visible.
     */
    private void showUI() {
        m_ssid.setVisibility(View.VISIBLE);
        view_4drc.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the service's broadcasts into UI feedback. A socket success shows a toast and requests
     * three status items. SD-card state is parsed from StateInfo params: two or more give state
     * and info, one gives state only, and none or a missing extra gives "-403". For example,
     * params ["1", x] mark the card present. Device access toasts by "allow_access", which
     * defaults to false, and 5G state is ignored.
     */
    private class MenuBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            switch (intent.getAction()) {
                case "com.jieli.dv.running2_init_ctp_socket_success":
                    Toast.makeText(getApplicationContext(), R.string.connectsucces, Toast.LENGTH_LONG).show();
                    CommandHub.getInstance().requestStatus("1", "0001"); //获取手机的ssid与Mac
                    CommandHub.getInstance().requestStatus("1", "0027");  //请求sdcard 状态
                    CommandHub.getInstance().requestStatus("1", "0009");  //请求视频的时间

                    break;
                case "com.jieli.dv.running2_device_connection_error":
                    Toast.makeText(getApplicationContext(), R.string.connecterror, Toast.LENGTH_LONG).show();
                    break;
                case "com.jieli.dv.running2_device_wifi_disconnect":
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();
                    Dbug.i(TAG, "onReceive: 连接断开");
                    break;
                case "com.jieli.dv.running2_sdcard_state":
                    StateInfo sdcardState = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    String state = "-403"; //异常
                    String info = null;
                    if (sdcardState != null) {
                        if (sdcardState.getParam().length >= 2) {//有参数
                            state = sdcardState.getParam()[0];
                            info = sdcardState.getParam()[1];
                        } else if (sdcardState.getParam().length == 1) {
                            state = sdcardState.getParam()[0];
                        }
                    }

                    onMountState(state, info);

                    break;
                case "com.jieli.dv.running2_dev_access":
                    boolean isAllow = intent.getBooleanExtra("allow_access", false);
                    Dbug.w(TAG, "isAllow : " + isAllow);
                    if (isAllow) {
                        ToastUtils.show(R.string.connectsucces);
                    } else {
                        ToastUtils.show(R.string.dev_refused_access);
                    }
                    break;
                case "com.jieli.dv.running2_5g_state":
                    break;
            }
        }
    }
}

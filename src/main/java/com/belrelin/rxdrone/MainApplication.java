/*
 * Process-wide singleton that holds state shared between screens, plus helpers. onCreate only
 * stores the instance so that getApplication() works from any component. Crash reporting, app name
 * and version, the device data objects, the file and music lists, and the video cache folder are
 * each set up by separate init methods. Until whoever runs startup calls initApp and initOther,
 * deviceDesc and the lists stay null and outputPath stays empty. Most other members are flags with
 * getters and setters, intents that pass a numeric command to CommunicationService, an activity
 * stack, and a SoundPool for short sounds.
 */
package com.belrelin.rxdrone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.micro.util.PreferencesHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.daldanex.bean.Song;
import com.daldanex.utils.UIUtils;
import com.belrelin.bean.DeviceDesc;
import com.belrelin.bean.DeviceSettingInfo;
import com.belrelin.bean.FileInfo;
import com.belrelin.service.hdservice.CommunicationService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class MainApplication extends Application implements  IConstant {
    public static int PROTOCOL_PLANE = 0; //0 表示ARM板 、 1 表示A16

    /**
     * 是否存在1080p
     */
    public static boolean VIDEO1080P_SUPPORT = false;

    private String deviceUUID;

    private boolean isModifySSID;
    private boolean isModifyPWD;

    private boolean sdcardExist;

    /**
     * Set in onCreate and returned by getApplication, so it is null only before the framework has
     * created the Application.
     */
    private static MainApplication sInstance;

    private boolean isAbnormalExitThread;
    private int searchMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, because getApplication and the crash callback in initBugly both read it.
        sInstance = this;
    }

    /**
     * Configures Bugly with channel, version and package name, and registers a callback that also
     * writes each crash description to a local file, then starts the reporter. The channel reads
     * getAppName(), so if initApp has not run yet the channel becomes "HF:null-国内".
     */
    public void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("HF:" + getAppName() + "-国内");
        // 设置app版本
        strategy.setAppVersion(getVerName());
        // 设置app包名
        strategy.setAppPackageName(getPackageName());
        // 设置上报延迟
        strategy.setAppReportDelay(10000);

        strategy.setDeviceID("userdefinedId");
        // 设置回调
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // Bugly attaches the returned map to the crash report; here it carries only one
                // fixed entry.
                LinkedHashMap<String, String> map = new LinkedHashMap();
                map.put("key", "testValue");

                // Package info is read through the singleton; if the lookup fails, both version
                // strings stay empty.
                Context context = MainApplication.getApplication();
                PackageInfo packageInfo = null;
                String versionName = "";
                String versionCode = "";
                try {
                    packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        // A null versionName is written as the text "null" so the log line always
                        // shows a value.
                        versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                        versionCode = packageInfo.versionCode + "";
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Builds three summary lines (crash type and message, OS and device details, app
                // version) followed by the stack trace.
                String str = ("--CrashType=" + crashType + " ,errorType=" + errorType + " ,errorMessage="
                        + errorMessage + "\n"
                        + " --Build.VERSION.RELEASE=" + Build.VERSION.RELEASE + " ,SDK:"
                        + Build.VERSION.SDK_INT + " ,Vendor:" + Build.MANUFACTURER
                        + " ,CPU ABI:" + Build.CPU_ABI + "\n"
                        + " --VersionName=" + versionName + " ,versionCode=" + versionCode + "\n"
                        + " --ErrorStack=" + errorStack);
                // Keeps a local copy of the crash text in Debug1.txt under PathUtil.CRASH_PATH,
                // next to what Bugly reports.
                FileUtil.writeStringToSD(PathUtil.CRASH_PATH, "Debug1.txt", str, true);

                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                try {
                    // UTF-8 is always supported on Java, so the null branch is not reached in
                    // practice.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });

        // 初始化Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);

        CrashReport.setUserId("userID");
    }

    /**
     * Resolves the display name, reads versionCode and versionName, then creates new DeviceDesc
     * and DeviceSettingInfo objects. Any objects set earlier through the setters are discarded, so
     * this should run before other code fills them.
     */
    public void initApp() {
        SharedPreferences preferences = PreferencesHelper
                .getSharedPreferences(getApplicationContext());
        // 取得保存的名称
        appName = preferences.getString("key_root_path_name", null);
        PackageManager packageManager = getPackageManager();
        // app名
        if (TextUtils.isEmpty(appName)) {
            // A name saved under key_root_path_name wins; the manifest label is used only when
            // nothing is saved or the saved value is empty.
            appName = getApplicationInfo().loadLabel(packageManager)
                    .toString();
        }
        try {
            // 当前app版本号
            appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
            appVersionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 数据对象
        deviceDesc = new DeviceDesc();
        // 设备设置对象
        deviceSettingInfo = new DeviceSettingInfo();
    }

    /**
     * Starts as an empty string and is replaced by the package's versionName when the lookup
     * succeeds; used only for the Bugly strategy.
     */
    private String getVerName() {
        String verName ="";
        try {
            verName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return verName;
    }
    /**
     * Creates empty file and music lists and the MP3 map, then makes sure the video cache folder
     * exists. Calling it again replaces every list with a new empty one, dropping earlier
     * contents.
     */
    public void initOther() {
        UIUtils.init(this);


        // 文件信息列表
        debug_list = new ArrayList<FileInfo>();
        All_list = new ArrayList<FileInfo>();
        snapshot_list = new ArrayList<FileInfo>();
        record_list = new ArrayList<FileInfo>();

        music_list = new ArrayList<Song>();
        music_LocalList= new ArrayList<Song>();
        mMp3Map=new HashMap<String, Integer>();


        // The cache path is built from PathUtil.VERSION_PATH with the "caches" and "video"
        // segments; getPath creates the folder again if it has been removed since.
        outputPath = AppUtils.splicingFilePath(
                PathUtil.VERSION_PATH,
                "caches",
                "video", null);

        File dir = new File(outputPath);
        // 目录不存在就创建
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns only what onCreate stored; nothing is created lazily here.
     */
    public static synchronized MainApplication getApplication() {
        return sInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Separate from deviceUUID; each has its own getter and setter, and neither is set inside this
     * class.
     */
    private String UUID;

    private int appVersion;

    private int captureSize;

    /**
     * -1 means unset. PdfActivity maps 0 to 6 to specific locales on configuration change; any
     * other value, -1 included, leaves US English.
     */
    public int languageMode = -1;

    public static boolean isQuanzhi = false;

    /**
     * 是否工厂模式
     */
    public static boolean isFactoryMode = false;

    /**
     * 是否支持mediacodec
     */
    public static boolean useMediacodec = false;

    public static int PICTURE_SIZE = 1;
    public static int PICTURE_WIDTH = 3840;
    public static int PICTURE_HEIGHT = 2160;
    public static int STREAM_SIZE = 720;
    public static int VIDEO_SIZE = 1280;

    /**
     * 是否是广角摄像头模式
     */
    public static boolean isGuangJiao = false;

    private String appName;

    public final String WIFI_VERSION = "63.10.V8937T02.VENDORWIFI";// 升级的wifi版本
    public final String WIFI_VERSION_HF = "0";// 升级的wifi版本
    public final String WIFI_VERSION_XM = "0";// 升级的wifi版本
    public final String WIFI_VERSION_HM = "0";// 升级的wifi版本
    public final String WIFI_SSID = "wifi";
    public static int WIFI_Name;



    public final boolean OPEN_UDATE = false;//整机升级

    public final boolean OPEN_MAIN_UDATE = false;//升级主板

    public final boolean OPEN_pd_UDATE = false;//升级副板

    public final boolean UDP_00 = true;//是否是0.0.0.0

    public final boolean ORIENTATION_SET = true;//是否支持手动设置分辨率

    private DeviceDesc deviceDesc;
    private DeviceSettingInfo deviceSettingInfo;

    /**
     * Read by PdfActivity: 0 follows the sensor freely, 1 locks to portrait, and any other value,
     * including the default 2, locks to landscape.
     */
    public int portraitCodec = 2;


    public static final int APP_NAME = 8;

    public static final boolean APP_SMAO = false;

    public static final boolean APP_NAME_KE = false;

    public static final boolean APP_HELP_PDF = false; //false 表示帮助模块使用PicActivity, true 表示使用pdf

    public static final boolean APP_HGufo = false;

    /**
     * Sound IDs returned by SoundPool.load in initSound; both are 0 until it runs.
     */
    private int musicID;

    private int musicID1;

    private boolean isUpgrading;


    /**
     * 视频回放的界面是否退出,若已退出则值设为false
     */
    private boolean isBrowsing = false;

    /**
     * 判断当前播放模式：
     * isOffLineMode = true,离线模式，进入视频回放的页面
     * isOffLineMode = false,在线模式，不在视频回放页面
     */
    private boolean isOffLineMode = false;

    private boolean isFrontLastTimePlaying = false;

    private boolean isRearLastTimePlaying = false;

    /**
     * 是否需要读取设备中的视频文件信息
     */
    private boolean isFirstReadData = false;

    /**
     * Holds the video cache folder path that initOther sets and getPath returns.
     */
    private String outputPath = "";

    private boolean isAllowEnterBrowseMode = true;

    public boolean connectedWifi = false;

    public boolean isPipShow = false;

    /**
     * 是否拍摄jpeg
     */
    private boolean isJPEG = false;

    private boolean isConnected = false;

    /**
     * Null until initOther creates them; any screen holding the application can read or fill them
     * directly.
     */
    public List<FileInfo> All_list;
    public List<FileInfo> snapshot_list;

    public List<FileInfo> record_list;

    public List<FileInfo> debug_list;
    public List<Song> music_list;
    public List<Song> music_LocalList;
    public Map<String, Integer> mMp3Map;
    /**
     * Created by initSound. playSound creates it on first use, but playSound1 needs initSound or
     * playSound to have run first.
     */
    private SoundPool soundPool;


    public String getUUID() {
        return UUID;
    }

    public void setUUID(String uUID) {
        UUID = uUID;
    }



    /**
     * 获取设备设置信息
     */
    public DeviceSettingInfo getDeviceSettingInfo() {
        // Creates a default object when initApp has not run yet, so this getter never returns
        // null.
        if (deviceSettingInfo == null) {
            deviceSettingInfo = new DeviceSettingInfo();
        }
        return deviceSettingInfo;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    private String appVersionName;

    /**
     * 设置设备描述的数据对象
     */
    public void setDeviceDesc(DeviceDesc deviceDesc) {
        // A null argument is ignored and the current object is kept.
        if (deviceDesc != null) {
            this.deviceDesc = deviceDesc;
        }
    }

    /**
     * 获取设备描述的数据对象
     */
    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }


    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setUpgrading(boolean isUpgrading) {
        this.isUpgrading = isUpgrading;
    }

    public int getCaptureSize() {
        return captureSize;
    }

    public void setCaptureSize(int captureSize) {
        this.captureSize = captureSize;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Passes the command code in the service_command extra and, optionally, an address in the
     * connect_ip extra to CommunicationService.
     */
    public void sendCommandToService(int cmd, String ip) {
        Dbug.i("connect-msg", "AppSendCommandToService22: ");
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", cmd);
        // The address is attached only when it is non-null and non-empty, so otherwise the service
        // sees no connect_ip extra.
        if (ip != null && !TextUtils.isEmpty(ip))
            intent.putExtra("connect_ip", ip);
        // From Android 8.0 (API 26) a service started while the app is in the background must use
        // startForegroundService, and that service must then call startForeground soon after;
        // older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Unlike sendCommandToService, this uses plain startService on every API level and sends the
     * fixed command code 2.
     */
    public void CloseSocket() {
        Dbug.i("connect-msg", "CloseSocket: ");
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", 2);
        startService(intent);
    }

    /**
     * Same plain startService path as CloseSocket, but with command code 15.
     */
    public void restartSdp() {
        Dbug.i("connect-msg", "restartSdp: ");
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", 15);
        startService(intent);
    }

    /***
     * 获取camera目录
     */
    public String getCameraDir() {
        // A camera type of 1 selects RMedia and any other value selects FMedia. The field is read
        // directly, so deviceSettingInfo must already exist through initApp or
        // getDeviceSettingInfo.
        return deviceSettingInfo.getCameraType() == 1 ? "RMedia"
                : "FMedia";
    }


    public boolean isModifySSID() {
        return isModifySSID;
    }

    public void setModifySSID(boolean isModifySSID) {
        this.isModifySSID = isModifySSID;
    }

    public boolean isModifyPWD() {
        return isModifyPWD;
    }

    public void setModifyPWD(boolean isModifyPWD) {
        this.isModifyPWD = isModifyPWD;
    }
    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public boolean isAbnormalExitThread() {
        return isAbnormalExitThread;
    }

    public void setAbnormalExitThread(boolean isAbnormalExitThread) {
        this.isAbnormalExitThread = isAbnormalExitThread;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }


    public boolean getRearLastState() {
        return isRearLastTimePlaying;
    }

    public void setRearLastState(boolean isLastTimePlaying) {
        this.isRearLastTimePlaying = isLastTimePlaying;
    }

    public boolean getFrontLastState() {
        return isFrontLastTimePlaying;
    }

    public void setFrontLastState(boolean isLastTimePlaying) {
        this.isFrontLastTimePlaying = isLastTimePlaying;
    }

    public void setIsOffLineMode(boolean isOffLineMode) {
        this.isOffLineMode = isOffLineMode;
    }

    public boolean getIsOffLineMode() {
        return isOffLineMode;
    }

    public void setIsBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
    }

    public boolean getIsBrowsing() {
        return isBrowsing;
    }

    public void setIsFirstReadData(boolean isFirstReadData) {
        this.isFirstReadData = isFirstReadData;
    }

    public boolean getIsFirstReadData() {
        return isFirstReadData;
    }

    public boolean isAllowEnterBrowseMode() {
        return isAllowEnterBrowseMode;
    }

    public void setAllowEnterBrowseMode(boolean isAllowEnterBrowseMode) {
        this.isAllowEnterBrowseMode = isAllowEnterBrowseMode;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only changes the Configuration object it is given; applying it to resources is up to the
     * caller. setLocale exists from API 17, and older versions set the public locale field
     * instead.
     */
    public void updateConfiguration(Configuration config,Locale locale){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }

    public void setJPEG(boolean isJPEG){
        this.isJPEG = isJPEG;
    }

    public boolean getJPEG(){
        return isJPEG;
    }

    /**
     * Checks the folder on every call and creates it again if it was deleted after initOther.
     */
    public String getPath(){
        File dir = new File(outputPath);
        // 目录不存在就创建
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return outputPath;
    }

    /**
     * Created on the first pushActivity. popActivity and popAllActivity need at least one push to
     * have happened, and getTopActivity also needs the stack to be non-empty, because lastElement
     * throws on an empty stack.
     */
    private  Stack<Activity> activityStack;

    public  void pushActivity(Activity activity){
        if (activityStack == null){
            activityStack = new Stack<>();
        }
            // Added at the end, so lastElement returns the most recently pushed activity.
            activityStack.add(activity);

    }
    public void  popActivity(Activity activity){
        // remove(Object) drops only the first matching entry, so an activity pushed twice stays
        // once.
        activityStack.remove(activity);
    }

    public Activity getTopActivity(){
        return activityStack.lastElement();
    }
    public void popAllActivity(){
        // Calls finish on each entry but leaves the stack itself unchanged; entries leave it only
        // through popActivity.
        for (Activity activity : activityStack) {
            if (activity != null){
                activity.finish();
            }

        }
    }

    public boolean getConncetion() {
        return isConnected;
    }

    /**
     * A toast is shown on every call with true, even if the app was already marked connected;
     * false only clears the flag.
     */
    public void setConncetion(boolean connected) {
        isConnected = connected;
        if(connected)
        {
            ToastUtils.show(R.string.connectsucces);
        }
    }

    public static boolean hasReadPixel = true;

    public static float screenWidth, screenHeight;



    /***
     * 启动指定的服务，异常时忽略
     */
    public static void sendToService(Context context, Intent intentService) {
        try {
            context.startService(intentService);
        } catch (Exception e) {

        }
    }
    public void initSound(){
        // SoundPool.Builder needs API 21. Loading is asynchronous, so a play issued right after
        // load may be silent until the sample is ready.
        soundPool = new SoundPool.Builder().build();
        musicID=   soundPool.load(this, R.raw.button46,1);
        musicID1=   soundPool.load(this, R.raw.photo_m,1);
    }

    public void playSound(){
        if (soundPool == null){
            initSound();
        }
        // Left and right volume 0.9, priority 1, loop 0 (play once), rate 1 (normal speed).
        soundPool.play(musicID,0.9F,0.9F,1,0,1);
    }

    public void playSound1(){
        soundPool.play(musicID1,0.9F,0.9F,1,0,1);
    }

    /**
     * Visibility flags shared across screens; all start false, and nothing in this class sets
     * them.
     */
    public boolean isLightShow;
    public boolean isGestureShow;
    public boolean isBzShow;
    public boolean isRollShow;
    public boolean isPalmFollowShow;
    public boolean isBodyFollowShow;
    public boolean isPanoShow;

}

package com.belrelin.rxdrone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.Util.PreferencesHelper;
import com.Util.WifiHelper;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.dialog.GpsFuncDialog;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.RectView;

import io.microshow.rxffmpeg.VideoUitls;
import java.io.File;

/*
 * Activity for controlling the drone: flight and manual control modes,
 * video and music handling, and the Wi-Fi connection callbacks.
 */
public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {


    private SharedPreferences.Editor editor;
    private boolean online;
    private AvcDecoder mAvcDecoder;
    private boolean isMotion;
    private boolean issave;
    private boolean decodecRunning;

    public int MAX_VID_DURATION;
    Song song;
    boolean selectedMusic;
    private boolean flyMode;
    private boolean rightmode;

    @Override
    public void onConnected(WifiInfo wifiInfo) {
        String ssid = WifiHelper.formatSSID(wifiInfo.getSSID());
        Dbug.w(tag, "ConnectionMSG:ConnectdDevice- SSID=" + ssid);

        // A client in state 2 is logged as connecting, so the callback returns early and does not
        // open a second connection while one is in progress.
        if (ClientManager.getClient().getState() == 2) {
            Dbug.w(tag, "ConnectdDevice- DEVICE_STATE_CONNECTING: it is connecting");
            return;
        }

        // The nested checks need a non-empty SSID, a non-null and non-empty gateway, and Wi-Fi
        // switched on before the gateway address is compared.
        if (!TextUtils.isEmpty(ssid)) {
            String gw = mWifiHelper.getGateWay(mApplication);
            if (gw != null) {
                if (!TextUtils.isEmpty(gw)) {
                    boolean wifiOpened = mWifiHelper.isWifiOpened();
                    if (wifiOpened) {

                        // Only a gateway equal to this fixed address counts as the device network.
                        // Any other gateway leaves online false, and no connection is attempted.
                        if (gw.equals("192.168.80.1")) {
                            online = true;

                            connectDevice(gw);

                            // visibleView is posted to mHandler rather than called directly, which
                            // defers the view change to that handler's thread instead of running
                            // it inside this callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    visibleView(true);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(int errCode) {
        Dbug.e("HDManualCtrlActivityTAG", "ConnectionMSG:ConnectdDevice- onError >>> errCode = " + errCode);
        switch (errCode) {
            case 61171: {
                SharedPreferences preferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
                String ssid = preferences.getString("current_wifi_ssid", "");
                Dbug.w("HDManualCtrlActivityTAG", "ConnectdDevice- ERROR_WIFI_PWD_NOT_MATCH: ssid=" + ssid);
                if (ssid != null) {
                    // The result of contains is discarded, so for this error code nothing happens
                    // beyond reading the saved SSID and logging it.
                    ssid.contains("wifi_camera_ac54_");
                }
                break;
            }
            case 61172: {
                // For this error code the client is closed before logging, so it does not keep a
                // connection open after Wi-Fi goes away.
                ClientManager.getClient().close();

                Dbug.e("HDManualCtrlActivityTAG", "ConnectdDevice- Wi-Fi is disable !!");
                break;
            }
            case 61173: {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = null;
                if (connectivityManager != null) {
                    info = connectivityManager.getActiveNetworkInfo();
                }
                if (info != null) {
                    String extraInfo = info.getExtraInfo();

                    Dbug.e("HDManualCtrlActivityTAG", "ConnectdDevice- getExtraInfo=" + extraInfo + ", " + info.getDetailedState());

                    // A reconnect is attempted only when the active network's extra info contains
                    // the camera prefix and the network is fully CONNECTED. In every other case
                    // this error is only logged.
                    if (!TextUtils.isEmpty(extraInfo) && extraInfo.contains("wifi_camera_ac54_")
                            && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        connectDevice(mWifiHelper.getGateWay(mApplication));
                    } else {
                        Dbug.e("HDManualCtrlActivityTAG", "ConnectdDevice- getExtraInfo is null");
                    }
                }
                break;
            }

            default:
                break;
        }
    }


    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean canRecord = true;
    private GpsFuncDialog gpsFuncDialog;

    private LinearLayout hide_layout;


    @Bind(R.id.con_return)
    ImageView con_return;
    @Bind(R.id.con_drawline)
    ImageView con_drawline;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    private boolean menuShow = false;
    private boolean isPortrait = false;
    private int screenRotation = Surface.ROTATION_90;

    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.hd_con_rev)
    ImageView hd_con_rev;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.con_panorama)
    ImageView con_panorama;

    @Bind(R.id.con_body)
    ImageView con_body;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    @Bind(R.id.con_roll)
    ImageView rollView;
    @Bind(R.id.con_nohead)
    ImageView onhead;
    @Bind(R.id.con_bizhang)
    ImageView con_bizhang;
    @Bind(R.id.con_light)
    ImageView con_light;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.text_on)
    TextView onText;
    @Bind(R.id.choose_hd)
    ImageView choose_hd;
    @Bind(R.id.con_face)
    ImageView con_face;
    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;
    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;
    @Bind(R.id.waitting)
    TextView waitting;

    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;

    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;
    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    @Bind(R.id.motionView)
    MotionView motionView;

    @Bind(R.id.righthand_classic_left_layout)
    RelativeLayout rightClassicLeft;
    @Bind(R.id.righthand_classic_right_layout)
    RelativeLayout rightClassicRight;
    @Bind(R.id.classic_left_layout)
    RelativeLayout classicLeft;
    @Bind(R.id.classic_right_layout)
    RelativeLayout classicRight;
    @Bind(R.id.con_music_select)
    ImageView con_music_select;
    @Bind(R.id.con_music)
    ImageView con_music;
    @Bind(R.id.con_vr)
    ImageView vr;
    @Bind(R.id.con_zhongli)
    ImageView zhongliBtn;

    private final Handler mHandler;

    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;

    public IjkVideoView mStreamView1;
    String oldVideoUrl;

    private boolean followFaceMode;

    private boolean palmVideo;
    private boolean followPalm;
    private RectView mRectView;
    private boolean isManual;
    private boolean isHold;
    private boolean isRecordPrepared;
    private boolean mDetectionHand;
    private boolean mDetectionFace;

    private int operationgMode;

    /**
     * Recording stays blocked until onSuccess or onFailure runs. The output file is named by the
     * current time in milliseconds.
     */
    private void mergeLocationVideo(Song song) {
        String outputVideoUrl = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, outputVideoUrl, false);
    }


    private boolean flightMode;
    private boolean isRoker;
    private boolean isRokerSend;

    /**
     * The motion toggle is refused in portrait. When it is switched on in any operating mode other
     * than 1, the full manual rocker UI is shown. In mode 1 the rockers are only re-enabled.
     */
    @OnClick(R.id.con_zhongli)
    void manualBtnClick(View view) {
        if (isPortrait) {
            ToastUtils.show(R.string.func_msg_warn);
            return;
        }
        isMotion = !isMotion;
        if (isMotion) {
            zhongliBtn.setImageResource(R.mipmap.bg_motion_press);
            mFuncNUm = 0;
            // Mode 1 already shows the manual view with motion enabled (see showFlyMode), so only
            // the other modes rebuild the rocker layout here.
            if (operationgMode != 1) {
                isManual = true;
                setZhongli();
                hideFlyMode();
                rocker_hide.setVisibility(View.GONE);
                topRudder.setVisibility(View.VISIBLE);
                rl_manual.setVisibility(View.VISIBLE);
                manualView.setVisibility(View.VISIBLE);
                manualView.setRight(rightmode);
                manualView.setMotion(isMotion);
                con_stop.setVisibility(View.VISIBLE);
                // The trim bars are shown only on devices without a rear view. trim4 is never made
                // visible here.
                if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                    ll_trim.setVisibility(View.VISIBLE);
                    trim1.setVisibility(View.VISIBLE);
                    trim2.setVisibility(View.VISIBLE);
                    trim3.setVisibility(View.VISIBLE);
                }
                isRoker = true;
                isRokerSend = true;
                con_rockercon.setImageResource(R.mipmap.off);
            } else {
                rokerOn();
                isManual = true;
                setZhongli();
            }
        } else {
            isManual = false;
            setZhongli();
            manualView.setMotion(false);
            rokerOn();
            zhongliBtn.setImageResource(R.mipmap.bg_motion);
            // mFuncNUm set to -1 means no function is selected. It is set to 0 while motion
            // control is on.
            mFuncNUm = -1;
        }
        manualView.setMotionPress(isMotion);
    }


    /**
     * setZhongli inverts isManual after reading it. A caller that sets isManual to true and then
     * calls this method ends with isManual false. When the flag goes from false to true, the
     * active rudder is re-centred at (128, 128), which is the same value used as the trim default.
     */
    private void setZhongli() {
        // The current display rotation is cached every time motion mode changes, so screenRotation
        // follows the orientation at that moment.
        screenRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (isManual) {
            motionView.setGrayFlagr(isManual);
            isManual = false;
        } else {
            motionView.setGrayFlagr(isManual);
            isManual = true;
            if (rightmode) {
                // In right-hand mode the left rudder is centred; otherwise the right rudder is
                // centred.
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
        }
        Dbug.i("HDManualCtrlActivityTAG", "isManual" + isManual);
    }

    /**
     * flightMode true switches to flight mode: following and decoding stop, all detection flags
     * are cleared, and OpenCV mode 2 is used. Otherwise master mode starts decoding and face
     * detection in OpenCV mode 1, after the permission check passes.
     */
    public void showMode() {
        if (flightMode) {
            protocol1.setFollow(false);
            protocolHuiYuan.setFollow(false);
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionFace = false;
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            mRectView.setVisibility(View.GONE);
            initOpencvMode(2);
            mode_layout.setImageResource(R.mipmap.btn_flight_mode);
            onText.setText(R.string.on);
            modeText.setText(R.string.flight_mode);
            manualViewInit();
        } else {
            // If permissions are not granted, nothing changes and the current mode stays as it is.
            if (!requestPermissions2()) {
                return;
            }
            menuShow = false;
            hideMenu();
            hideFlyMode();
            mRectView.setLines(false);
            con_music.setVisibility(View.GONE);
            btn_speed.setVisibility(View.INVISIBLE);
            palmVideo = false;
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            followFaceMode = false;
            mode_layout.setImageResource(R.mipmap.btn_master_mode);
            modeText.setText(R.string.master_mode);
            onText.setText(R.string.on);
            initOpencvMode(1);
            // Message 24 is queued to arrive 1500 ms from now. It is sent before decoding and face
            // detection start.
            mHandler.sendEmptyMessageDelayed(24, 1500);
            startDecode();
            startDetectionFace();
        }
    }

    /**
     * commit writes synchronously and blocks the caller until the preference is stored.
     */
    private void setEditor(boolean flight) {
        editor.putBoolean("flight", flight);
        editor.commit();
    }

    /**
     * This method must run before setEditor, because it creates the editor that setEditor uses.
     * The defaults for a first run are: flight mode on, left-hand layout, operating mode 4, hold
     * mode on, and the language code taken from the app's current language.
     */
    private void getEditor() {
        SharedPreferences data = getSharedPreferences("data", MODE_PRIVATE);
        editor = data.edit();
        flightMode = data.getBoolean("flight", true);
        flyMode = flightMode;
        rightmode = data.getBoolean("right", false);
        operationgMode = data.getInt("operateMode", 4);
        isHold = data.getBoolean("hold_mode", true);
        int language = AppUtils.getAppLanguage();
        mApplication.languageMode = data.getInt("languageMode", language);
        issave = data.getBoolean("saveparam", false);

    }

    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;

    /**
     * Saved trim positions are restored only when "saveparam" was stored as true. Each missing key
     * falls back to 128.
     */
    private void setTrim() {

        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);

        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        if (issave && trim1 != null) {
            trim1.setPosition(sharedPreferences.getInt("trim1", 128));
            trim2.setPosition(sharedPreferences.getInt("trim2", 128));
            trim3.setPosition(sharedPreferences.getInt("trim3", 128));
            trim4.setPosition(sharedPreferences.getInt("trim4", 128));
        }

        if (rightmode) {
            manualView.setRight(true);
        }

    }

    private boolean classicalSend;
    private int mFuncNUm;

    /**
     * The aspect ratio is changed only when portraitCodec is 0. The orientation flag is updated
     * before the function dialog opens.
     */
    private void showMenu() {
        Configuration config = getResources().getConfiguration();
        if (mApplication.portraitCodec == 0) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                mStreamView1.setAspectRatio(0);
            } else {
                isPortrait = false;
                mStreamView1.setAspectRatio(3);
            }
        }

        showFuncDialog();  // 显示功能选项( 以对话框形式)
    }

    private void hideMenu() {
        if (gpsFuncDialog != null && gpsFuncDialog.isShowing()) {
            gpsFuncDialog.dismiss();
        }

        menuShow = false;
        con_panorama.setVisibility(View.GONE);
        open_palmVideo.setVisibility(View.GONE);
        con_fix.setVisibility(View.GONE);
        con_body.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
        rollView.setVisibility(View.GONE);
        zhongliBtn.setVisibility(View.GONE);
        vr.setVisibility(View.GONE);
        onhead.setVisibility(View.GONE);
        con_return.setVisibility(View.GONE);
        palm_follow.setVisibility(View.GONE);
        hd_con_rev.setVisibility(View.GONE);
        con_drawline.setVisibility(View.GONE);
        choose_hd.setVisibility(View.GONE);
        con_bizhang.setVisibility(View.GONE);
        con_light.setVisibility(View.GONE);


    }

    /**
     * Every control view is initialised whatever the mode. Only mode 3 needs extra setup for the
     * hidden rocker.
     */
    private void initFlyMode() {
        manualViewInit();
        motionViewInit();    // 体感
        initClassicalBtn();  // 初始化经典
        topRudderInit();     // 上下摇杆

        if (operationgMode == 0) {

        } else if (operationgMode == 1) {

        } else if (operationgMode == 2) {

        } else if (operationgMode == 3) {
            hideRockerInit();
        }
    }

    /**
     * Visibility depends on operationgMode: 0 shows the classic left and right pads for the chosen
     * hand, 1 shows the manual view with motion, 2 shows the manual view without the top rudder,
     * and 3 shows only the hidden rocker layout.
     */
    private void showFlyMode() {
        if (flyMode) {
            con_face.setVisibility(View.GONE);
        }
        if (!isRoker) {
            isRoker = true;
            rokerOn();
        }
        if (operationgMode == 0) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            if (rightmode) {
                rightClassicLeft.setVisibility(View.VISIBLE);
                rightClassicRight.setVisibility(View.VISIBLE);
            } else {
                classicLeft.setVisibility(View.VISIBLE);
                classicRight.setVisibility(View.VISIBLE);
            }
        } else if (operationgMode == 1) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            manualView.setRight(rightmode);
            manualView.setMotion(true);
            // After 500 ms, if isManual is still set, setZhongli clears it, re-applies the motion
            // gray flag, and re-enables rocker sending.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isManual) {
                        setZhongli();
                        isRokerSend = true;
                    }
                }
            }, 500);
        } else if (operationgMode == 2) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.INVISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
        } else if (operationgMode == 3) {
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            topRudder.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.VISIBLE);
            rocker_hide.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The function icons are reset only when hand detection is off, so an active palm mode keeps
     * its icons.
     */
    private void hideFlyMode() {
        classicalSend = false;
        if (!mDetectionHand) {
            con_face.setImageResource(R.mipmap.bg_body);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            mFuncNUm = -1;
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        }
        // The isRoker guard keeps rokerOff and rokerOn from being called twice in a row.
        if (isRoker) {
            isRoker = false;
            rokerOff();
        }
        rl_manual.setVisibility(View.INVISIBLE);
        manualView.setVisibility(View.INVISIBLE);
        if (operationgMode == 0) {
            topRudder.setVisibility(View.INVISIBLE);
            rightClassicLeft.setVisibility(View.GONE);
            rightClassicRight.setVisibility(View.GONE);
            classicLeft.setVisibility(View.GONE);
            classicRight.setVisibility(View.GONE);
        } else if (operationgMode == 1) {
            topRudder.setVisibility(View.INVISIBLE);
            manualView.setMotion(false);

        } else if (operationgMode == 2) {
            topRudder.setVisibility(View.INVISIBLE);

        } else if (operationgMode == 3) {
            topRudder.setVisibility(View.INVISIBLE);
            rocker_hide.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * This method toggles the camera type between 0 and 1, where any value other than 0 becomes 0,
     * and then reopens the stream.
     */
    public void fun_switchCamera() {
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        int currentCameraType;
        if (cameraType == 0) {
            currentCameraType = 1;
        } else {
            currentCameraType = 0;
        }
        mApplication.getDeviceSettingInfo().setCameraType(currentCameraType);
        Dbug.e("HDManualCtrlActivityTAG", "openrts==");
        openRTS(4);
    }

    /**
     * In right-hand mode the motion-ready state comes from the left stick; otherwise it comes from
     * the right stick.
     */
    public boolean getMotionReady() {
        if (rightmode) {
            return manualView.getLeftMotionReady();
        }
        return manualView.getRightMotionReady();
    }


    private void syncRearCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                    switchCamera.setVisibility(View.GONE);
                }
            }
        });
    }

    private void selsectMusic(View view) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    /**
     * A null path or a path that is not a regular file is ignored. A video's duration is stored in
     * whole seconds, so 12345 ms becomes 12.
     */
    private void pushData(boolean isVideo, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        String date = TimeFormate.formatYMD_HMS(file.lastModified());
        FileInfo fileInfo = new FileInfo(file.getName(), path, isVideo, file.length(), date, 1, false, 1);
        if (isVideo) {
            fileInfo.setDuration((int) VideoUitls.getDuration(fileInfo.getPath()) / 1000);
            MainApplication.getApplication().record_list.add(fileInfo);

        } else {
            MainApplication.getApplication().snapshot_list.add(fileInfo);
        }

        // The media scan is always requested with the MIME type video/mp4, even when the file is a
        // snapshot.
        FileUtil.notifyUpdate(this, new File(path), "video/mp4");

    }

    private void videoChangeResolutionRatio(String filepath) {

        String outputVideoUrl = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(filepath, outputVideoUrl);

    }

    private void saveVideoToMP4(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri inputVideoUri = Uri.parse(url);
            String outputVideoUrl = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + "dp.mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(inputVideoUri, outputVideoUrl);
        }
    }

    /**
     * Recording is enabled again and message 17 is sent before the files are registered. The
     * merged file replaces oldVideoUrl only if it exists on disk. outputVideoUrl is always pushed,
     * and pushData quietly skips it if it is missing.
     */
    @Override
    public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
        Dbug.i("rxffmpeg", "composeVideoUrl= " + composeVideoUrl + " -outputVideoUrl= " + outputVideoUrl);
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (composeVideoUrl != null) {
            if (new File(composeVideoUrl).isFile()) {
                FileUtil.deleteFileWithPath(oldVideoUrl);
                pushData(true, composeVideoUrl);
            }
        }
        pushData(true, outputVideoUrl);

    }

    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        pushData(true, oldVideoUrl);
    }


    /**
     * Music selection cannot change while a recording is prepared. When the song is longer than
     * 100 s, the maximum video length is 15 s shorter than the song. For example, 120000 ms
     * becomes 105000 ms, while a 90000 ms song stays 90000 ms.
     */
    private void showOrHideSelectedMuisc(boolean isShow) {
        if (isRecordPrepared) {
            return;
        }
        if (isShow) {
            // With no song selected, showing the selection does nothing and the current state is
            // kept.
            if (song == null)
                return;
            selectedMusic = true;
            MAX_VID_DURATION = song.duration;
            if (MAX_VID_DURATION > 100 * 1000) {
                MAX_VID_DURATION -= 15 * 1000;
            }
            tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
            tvMusicName.setSelected(true);
            ivAddMusic.setVisibility(View.GONE);
            con_music_select.setVisibility(View.GONE);
            ivMusicDel.setVisibility(View.VISIBLE);

        } else {
            selectedMusic = false;
            tvMusicName.setText(R.string.select_music);
            // A value of 0 means no limit from music is in effect.
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);

        }

    }


}

package com.belrelin.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.collection.ArrayMap;

import butterknife.Bind;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.DeviceDesc;
import com.belrelin.service.hdservice.CommunicationService;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.RockerBgView;

/**
 * 手动控制
 */
public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {

    private ZoomImageThread mZoomImageThread;
    private HandlerThread sendThread;
    private Handler sendHandler;
    private RealtimeStream mRealtimeStream;
    @Bind(R.id.con_palm_follow)
    ImageView    palm_follow; //手掌自拍
    RockerBgView leftRudder_hide;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo; //手掌起飞视频
    @Bind(R.id.con_takeoff)
    ImageView con_takeoff; //一键起飞
    @Bind(R.id.con_land)
    ImageView con_land; //自动降落
    @Bind(R.id.con_file)
    ImageView con_file; //文件
    @Bind(R.id.con_calibration)
    ImageView calibration; //校准
    @Bind(R.id.con_filter)
    ImageView con_filter; //调试
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    @Bind(R.id.con_file1)
    ImageView con_file1;
    @Bind(R.id.con_music)
    ImageView con_music;// 播放音乐
    @Bind(R.id.con_bizhang)
    ImageView con_bizhang; // 音乐播放避障功能 , 检测到触发
    @Bind(R.id.tip_bizhang)
    LinearLayout tip_bizhang;// 检测到触发提示UI
    @Bind(R.id.con_fix)
    Button con_fix; //固定角度航拍
    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;

    public IjkVideoView mStreamView;
    @Bind(R.id.manualView)
    ManualView manualView;

    RockerBgView rightRudder_hide;

    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    private float initHeight;
    private int mHeightBase;
    private int mWidthBase;
    private int mWheelRadius;

    private UDPClientGPS clientGPS;
    private AvcDecoder mAvcDecoder;
    private VideoCapture mVideoCapture;
    private MediaTask photoTask;

    private Handler rcHandler;

    private Handler hRecTime;
    private Handler hRecFlag;

    private boolean decodecRunning;

    private boolean isHold;
    private boolean isProjection;
    private boolean online;
    private int playbackMode;

    private int screenRotation = 1;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };
    private int pictureWidth;
    private int pictureHeight;
    private int dataWidth;
    private int dataHeight;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private int mCameraType;
    private Runnable rcRunnable;
    boolean isRegistered;
    private boolean mBiZhang;
    private boolean mIsBiZhang;
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    boolean rtsSuccess;
    private final Handler mHandler;
    private boolean chooseFix;
    private int i;
    int[] vPort;
    int[] aPort;
    boolean b_createSeocket;
    private boolean isNeedZoomImg;
    private OnRealTimeListener realtimePlayerListener;
    private boolean isOnPause;
    private boolean followPalm;
    private boolean menuShow;
    private boolean flyMode;
    private boolean isFix;
    private boolean isRoker;
    private boolean isMVMode;
    private int mFuncNUm;

    private boolean udpMode;
    private boolean isSwitchCamera;
    private boolean mDetectionHand;
    private boolean isVga;

    private int timeR;
    private boolean isSentOpenRtsCmd;

    private void visibleView(boolean flag) {
        if (flag) {
            mode_layout.setVisibility(View.GONE);
            con_rockercon.setVisibility(View.VISIBLE);

            if (!isMVMode) {
                DeviceDesc deviceDesc = mApplication.getDeviceDesc();
                if (deviceDesc != null && deviceDesc.isMusic_state()) {
                    con_music.setVisibility(View.VISIBLE);
                } else {
                    con_music.setVisibility(View.INVISIBLE);
                }

            }
            if (!menuShow && !isMVMode) {
                ptz_layout.setVisibility(View.VISIBLE);
            }
            rokerOff();
            isRoker = false;
        }
        if (MainApplication.WIFI_Name == 1) {
            mode_layout.setVisibility(View.GONE);
            con_fix.setVisibility(View.GONE);
        }

        if (!online) {
            con_takeoff.setVisibility(View.INVISIBLE);
            con_land.setVisibility(View.INVISIBLE);
            ptz_layout.setVisibility(View.INVISIBLE);
            btn_speed.setVisibility(View.GONE);
            calibration.setVisibility(View.INVISIBLE);
            con_file.setVisibility(View.INVISIBLE);
            con_filter.setVisibility(View.INVISIBLE);
            con_file1.setVisibility(View.VISIBLE);
        }
    }

    private void checkCameraType() {
        int mNewCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        boolean isNewCameraType = mCameraType != mNewCameraType;
        if (!isNewCameraType) {
            return;
        }
        mCameraType = mNewCameraType;
    }

    private void updateModeUI(int mode) {
        if (playbackMode != mode) {
            playbackMode = mode;
        }
        switch (mode) {
            case 257:
                Dbug.d("updateModeUI", "updateModeUI" + mStreamView);
                Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
                syncRearCamera();
                mHandler.removeMessages(26);
                mHandler.sendEmptyMessageDelayed(26, 500);

                if (!isPlaying() && !isProjection)
                {
                    Dbug.e("HDManualCtrlActivityTAG", "openrts===");
                }

                break;
            case 258:
                if (isPlaying()) {
                    closeRTS(1);
                }
                if (mStreamView != null && mStreamView.getVisibility() != View.GONE) {
                    mStreamView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public void connectDevice(String address) {
        if (ClientManager.getClient().isConnected()) {
            return;
        }
        Dbug.i(tag, "ConnectionMSG:HDconnectDevice: ");
        Intent intent = new Intent(this.getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", 1);
        if (address != null && !TextUtils.isEmpty(address)) {
            intent.putExtra("connect_ip", address);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void registerBroadcast() {
        if (isRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.jieli.dv.running2_projection_status");//投影机回调
        intentFilter.addAction("com.jieli.dv.running2_format_sdcard");//sd卡状态
        intentFilter.addAction("com.jieli.dv.running2_emergency_video_state");
        intentFilter.addAction("gesture_take");//拍照
        intentFilter.addAction("gesture_takevideo");//录像
        intentFilter.addAction("time_finish");
        intentFilter.addAction("time_finish_video");
        intentFilter.addAction("dete_body");//检测到物体
        intentFilter.addAction("net_lost");//Wi-Fi断开
        intentFilter.addAction("net_connect");//Wi-Fi连接
        intentFilter.addAction("openrts");//开启码流
        intentFilter.addAction("stop_record");//停止录制
        intentFilter.addAction("ACTION_CONNECT");//请求连接
        intentFilter.addAction("ACTION_CONNECT");
        registerReceiver(mReceiver, intentFilter);
        isRegistered = true;
    }

    private boolean isPlaying() {
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    @Override
    protected void onResume() {//摄像头页面的显示初始化
        super.onResume();
        mWifiHelper.registerOnWifiCallback(this);
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        registerBroadcast();
        Dbug.i(tag, "ConnectionMSG:HD onResume isRegistered= " + isRegistered + " ,openrts " + isPlaying());
        Configuration config = getResources().getConfiguration();

        if (mApplication.portraitCodec == 0) {
            setPortrait(config.orientation);
        }
        if (MainApplication.isGuangJiao) {
            cBodyWidth = mWidthBase / 3 - mWidthBase / 15;
            cPalmWidth = mWidthBase / 10 - 50;
        } else {
            cBodyWidth = mWidthBase / 3 - mWidthBase / 16;
            cPalmWidth = mWidthBase / 10; // 控制手掌显示位置
        }

        Dbug.i(tag, "ConnectionMSG:isGuangJiao == " + MainApplication.isGuangJiao);
        pScreenWidth = (mWidthBase / 2);
        Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth= " + cBodyWidth + " ,mBase=" + mHeightBase + "--" + mWidthBase + " ,cPalmWidth=" + cPalmWidth);
        initHeight = mHeightBase / 2;
        if (hRecTime == null)
            hRecTime = new Handler();
        if (hRecFlag == null)
            hRecFlag = new Handler();
        if (rcHandler == null)
            rcHandler = new Handler();
        if (sendHandler == null)
            sendHandler = new Handler(sendThread.getLooper(), null);
        timeR = 0;
        isSentOpenRtsCmd = true;

        if (flyMode) {
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            mFuncNUm = -1; //  停止手掌飞行模式
        }
        if (!isMVMode) {
            showMode();
        } else {
            showMode();
            visibleMusic(true);
        }
        if (isOnPause) {
            isOnPause = false;
        }

        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        initComm();
        manualView.setHold(!isHold);
        if (!isHold)
            protocol1.setChannel3(0);
        else
            protocol1.setChannel3(128);

        // detect screen rotation
        screenRotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("HDManualCtrlActivityTAG", "showFlyMode: " + rightRudder_hide.getWidth() + " " + leftRudder_hide.getWidth());
    }

    private void initComm() {
        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
            ClientManager.getClient().tryToSetPhotoQuality(2, sendResponse);
        }
        updateModeUI(257);
        if (online)
            startGpsUdp();
    }

    private void closeFixRTS() {
        if (isFix) {
            Dbug.i(tag, "ConnectionMSG:closeFixRTS: ");
            Message msg = mHandler.obtainMessage();
            msg.what = 27;
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
            DeviceClientCmd.getInstance().closeFixRTS();
        }
    }

    private void openFixRTS(int format, int resolutionWidth, int resolutionHeight, int framerate, int bitrate) {
        Message msg = mHandler.obtainMessage();
        msg.what = 27;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("OPEN_FIX_RT_STREAM");
        settingCmd.setOperation("PUT");
        ArrayMap<String, String> fixArrayMap = new ArrayMap<String, String>();
        fixArrayMap.put("format", String.valueOf(format));
        fixArrayMap.put("w", String.valueOf(resolutionWidth));
        fixArrayMap.put("h", String.valueOf(resolutionHeight));
        fixArrayMap.put("fps", String.valueOf(framerate));
        fixArrayMap.put("rate", String.valueOf(bitrate));
        settingCmd.setParams(fixArrayMap);

        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    if (integer == 1) {
                        isSentOpenRtsCmd = true;
                        Dbug.i(tag, "ConnectionMSG:openFixRTS-SEND_SUCCESS-tcp: " + isFix);
                        isFix = true;
                        int mode = mApplication.getDeviceDesc().getNetMode();
                        if (mode == 0) {
                            createStream(mode, 2229);
                            Dbug.i(tag, "ConnectionMSG:open FixRts mode TCP_MODE 11 " + mode);
                        }
                    } else {
                        Dbug.i(tag, "ConnectionMSG:openFixRTS-SEND_FAILED-tcp: ");
                    }
                }
            });
        }
    }

    private boolean createStream(int mode, int port) {
        if (mode != 0 && mode != 1) {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
            return b_createSeocket;
        }
        if (mRealtimeStream == null) {
            mRealtimeStream = new RealtimeStream(mode);
            mRealtimeStream.registerStreamListener(realtimePlayerListener);
        }
        String address = ClientManager.getClient().getAddress();
        Dbug.i(tag, "ConnectionMSG:Net mode=" + mode + ", is receiving " + mRealtimeStream.isReceiving() + " - " + address);
        if (address == null || address.isEmpty()) {
            address = "192.168.80.1";
        }
        if (!mRealtimeStream.isReceiving()) {
            if (mode == 0) {
                mRealtimeStream.create(port, address);
            } else {
                mRealtimeStream.create(port);
            }
        } else {
            Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
        }
        mRealtimeStream.setSoTimeout(5000);
        mRealtimeStream.useDeviceTimestamp(true);
        mRealtimeStream.configure(vPort, aPort);
        return b_createSeocket;
    }

    private void openRTS(int point) {
        mApplication.getConncetion();
        if (isPlaying()) {
            Dbug.e("HDManualCtrlActivityTAG", "rts is playing, please stop it first.");
            return;
        }
        int mode = mApplication.getDeviceDesc().getNetMode();
        Dbug.w(tag, "ConnectionMSG:openrts-type=" + point + "， mode=" + mode);
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.i("HDManualCtrlActivityTAG", "open rts..........." + cameraType);
        int resolutionLevel = AppUtils.getStreamResolutionLevel();

        if (resolutionLevel == 2) {
            MainApplication.STREAM_SIZE = 1920;
        } else if (resolutionLevel == 1) {
            MainApplication.STREAM_SIZE = 1280;
        } else {
            MainApplication.STREAM_SIZE = 640;
        }

        int[] configurationOfResolution = AppUtils.getRtsResolution(resolutionLevel);

        if (cameraType != 0) { //如果打开副摄
            pictureWidth = 1280;
            pictureHeight = 720;
        } else//主摄
        {
            pictureWidth = MainApplication.PICTURE_WIDTH;
            pictureHeight = MainApplication.PICTURE_HEIGHT;
        }

        isNeedZoomImg = false;
        dataWidth = configurationOfResolution[0];
        dataHeight = configurationOfResolution[1];

        int format = getRtsFormat();
        if (chooseFix) {
            Dbug.i(tag, "ConnectionMSG:ConnectionMSG:openRTS-isFix:: ");
            openFixRTS(format, configurationOfResolution[0], configurationOfResolution[1], getVideoRate(0), getSampleRate(0));

        } else {
            if (cameraType == 0) isVga = false;
            else isVga = true;
            Dbug.i(tag, "ConnectionMSG:ConnectionMSG:openRTS-isVga= " + isVga);

            if (mode == 0) {
                createStream(mode, 2229);
            }
            ClientManager.getClient().tryToOpenRTStream(cameraType, format, configurationOfResolution[0], configurationOfResolution[1],
                    getVideoRate(cameraType), new SendResponse() {
                        @Override
                        public void onResponse(Integer integer) {
                            if (integer == 1) {
                                isFix = false;
                                isSentOpenRtsCmd = true;
                                if (mode == 0) {
                                    Dbug.i(tag, "ConnectionMSG:open RTS mode TCP_MODE 22" + mode);
                                }
                            } else {
                                Dbug.i(tag, "ConnectionMSG:tryToOpenRTStream-SEND_FAILED: ");
                            }
                        }
                    });

            Dbug.i(tag, "ConnectionMSG:openRTS-notFix: " + isFix);
            Dbug.i(tag, "ConnectionMSG:openRTS-param: " + cameraType + " " + format + " " + configurationOfResolution[0] + "-" + configurationOfResolution[1] + " " + getVideoRate(cameraType));
        }

        MainApplication.getApplication().getClass();
        if (clientGPS != null)
            clientGPS.setRockerData(protocol1.packageOf0());

        sendHandler.postDelayed(rcRunnable, 200); // 延时控制摇杆数据

    }

    private void closeRTS(int closeStyle) {
        Dbug.i(tag, "ConnectionMSG:closeRTS-- " + closeStyle);
        decodecRunning = false;

        mBiZhang = false;
        mIsBiZhang = false;
        con_bizhang.setImageResource(R.mipmap.bizhang);
        mFuncNUm = -1; //  停止手掌飞行模式
        tip_bizhang.setVisibility(View.GONE);
        protocolHuiYuan.setOV(false);
        if (!followPalm && flyMode) {//如果当前是手掌飞行模式，且手掌自拍没开
        } else {//否则进行一些初始化操作
            returnCtrl();
        }

        this.i = 0;
        rtsSuccess = false;
        deinitPlayer1();
        deinitPlayer();
        if (!isPlaying() && !isSwitchCamera) {
            Dbug.w("HDManualCtrlActivityTAG", "It is not receiving");
        } else {
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            if (isFix) {
                closeFixRTS(); //关闭固定角度航拍
            } else if (udpMode) {
                Dbug.i(tag, "ConnectionMSG:closeRTS--cameraTyp: " + cameraType);
                ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        if (integer != 1) {
                            Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                        }
                    }
                });
            } else {
                ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        if (integer != 1) {
                            Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                        }
                    }
                });
            }
        }
        stopLocalRecording();
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (mRealtimeStream != null)
            mRealtimeStream.close();
        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
        }

    }

    // ------------------------------------------------------------------------------------

    private void addZoomData(StreamInfo data) {
        if ((data != null) && (data.getData() != null)) {
            if (mZoomImageThread != null) {
                mZoomImageThread.addData(data);
            }
        }
    }

}

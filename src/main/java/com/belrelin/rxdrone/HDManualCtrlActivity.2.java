package com.belrelin.rxdrone;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.stream.udp.IActionListener;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MyCountTimer;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.RectView;
import com.belrelin.widget.media.IMediaController;
import com.belrelin.widget.media.component.CameraRecordEncoder2;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {
    private boolean Recording1;
    private AvcEncoder avcCodec;
    private Bitmap bmp;
    @Bind(R.id.con_calibration)
    ImageView calibration;
    @Bind(R.id.change_fix)
    Button change_fix;
    private UDPClientGPS clientGPS;
    @Bind(R.id.con_face)
    ImageView con_face;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.con_return)
    ImageView con_return;
    @Bind(R.id.con_roll_center)
    ImageView con_roll_center;
    @Bind(R.id.con_tips)
    RelativeLayout con_tips;
    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;
    private int degreeSelf;
    /** 进度条 */
    private MyProgressBar download_progress;
    private SharedPreferences.Editor editor;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    private Handler hRecFlag;
    private Handler hRecTime;
    @Bind(R.id.img_baterry)
    ImageView img_baterry;
    private boolean isFlagShow;
    private boolean isHold;
    private boolean isProjection;
    boolean isRearCamrea;
    private boolean isSwitchCamera;
    private boolean issave;
    @Bind(R.id.linear_bat)
    LinearLayout linear_bat;
    private AvcDecoder mAvcDecoder;
    private float mBat;
    private Bitmap mBitmap;
    private float mHeight;
    private float mHeightRatio;
    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;
    private Mat mMat;
    private Mat mMatGray;
    private BitmapFactory.Options mOptions;
    private Paint mPaint2;
    private RealtimeStream mRealtimeStream;
    private CameraRecordEncoder2 mRecordEncoder;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    private float mWidthRatio;
    @Bind(R.id.text_mode)
    TextView modeText;
    String oldVideoUrl;
    @Bind(R.id.text_on)
    TextView onText;
    /**
     * 是否在线
     */
    private boolean online;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    private int recordStatus;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    private boolean recording;
    private int revstate;
    private boolean rightmode;
    @Bind(R.id.con_roll)
    ImageView rollView;
    private double rotationSpeed;
    private float scaleSelf;
    private Handler sendHandler;
    Song song;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.con_takephoto)
    ImageView takephoto;
    @Bind(R.id.con_video)
    ImageView takevideo;
    @Bind(R.id.tip_bizhang)
    LinearLayout tip_bizhang;
    @Bind(R.id.tip_text3)
    TextView tip_text3;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.tv_height)
    TextView tv_height;
    @Bind(R.id.hd_con_time)
    ImageView tv_time;
    private int videoFPS;
    @Bind(R.id.waitting)
    TextView waitting;
    private Handler workHandler;
    private boolean canRecord = true;
    private SendResponse sendResponse = new SendResponse() {

        @Override
        public void onResponse(Integer integer) {

        }
    };
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";
    private int pictureWidth;
    private int pictureHeight;
    private int videoWidth;
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    private boolean aWait;
    public int MAX_VID_DURATION;
    boolean selectedMusic;
    private boolean isKKDete;
    private int mCount;
    private int secondCount;
    private final int face_model;
    private final int body_model;
    private final int plam_model;
    private boolean hasFix;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private ProtocolOfGPS protocolGPS;
    private boolean isManual;
    private boolean isIJKPlayerOpen;
    private int mCameraType;
    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private boolean isCapturePrepared;
    float scaleWidth;
    float scaleWidthOld;
    private int filterNumber;
    private int splitNumber;
    private float videoScale;
    private float videoAngle;
    final long awaitTime;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private boolean rotationSense;
    private boolean scaleSense;
    private Runnable xuanRunnable;
    boolean isRegistered;
    private Handler.Callback handlerCallback;
    private boolean clickButton;
    private boolean mDetectionHand;
    /**
     * 是否人脸检测
     */
    private boolean mDetectionFace;
    private boolean mBiZhang;
    /**
     * 是否有障壁
     */
    private boolean mIsBiZhang;
    /**
     * 解码器第一帧标志位
     */
    private boolean bFirstFrame_video;
    private boolean mRefreshData;
    int[] m_handleVideoCodec;

    public HDManualCtrlActivity() {
        pictureWidth = MainApplication.PICTURE_WIDTH;
        pictureHeight = MainApplication.PICTURE_HEIGHT;
        videoWidth = 1280;
        videoHeight = 720;
        dataWidth = 1280;
        dataHeight = 720;
        aWait = false;
        MAX_VID_DURATION = 0;
        selectedMusic = false;
        isKKDete = true;
        mCount = 0;
        secondCount = 0;
        face_model = 1;
        body_model = 2;
        plam_model = 4;
        hasFix = false;
        protocol1 = new Protocol1();
        protocolHuiYuan = new ProtocolOfQuanzhi();
        protocolGPS = new ProtocolOfGPS();
        isManual = true;
        isIJKPlayerOpen = false;
        mCameraType = 0;
        isRecordPrepared = false;
        recordSrcData = false;
        isCapturePrepared = false;
        scaleWidth = 1.0F;
        scaleWidthOld = 1.0F;
        filterNumber = 0;
        splitNumber = 0;
        videoScale = 1.0F;
        videoAngle = 0.0F;
        awaitTime = 500L;
        /**
         * 向飞控发送摇杆数据，每40ms一次
         */
        rcRunnable = new Runnable() {
            @Override
            public void run() {
                SettingCmd cmd = new SettingCmd();
                cmd.setTopic("FLIGHT_CONTROL");
                cmd.setOperation("PUT");
                // When sticks are not being sent, the neutral packageOf0 frame still goes to
                // clientGPS every 40 ms, so the link keeps getting traffic.
                if (!isRokerSend) {
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf0());
                    }
                    sendHandler.postDelayed(rcRunnable, 40L);
                    return;
                }
                startGpsUdp();
                // 翻滚
                if (isRoll) {
                    // A flip fires only once a stick moves more than `channel` (60) away from
                    // centre 128; for example, channelOriginal1 = 40 gives 88 > 60, and the
                    // direction is 1 because 40 < 128.
                    if (AppUtils.getSubtract(protocol1.channelOriginal1, 128) > channel) {
                        isRoll = false;
                        // A value of exactly 128 cannot get past the threshold above, so one of
                        // the two direction branches always sets the direction before roll().
                        if (protocol1.channelOriginal1 < 128) {
                            protocol1.rollDirect(1);
                            protocolHuiYuan.rollDirect(1);
                        } else if (protocol1.channelOriginal1 > 128) {
                            protocol1.rollDirect(2);
                            protocolHuiYuan.rollDirect(2);
                        }
                        protocol1.roll();
                        protocolHuiYuan.roll();
                        // holdRunnable clears the flip flags 300 ms after the last flip, and
                        // restarting it keeps only one reset pending.
                        mHandler.removeCallbacks(holdRunnable);
                        mHandler.postDelayed(holdRunnable, 300L);
                    } else if (AppUtils.getSubtract(protocol1.channelOriginal2, 128) > channel) {
                        isRoll = false;
                        if (protocol1.channelOriginal2 < 128) {
                            protocol1.rollDirect(3);
                            protocolHuiYuan.rollDirect(3);
                        } else if (protocol1.channelOriginal2 > 128) {
                            protocol1.rollDirect(4);
                            protocolHuiYuan.rollDirect(4);
                        }
                        protocol1.roll();
                        protocolHuiYuan.roll();
                        mHandler.removeCallbacks(holdRunnable);
                        mHandler.postDelayed(holdRunnable, 300L);
                    }
                }
                // && binds tighter than ||, so protocol version "2" takes the ProtocolOfQuanzhi
                // path even when isQuanzhi is false.
                if (MainApplication.isQuanzhi
                        && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1")
                        || MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    // The value returned from this first packaging() call is discarded; the second
                    // call builds the bytes that are actually sent.
                    protocolHuiYuan.packaging();
                    clientGPS.setRockerData(protocolHuiYuan.packaging());
                } else if (MainApplication.PROTOCOL_PLANE == 5) {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packageOf8()));
                    // The packet goes over the device UDP command channel only when ctl_typeB is
                    // set and the client is connected; clientGPS gets it in every case.
                    if (mApplication.getDeviceDesc().getCtl_typeB() && ClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(cmd, sendResponse);
                    }
                    clientGPS.setRockerData(protocol1.packageOf8());
                } else {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packaging()));
                    if (mApplication.getDeviceDesc().getCtl_typeB() && ClientManager.getClient().isConnected()
                            && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(cmd, sendResponse);
                    }
                    clientGPS.setRockerData(protocol1.packaging());
                }
                // Removing the callback before reposting keeps a single 40 ms chain alive even if
                // run() was started from more than one place.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 40L);
            }
        };
        /**
         * 翻滚结束后复位标志和图标
         */
        holdRunnable = new Runnable() {

            @Override
            public void run() {
                isRoll = false;
                protocol1.clearFlag1();
                protocol1.clearFlag2();
                protocolGPS.needNormalCmd = false;
                protocolHuiYuan.clearFlag1();

                calibration.setImageResource(R.mipmap.calibra_nomall);
                rollView.setImageResource(R.mipmap.bg_roll_nomall);
                con_roll_center.setImageResource(R.mipmap.bg_roll_nomall);
                con_return.setImageResource(R.mipmap.btn_return_nomall);
            }
        };
        /**
         * 隐藏抓拍缩略图并回收
         */
        thumRunnable = new Runnable() {

            @Override
            public void run() {
                gesture_thum.setImageBitmap(null);
                gesture_thum.setVisibility(View.GONE);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                    System.gc();
                }
            }
        };
        rotationSense = true;
        scaleSense = false;
        /**
         * 图传旋转缩放动画，转满两圈后复位
         */
        xuanRunnable = new Runnable() {
            @Override
            public void run() {
                if (rotationSense) {
                    // Each tick turns the view by 2° plus twice rotationSpeed; with rotationSpeed
                    // 0, two turns (720°) take 360 ticks of 40 ms, about 14.4 s.
                    degreeSelf = (int) (degreeSelf + 2 + rotationSpeed * 2.0);
                } else {
                    degreeSelf = (int) (degreeSelf - 2 - rotationSpeed * 2.0);
                }
                if (-720 < degreeSelf && degreeSelf < 720) {
                    // Scale swings between roughly 0.1 and 1.3 in steps of 0.05, reversing
                    // direction at each end.
                    if (scaleSelf < 0.1) {
                        scaleSense = true;
                    } else if (scaleSelf > 1.3) {
                        scaleSense = false;
                    }
                    if (scaleSense) {
                        scaleSelf = (float) (scaleSelf + 0.05);
                    } else {
                        scaleSelf = (float) (scaleSelf - 0.05);
                    }
                    setScaleOfIjk(scaleSelf);
                    mStreamView1.setRotation(degreeSelf);
                    videoAngle = degreeSelf;
                    mHandler.postDelayed(xuanRunnable, 40L);
                } else if (degreeSelf >= 720) {
                    mHandler.removeCallbacks(xuanRunnable);
                    degreeSelf = 0;
                    videoAngle = degreeSelf;
                    mStreamView1.setRotation(degreeSelf);
                    setScaleOfIjk(1.0F);
                } else if (degreeSelf <= -720) {
                    mHandler.removeCallbacks(xuanRunnable);
                    degreeSelf = 0;
                    videoAngle = degreeSelf;
                    mStreamView1.setRotation(degreeSelf);
                    setScaleOfIjk(1.0F);
                }
            }
        };
        isRegistered = false;
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message == null) {
                    return false;
                }
                switch (message.what) {
                    case 1:
                        // Sticks are re-centred to 128 only while isHold is set, except message
                        // 21, which always re-centres channel 2.
                        if (isHold) {
                            protocol1.setChannel1(128);
                            protocol1.setChannel2(128);
                            protocol1.setChannel3(128);
                            protocol1.setChannel4(128);
                        }
                        break;
                    case 2:
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 9:
                        ClientManager.getClient().isConnected();
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 11:
                        finish();
                        break;
                    case 20:
                        if (isHold) {
                            protocol1.setChannel1(128);
                        }
                        break;
                    case 21:
                        protocol1.setChannel2(128);
                        break;
                    case 22:
                        if (isHold) {
                            protocol1.setChannel3(128);
                        }
                        break;
                    case 23:
                        if (isHold) {
                            protocol1.setChannel4(128);
                        }
                        break;
                    case 25:
                        if (mRecordVideo != null) {
                            mRecordVideo.close();
                            mRecordVideo = null;
                        }
                        break;
                    case 36:
                        if (isHold) {
                            protocol1.setChannel2(128);
                        }
                        break;
                    case 241:
                        if (mApplication.connectedWifi) {
                            if (!ClientManager.getClient().isConnected()) {
                                Dbug.i(tag, "ConnectionMSG:RE-MSG_NET_RECONNECT");
                                // While Wi-Fi is up but the client is not connected, the check
                                // re-arms itself every 1.5 s; once connected, initComm runs after
                                // 100 ms.
                                workHandler.removeMessages(241);
                                workHandler.sendEmptyMessageDelayed(241, 1500L);
                            } else {
                                workHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initComm();
                                    }
                                }, 100L);
                            }
                        }
                        break;
                    case 2562:
                        if (isProjection) {
                            // Message 2562 turns off device projection only once, because
                            // isProjection is cleared right away.
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;
                            isPlaying();
                        }
                        break;
                    case 2564:
                        if (recordStatus == 1) {
                            ClientManager.getClient().tryToSaveCycVideo(sendResponse);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        clickButton = false;
        mDetectionHand = false;
        mDetectionFace = false;
        mBiZhang = false;
        mIsBiZhang = false;
        bFirstFrame_video = true;
        mRefreshData = false;
        m_handleVideoCodec = new int[1];
        out_yuv420Size = new int[1];
        out_width = new int[1];
        out_heigh = new int[1];
        out_yuv420 = new byte[1382400];
        temp_yuv420 = new byte[1382400];
        onRectTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rectTouch(view, event);
                return true;
            }
        };
        onRudderLTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rudderLTouch(view, event);
                return true;
            }
        };
        onRudderRTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rudderRTouch(view, event);
                return true;
            }
        };
        viewTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                HDManualCtrlActivity.this.viewTouch(view, event);
                return true;
            }
        };
        downX = 0.0F;
        downY = 0.0F;
        resetRotaton = false;
        isCanTouch = false;
        point_num = 0;
        pivotX = 0.0F;
        pivotY = 0.0F;
        pivotoldX = 0.0F;
        pivotoldY = 0.0F;
        color = "";
        colorG = "R";
        faceBodyThreadExecutor = Executors.newFixedThreadPool(2);
        lastData = "";
        mGestureInfos = new ArrayList<>();
        mRects = new ArrayList<>();
        mRect = new Rect();
        palmRect = new Rect(0, 0, 0, 0);
        candete = true;
        mH264List = new LinkedBlockingQueue<>(25);
        decodecRunning = false;
        stopParam = 0.0F;
        screenMianji = 1497600;
        firstChoose = true;
        firstFollow = true;
        firstCenterW = 0;
        /**
         * 设备推送通知处理
         */
        onNotifyListener = new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo info) {
                String topic = info.getTopic();
                if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
                    return;
                }
                int errorType = info.getErrorType();
                // topicIndex starts at 6 so CLOSE_PULL_RT_STREAM, whose case leaves it unchanged,
                // is handled by the close-stream branch.
                int topicIndex = 6;
                int height = 0;
                if (errorType != 0) {
                    Dbug.e("HDManualCtrlActivityTAG",
                            "NotifyInfo:" + info + ", error:" + Code.getCodeDescription(info.getErrorType()));
                    // Any notification error moves a record state of 0 to 2, meaning stopped.
                    if (recordStatus == 0) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    Dbug.i(tag, "ConnectionMSG:onNotify-OnNotifyListener: " + info.toString());
                    int errorCode = info.getErrorType();
                    // Error code 6 falls through to the CLOSE_FIX check below; every other code
                    // returns inside the switch.
                    if (errorCode != 6) {
                        switch (errorCode) {
                            case 15:
                                if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                    syncRearCamera();
                                }
                                return;
                            case 16:
                                if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                    ToastUtils.show(R.string.no_rearCamera);
                                    syncRearCamera();
                                }
                                Dbug.w("HDManualCtrlActivityTAG", "The device does not support rear camera");
                                return;
                            case 17:
                                closeRTS(10);
                                return;
                            default:
                                Dbug.w("HDManualCtrlActivityTAG", "topic=" + info.getTopic() + ", reason : "
                                        + Code.getCodeDescription(info.getErrorType()));
                                return;
                        }
                    }
                    if (info.getTopic().equals("CLOSE_FIX_RT_STREAM")) {
                        con_fix.setVisibility(View.GONE);
                        hasFix = false;
                    }
                    return;
                }
                Dbug.e("HDManualCtrlActivityTAG", "topic=" + info);
                if (clickButton && "FLIGHT_FLIP".equals(info.getTopic())) {
                    clickButton = false;
                    String flipState = (String) info.getParams().get("fsd");
                    if (flipState != null) {
                        // fsd must be a decimal string; if it is not, Integer.valueOf throws
                        // NumberFormatException.
                        revstate = Integer.valueOf(flipState);
                        DeviceClientCmd.getInstance().exchangeRev(revstate);
                    }
                }
                Dbug.e("HDManualCtrlActivityTAG", "value=" + (String) info.getParams().get("fsd"));
                int format = -1;
                switch (topic) {
                    case "THUMBNAILS":
                        topicIndex = 13;
                        break;
                    case "VIDEO_CTRL":
                        topicIndex = 8;
                        break;
                    case "VIDEO_CYC_SAVEFILE":
                        topicIndex = 14;
                        break;
                    case "BEHIND_MEDIA_FILES_LIST":
                        topicIndex = 12;
                        break;
                    case "OPEN_FIX_RT_STREAM":
                        topicIndex = 3;
                        break;
                    case "PHOTO_CTRL":
                        topicIndex = 10;
                        break;
                    case "FORWARD_MEDIA_FILES_LIST":
                        topicIndex = 11;
                        break;
                    case "VIDEO_FINISH":
                        topicIndex = 9;
                        break;
                    case "OPEN_RT_STREAM":
                        topicIndex = 4;
                        break;
                    case "PULL_APP_PHOTO":
                        topicIndex = 0;
                        break;
                    case "PULL_APP_VIDEO":
                        topicIndex = 1;
                        break;
                    case "CLOSE_RT_STREAM":
                        topicIndex = 7;
                        break;
                    case "CLOSE_FIX_RT_STREAM":
                        topicIndex = 5;
                        break;
                    case "CLOSE_PULL_RT_STREAM":
                        break;
                    case "OPEN_PULL_RT_STREAM":
                        topicIndex = 2;
                        break;
                    case "PULL_VIDEO_STATUS":
                        topicIndex = 15;
                        break;
                    default:
                        topicIndex = -1;
                        break;
                }
                int streamType;
                switch (topicIndex) {
                    case 0:
                        takePhoto(takephoto);
                        return;
                    case 1:
                        takeVideo(takevideo);
                        return;
                    case 2:
                        streamType = 2225;
                        Dbug.i(tag, "ConnectionMSG:onNotify-OPEN_REAR_RTS: ");
                        Dbug.i(tag, "ConnectionMSG:onNotify-OPEN_FIX_RT_STREAM: ");
                        break;
                    case 3:
                        streamType = 2224;
                        Dbug.i(tag, "ConnectionMSG:onNotify-OPEN_FIX_RT_STREAM: ");
                        break;
                    case 4:
                        streamType = 2224;
                        break;
                    // Cases 5, 6 and 7 fall through on purpose: closing the fix stream also sets
                    // hasFix, and all three share the reopen logic below.
                    case 5:
                        Dbug.i(tag, "ConnectionMSG:onNotify-CLOSE_FIX_RT_STREAM: ");
                        hasFix = true;
                    case 6:
                        Dbug.i(tag, "ConnectionMSG:onNotify-CLOSE_PULL_RT_STREAM: ");
                    case 7:
                        Dbug.i(tag, "ConnectionMSG:onNotify-CLOSE_RT_STREAM: " + info.toString());
                        if (info.getParams() != null) {
                            boolean closed = "1".equals(info.getParams().get("status"));
                            Dbug.i("HDManualCtrlActivityTAG",
                                    "close rt stream result : " + closed + ", isRTPlaying : " + isPlaying());
                            // The stream is reopened only after a confirmed close (status "1")
                            // that was started for a resolution change or a camera switch.
                            if (closed && (isAdjustResolution || isSwitchCamera)) {
                                if (isAdjustResolution) {
                                    isAdjustResolution = false;
                                }
                                if (isSwitchCamera) {
                                    isSwitchCamera = false;
                                }
                                Dbug.e("HDManualCtrlActivityTAG", "openrts====");
                                openRTS(2);
                                return;
                            }
                        }
                        return;
                    case 8: {
                        if (info.getParams() == null) {
                            return;
                        }
                        String status = (String) info.getParams().get("status");
                        if (!TextUtils.isEmpty(status)) {
                            if ("1".equals(status)) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "state=" + status + ", dir=" + (String) info.getParams().get("path"));
                        }
                        return;
                    }
                    case 9: {
                        if (info.getParams() == null) {
                            return;
                        }
                        if ("1".equals((String) info.getParams().get("status"))) {
                            recordStatus = 1;
                        } else {
                            recordStatus = 2;
                        }
                        String desc = (String) info.getParams().get("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + desc.replaceAll("\\\\", ""));
                        }
                        return;
                    }
                    case 10: {
                        if (info.getParams() == null) {
                            return;
                        }
                        mHandler.removeMessages(2561);
                        VideoCapture.downloadSuccess = true;
                        Dbug.i(tag, "ConnectionMSG:-PHOTO_CTRL- photoDesc = " + info.toString());
                        String desc = (String) info.getParams().get("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            String photoDesc = desc.replaceAll("\\\\", "");
                            Dbug.w("HDManualCtrlActivityTAG", "-PHOTO_CTRL- photoDesc = " + photoDesc);
                            FileInfo fileInfo = JSonManager.parseFileInfo(photoDesc);
                            download(fileInfo);
                            showDownload(10);
                            // fileInfo comes from JSonManager.parseFileInfo, and its toString is
                            // called without a null check.
                            Dbug.i(tag, "ConnectionMSG:PHOTO_CTRL: " + fileInfo.toString());
                        }
                        return;
                    }
                    case 11:
                    case 12: {
                        if (info.getParams() == null) {
                            Dbug.e("HDManualCtrlActivityTAG", "Param is null");
                            return;
                        }
                        if ("0".equals((String) info.getParams().get("type"))) {
                            return;
                        }
                        String path = (String) info.getParams().get("path");
                        if (!TextUtils.isEmpty(path) && AppUtils.getCameraType(path)
                                == mApplication.getDeviceSettingInfo().getCameraType()) {
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "url=" + AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, path));
                        }
                        return;
                    }
                    case 13:
                        Dbug.e("HDManualCtrlActivityTAG", "topic->VIDEO_CONTENT_THUMBNAILS->create");
                        return;
                    case 14:
                        if (info.getParams() != null) {
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "cyc save video : " + "1".equals(info.getParams().get("status")));
                        }
                        return;
                    case 15:
                        if (info.getParams() != null && workHandler != null) {
                            workHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                                        Dbug.w("HDManualCtrlActivityTAG",
                                                "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                                        if (isPlaying() && mCameraType == 1) {
                                            closeRTS(11);
                                            mHandler.removeMessages(26);
                                            mHandler.sendEmptyMessageDelayed(26, 500L);
                                        }
                                    }
                                    syncRearCamera();
                                }
                            }, 100L);
                        }
                        return;
                    default:
                        return;
                }
                // Only the open-stream cases 2, 3 and 4 reach this point, and each of them assigns
                // streamType.
                Dbug.i(tag, "ConnectionMSG:onNotify-OPEN_FRONT_RTS: " + info.toString());
                if (!isSentOpenRtsCmd) {
                    Dbug.w(tag, "ConnectionMSG:Please don't do it again.");
                }
                isSentOpenRtsCmd = false;
                openAgain = true;
                Dbug.i("HDManualCtrlActivityTAG", "Open result:" + info);
                if (info.getParams() != null) {
                    viewInit();
                    boolean isFront;
                    if (streamType == 2224) {
                        isFront = true;
                    } else {
                        isFront = false;
                    }
                    String widthStr = (String) info.getParams().get("w");
                    String heightStr = (String) info.getParams().get("h");
                    String formatStr = (String) info.getParams().get("format");
                    int width;
                    // A non-numeric or missing w keeps the old dataWidth but passes 0 to
                    // setResolution; a missing h leaves height at 0.
                    if (!TextUtils.isEmpty(widthStr) && TextUtils.isDigitsOnly(widthStr)) {
                        width = Integer.valueOf(widthStr);
                        dataWidth = width;
                        Dbug.i(tag, "ConnectionMSG:onNotify-rtsWidth: " + width);
                    } else {
                        width = 0;
                    }
                    if (!TextUtils.isEmpty(heightStr) && TextUtils.isDigitsOnly(heightStr)) {
                        height = Integer.valueOf(heightStr);
                        dataHeight = height;
                        Dbug.i(tag, "ConnectionMSG:onNotify-rtsHeight: " + height);
                    }
                    // The gray Mat is re-sized on every stream open, so detection buffers match
                    // the stream size the device reports.
                    mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                    if (!TextUtils.isEmpty(formatStr) && TextUtils.isDigitsOnly(formatStr)) {
                        format = Integer.valueOf(formatStr);
                    }
                    int netMode = mApplication.getDeviceDesc().getNetMode();
                    // In non-UDP mode an existing stream is reused; in UDP mode (netMode 1), or
                    // when there is none yet, a new one is created.
                    if (netMode != 1 && mRealtimeStream != null) {
                        Dbug.i(tag, "ConnectionMSG:createStream111: ");
                    } else {
                        if (netMode == 1) {
                            udpMode = true;
                        }
                        Dbug.i(tag, "ConnectionMSG:createStream UDP_MODE - notify 00: ");
                        createStream(1, streamType);
                    }
                    // Only format 0 gets an explicit resolution.
                    if (format == 0) {
                        mRealtimeStream.setResolution(width, height);
                    }
                    if (isFront) {
                        Dbug.i("HDManualCtrlActivityTAG",
                                "\u524d\u89c6 \u5e27\u7387\uff1a" + mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                    } else {
                        Dbug.i("HDManualCtrlActivityTAG",
                                "\u540e\u89c6 \u5e27\u7387\uff1a" + mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                    }
                    Dbug.i("HDManualCtrlActivityTAG", "isFront" + isFront);
                    isRearCamrea = !isFront;
                    // Both players read local TCP relays; the port numbers must match the ones the
                    // stream is served on.
                    initPlayer1("tcp://127.0.0.1:6789");
                    initPlayer("tcp://127.0.0.1:6880");
                    checkCameraType();
                }
            }
        };
        /**
         * 广播接收
         */
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (context == null || TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.jieli.dv.running2_projection_status": {
                        boolean projectionStatus = intent.getBooleanExtra("projection_status", false);
                        if (projectionStatus != isProjection) {
                            isProjection = projectionStatus;
                        }
                        break;
                    }
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int videoState = intent.getIntExtra("video_state", -1);
                        // An error_code other than -1 is treated like the end state: the stream is
                        // reopened after 500 ms.
                        if (intent.getIntExtra("error_code", -1) == -1) {
                            if (videoState != 1) {
                                if (videoState != 3 || mHandler == null) {
                                    break;
                                }
                                Dbug.i(tag, "ConnectionMSG:STATE_END OPENRTS1");
                                mHandler.removeMessages(26);
                                mHandler.sendEmptyMessageDelayed(26, 500L);
                                break;
                            }
                            if (isPlaying()) {
                                Dbug.i("HDManualCtrlActivityTAG", "close...");
                                closeRTS(12);
                            }
                            break;
                        }
                        if (mHandler != null) {
                            Dbug.i(tag, "ConnectionMSG:STATE_END - OPENRTS1");
                            mHandler.removeMessages(26);
                            mHandler.sendEmptyMessageDelayed(26, 500L);
                        }
                        break;
                    }
                    case "time_finish":
                        takePhoto(takephoto);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            // A 3050 ms countdown with 1 s ticks shows three counts, then
                            // broadcasts time_finish or time_finish_video.
                            new MyCountTimer(getApplicationContext(), 3050L, 1000L, tv_time, "", true).start();
                        }
                        break;
                    case "gesture_takevideo":
                        if (!canRecord || AppUtils.isFastDoubleClick(800)) {
                            break;
                        }
                        mRectView.clean();
                        candete = false;
                        new MyCountTimer(getApplicationContext(), 3050L, 1000L, tv_time, "", false).start();
                        break;
                    case "time_finish_video":
                        candete = true;
                        Dbug.i(tag, "ConnectionMSG:time_finish_video - candete = " + candete);
                        takeVideo(null);
                        tv_time.setVisibility(View.INVISIBLE);
                        break;
                    case "net_lost": {
                        timeR = 0;
                        boolean heartbeat = intent.getBooleanExtra("Heartbeat", false);
                        Dbug.i(tag, "ConnectionMSG:net_lost:" + heartbeat);
                        net_lost();
                        // A heartbeat loss schedules a reconnect in 1.5 s; any other loss closes
                        // the socket and cancels pending reconnects.
                        if (heartbeat) {
                            workHandler.sendEmptyMessageDelayed(241, 1500L);
                            break;
                        }
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        workHandler.removeMessages(241);
                        break;
                    }
                    case "net_connect":
                        Dbug.i(tag, "ConnectionMSG:net_connect: ");
                        workHandler.sendEmptyMessage(241);
                        break;
                    case "openrts":
                        Dbug.i(tag, "ConnectionMSG:openrts from service");
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        online = true;
                        closeRTS(20);
                        // openRTS runs from message 26 one second after closeRTS, so the device
                        // gets time to finish closing first.
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    case "stop_record":
                        if (isRecordPrepared) {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                            ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                            stopLocalRecording();
                        }
                        break;
                    case "com.jieli.dv.running2_format_sdcard":
                    default:
                        break;
                }
            }
        };
        isAdjustResolution = false;
        MSG_NET_RECONNECT = 241;
        rtsSuccess = false;
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message == null) {
                    return false;
                }
                boolean start = true;
                switch (message.what) {
                    case 7:
                        if (online) {
                            openRTS(5);
                            isSwitchCamera = false;
                        }
                        break;
                    case 8:
                        fun_switchCamera();
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 11:
                        finish();
                        break;
                    case 14:
                        isAdjustResolution = true;
                        closeRTS(9);
                        // Message 14 closes the stream for a resolution change and reopens it 1 s
                        // later through message 26.
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 18:
                        waitting.setVisibility(View.VISIBLE);
                        break;
                    case 24:
                        colorG = "R";
                        initOpencvMode(2);
                        if (online) {
                            mRectView.setVisibility(View.VISIBLE);
                        }
                        con_face.setVisibility(View.VISIBLE);
                        break;
                    case 26:
                        // A pending message 14 is cancelled here so an open is not followed by
                        // another close.
                        mHandler.removeMessages(14);
                        if (online) {
                            openRTS(5);
                        }
                        break;
                    case 27:
                        if (message.arg1 == 0) {
                            change_fix.setVisibility(View.GONE);
                            break;
                        }
                        change_fix.setVisibility(View.VISIBLE);
                        break;
                    case 28:
                        mergeLocationVideo(song);
                        break;
                    case 29:
                        con_tips.setVisibility(View.GONE);
                        con_tips1.setVisibility(View.GONE);
                        tip_text3.setVisibility(View.GONE);
                        break;
                    case 30:
                        if (!isPlaying()) {
                            closeRTS(13);
                            releasePlayer();
                            openRTS(13);
                        }
                        break;
                    case 35:
                        protocol1.setChannel4(128);
                        mHandler.removeMessages(35);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isPanoramaA = true;
                            }
                        }, 300L);
                        break;
                    case 37:
                        linear_bat.setVisibility(View.VISIBLE);
                        // Battery thresholds are 75, 50 and 25; a negative reading shows the empty
                        // green icon.
                        if (mBat >= 75.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_green_4);
                        } else if (mBat >= 50.0F && mBat < 75.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_green_3);
                        } else if (mBat >= 25.0F && mBat < 50.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_green_2);
                        } else if (mBat >= 0.0F && mBat < 25.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_red_1);
                        } else {
                            img_baterry.setImageResource(R.mipmap.bat_green_0);
                        }
                        tv_height.setText("H: " + decimalFormat.format(mHeight) + "m");
                        break;
                    case 38:
                        ToastUtils.show(R.string.take_photo_success);
                        if (bmp != null && !bmp.isRecycled()) {
                            gesture_thum.setVisibility(View.VISIBLE);
                            gesture_thum.setImageBitmap(bmp);
                            mHandler.removeCallbacks(thumRunnable);
                            mHandler.postDelayed(thumRunnable, 2000L);
                        }
                        break;
                    case 40:
                        mIsBiZhang = false;
                        tip_bizhang.setVisibility(View.GONE);
                        protocolHuiYuan.setOVWarn(false);
                        break;
                    case 83:
                        switch (message.arg1) {
                            case 1: {
                                final String downloadPath = (String) message.obj;
                                VideoCapture.downloadSuccess = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String localPhotoName = AppUtils.getLocalPhotoName("dl");
                                        String photoPath = AppUtils.getCameraPath() + File.separator + localPhotoName;
                                        Bitmap bitmap = BitmapFactory.decodeFile(downloadPath);
                                        // A 256x144 copy is kept in bmp for the thumbnail that
                                        // message 38 shows for 2 s.
                                        bmp = BitmapUtil.getBitmapSizeByC(bitmap, 256.0F, 144.0F, false);
                                        Bitmap adjusted;
                                        // The front camera is saved at the app picture size and
                                        // the rear camera at 1280x720, with the current pan, angle
                                        // and scale applied.
                                        if (isFrontCamera) {
                                            adjusted = BitmapUtil.adjustBitmapSizeByC(bitmap, pictureWidth, pictureHeight,
                                                    -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        } else {
                                            adjusted = BitmapUtil.adjustBitmapSizeByC(bitmap, 1280, 720,
                                                    -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        }
                                        if (AppUtils.bitmapToFile(getApplicationContext(), adjusted, photoPath,
                                                localPhotoName, 100)) {
                                            // Leftover temporary video files are deleted 200 ms
                                            // after a photo is saved successfully.
                                            workHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (savePathOfmpeg != null && !savePathOfmpeg.isEmpty()
                                                            && !savePathOfmpeg.equals("")
                                                            && new File(savePathOfmpeg).exists()) {
                                                        FileUtil.deleteFileWithPath(savePathOfmpeg);
                                                        FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this,
                                                                savePathOfmpeg, false);
                                                        savePathOfmpeg = "";
                                                    }
                                                    if (savePathOfMedia != null && !savePathOfMedia.isEmpty()
                                                            && !savePathOfMedia.equals("")
                                                            && new File(savePathOfMedia).exists()) {
                                                        FileUtil.deleteFileWithPath(savePathOfMedia);
                                                        FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this,
                                                                savePathOfMedia, false);
                                                        savePathOfMedia = "";
                                                    }
                                                }
                                            }, 200L);
                                            File file = new File(photoPath);
                                            FileUtil.notifyUpdate(HDManualCtrlActivity.this, file, "image/jpeg");
                                            mHandler.sendEmptyMessage(38);
                                        }
                                        // The download source file is always deleted, and both
                                        // full-size bitmaps are recycled whether or not the save
                                        // worked.
                                        downloadSpeed = 40;
                                        FileUtil.deleteFileWithPath(downloadPath);
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        if (adjusted != null && !adjusted.isRecycled()) {
                                            adjusted.recycle();
                                        }
                                    }
                                }).start();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 2560:
                        if (MainApplication.getApplication().isSdcardExist()) {
                            // The device is told to record only when an SD card is present; record
                            // status 1 means running, so it sends stop, and 2 sends start.
                            switch (recordStatus) {
                                case 1:
                                    start = false;
                                    ClientManager.getClient().tryToRecordVideo(start, sendResponse);
                                    break;
                                case 2:
                                    ClientManager.getClient().tryToRecordVideo(start, sendResponse);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Local recording toggles only with permissions and a playing stream;
                        // isRecordPrepared decides start or stop.
                        if (!requestPermissions2() || !isPlaying()) {
                            break;
                        }
                        if (isRecordPrepared) {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                            stopLocalRecording();
                            break;
                        }
                        Dbug.e("HDManualCtrlActivityTAG", "takevideo start");
                        startLocalRecordingGL();
                        break;
                    case 2561:
                        ToastUtils.show("Taking...");
                        if (isPlaying()) {
                            Dbug.i(tag, "ConnectionMSG:handleMessage: tryToTakePhoto");
                            isCapturePrepared = true;
                            initVideoC();
                            break;
                        }
                        // A failed capture does not show a toast during a resolution change,
                        // because the stream is expected to be down then.
                        if (!isAdjustResolution) {
                            Dbug.i("HDManualCtrlActivityTAG", "error");
                            ToastUtils.show(R.string.take_photo_failed);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        chooseFix = false;
        i = 0;
        j = 0;
        isSentOpenRtsCmd = true;
        vPort = new int[]{6666, 6668};
        aPort = new int[]{1234, 1236};
        b_createSeocket = false;
        mBufList = new LinkedBlockingQueue<>(400);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        /**
         * 录像数据写入线程
         */
        runnable_save_video = new Runnable() {
            @Override
            public void run() {
                // The writer runs while Recording is true; after recording stops it drains
                // mBufList into mRecordVideo and then asks workHandler (message 25) to close the
                // file.
                Recording = true;
                while (Recording) {
                    if (!isRecordPrepared) {
                        while (!mBufList.isEmpty()) {
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            // The sleep at two queued buffers slows the final drain so the last
                            // frames are not written in one burst.
                            if (mBufList.size() == 2) {
                                SystemClock.sleep(150L);
                            }
                            if (!mRecordVideo.write(type_video, (byte[]) mBufList.poll())) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed11");
                            }
                        }
                        Recording = false;
                        workHandler.sendEmptyMessage(25);
                    } else {
                        Dbug.i(tag, "ConnectionMSG:save_: ");
                        // During recording it writes in batches of 30 and sleeps 450 ms while
                        // fewer than 30 are queued, so up to about 29 frames wait in the queue.
                        if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                            for (int count = 0; count < 30; count++) {
                                if (mRecordVideo != null) {
                                    Dbug.i(tag, "ConnectionMSG:save_video: " + mBufList.size());
                                    if (!mRecordVideo.write(type_video, (byte[]) mBufList.poll())) {
                                        Dbug.e("HDManualCtrlActivityTAG", "Write video failed33");
                                    }
                                }
                            }
                        }
                    }
                    if (mBufList.size() < 30) {
                        try {
                            SystemClock.sleep(450L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        bitmapOptions = new BitmapFactory.Options();
        runnable_scale_video = new Runnable() {
            @Override
            public void run() {
                Recording1 = true;
                mPaint2 = new Paint();
                mPaint2.setFilterBitmap(true);
                mPaint2.setDither(true);
                mPaint2.setAntiAlias(true);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapOptions.inPurgeable = true;
                // While recording, this loop spins without sleeping when the queue is empty; after
                // recording it converts what is left and stops the encoder only once
                // canStopAvcCodec is set.
                while (Recording1) {
                    if (isRecordPrepared) {
                        if (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "runnable_scale_video-mBufList0:" + mBufList.size());
                            Mat mat = new Mat();
                            byte[] frame = (byte[]) mBufList.poll();
                            Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(
                                    BitmapFactory.decodeByteArray(frame, 0, frame.length, bitmapOptions),
                                    videoWidth, videoHeight, 0.0F, 0.0F, -1.0F, -1.0F, 0, 1.0F, mPaint2, false);
                            Utils.bitmapToMat(bitmap, mat);
                            avcCodec.MATQueue.add(mat);
                            bitmap.recycle();
                            System.gc();
                        }
                        continue;
                    }
                    while (!mBufList.isEmpty()) {
                        Dbug.i("tteesstt", "mBufList1:" + mBufList.size());
                        Mat mat = new Mat();
                        byte[] frame = (byte[]) mBufList.poll();
                        Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(
                                BitmapFactory.decodeByteArray(frame, 0, frame.length, bitmapOptions),
                                videoWidth, videoHeight, 0.0F, 0.0F, -1.0F, -1.0F, 0, 1.0F, mPaint2, false);
                        Utils.bitmapToMat(bitmap, mat);
                        avcCodec.MATQueue.add(mat);
                        bitmap.recycle();
                        System.gc();
                    }
                    Recording1 = false;
                    if (canStopAvcCodec) {
                        canStopAvcCodec = false;
                        avcCodec.StopThread();
                    }
                }
            }
        };
        mIActionListener = new IActionListener<StreamInfo>() {
            @Override
            public void onSuccess(StreamInfo streamInfo) {
                if (streamInfo != null && mRecordVideo != null) {
                    // The queue holds 400 items; add() throws IllegalStateException when it is
                    // full.
                    mBufList.add(streamInfo.getData());
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        mFirst = true;
        timeR = 0;
        udpMode = false;
        openAgain = true;
        stt = 0L;
        realtimePlayerListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int frameType, int channelId, final byte[] data, long sequence, long timestamp) {
                // Panorama mode captures one key frame (type 41377) or JPEG frame, rotates at
                // panoSpeed, and re-arms 800 ms plus 300 ms later through message 35.
                if (isPanoramaA
                        && (AppUtils.checkFrameType(data) == 41377 || MainApplication.getApplication().getJPEG())) {
                    isPanoramaA = false;
                    mHandler.sendEmptyMessageDelayed(35, 800L);
                    // The frame bytes are copied before being passed to another thread, because
                    // the callback's buffer is not owned here.
                    final byte[] frame = new byte[data.length];
                    System.arraycopy(data, 0, frame, 0, data.length);
                    protocol1.setChannel4(panoSpeed, 9.0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoCapture != null) {
                                mVideoCapture.capture(frame, true);
                            } else {
                                ToastUtils.show(R.string.error);
                            }
                        }
                    }).start();
                }
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0.0F, 0.0F);
                } else {
                    // Without rotation the pan offset is scaled by 2/3 before being passed to the
                    // view.
                    mStreamView1.setRS(0.0F, videoScale, -pivotoldX * 2.0F / 3.0F, -pivotoldY * 2.0F / 3.0F);
                }
                // The first JPEG frame fixes the bitmap size and the surface-to-data ratios used
                // by detection.
                if (mFirst && MainApplication.getApplication().getJPEG()) {
                    mFirst = false;
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    if (mBitmap == null) {
                        return;
                    }
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    mWidthRatio = (float) mStreamView1.getSurfaceWidth() / dataWidth;
                    mHeightRatio = (float) mStreamView1.getSurfaceHeight() / dataHeight;
                    mMat = new Mat(height, width, CvType.CV_8UC4);
                    mMatGray = new Mat(height, width, CvType.CV_8UC1);
                }
                if (mDetectionHand || mDetectionFace || mBiZhang) {
                    isRokerSend = true;
                    if (MainApplication.getApplication().getJPEG()) {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                byte[] frame = new byte[data.length];
                                System.arraycopy(data, 0, frame, 0, data.length);
                                mBitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length, mOptions);
                            }
                        });
                    } else {
                        byte[] frame = new byte[data.length];
                        System.arraycopy(data, 0, frame, 0, data.length);
                        // A key frame clears the software queue and restarts the MediaCodec input;
                        // the first key frame also starts the codec.
                        if (AppUtils.checkFrameType(frame) == 41377) {
                            mH264List.clear();
                            if (MainApplication.useMediacodec) {
                                if (bFirstFrame_video) {
                                    bFirstFrame_video = false;
                                    try {
                                        mAvcDecoder.addFrame(frame);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mAvcDecoder.startMediaCodec();
                                } else {
                                    mAvcDecoder.clearFrameList();
                                    try {
                                        mAvcDecoder.addFrame(frame);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // The software H.264 queue is kept at about 21 frames or fewer; it
                            // also holds at most 25.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
                            // Non-key frames are dropped until the decoder has seen its first key
                            // frame.
                            if (MainApplication.useMediacodec && !bFirstFrame_video) {
                                try {
                                    mAvcDecoder.addFrame(frame);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!MainApplication.useMediacodec) {
                            mH264List.add(frame);
                        }
                    }
                }
                if (isCapturePrepared) {
                    final byte[] frame = new byte[data.length];
                    System.arraycopy(data, 0, frame, 0, data.length);
                    if (mApplication.getJPEG()) {
                        isCapturePrepared = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                savePictureJPEG(frame);
                            }
                        }).start();
                    } else if (AppUtils.checkFrameType(data) == 41377) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoCapture != null) {
                                    isCapturePrepared = false;
                                    mVideoCapture.capture(frame, true);
                                }
                            }
                        }).start();
                    }
                }
                if (isRecordPrepared) {
                    if (recordSrcData) {
                        if (mApplication.getJPEG()) {
                            if (!recording) {
                                String path = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                                oldVideoUrl = path;
                                mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(path,
                                        dataWidth, dataHeight, videoWidth, videoHeight,
                                        12441600, true, null, HDManualCtrlActivity.this));
                                mRecordEncoder.setTextureId(0);
                                recording = mRecordEncoder.isRecording();
                            }
                            int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                            CameraRecordEncoder2 encoder = mRecordEncoder;
                            // With a rate of 25, the interval is 40 ms; if the rate is 0 this line
                            // throws ArithmeticException.
                            int frameInterval = 1000 / videoRate;
                            encoder.frameAvailable(frameInterval, videoFPS, data);
                            Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onVideo videoFPS= " + videoFPS);
                            videoFPS++;
                            // 帧数不足时补一帧
                            if (videoFPS < secondCount * videoRate) {
                                mRecordEncoder.frameAvailable(frameInterval, videoFPS, data);
                                videoFPS++;
                            }
                        } else {
                            Dbug.i("VideoRecord", "onVideo: mRecordVideo.write");
                            if (!mRecordVideo.write(frameType, data)) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed");
                            }
                        }
                    }
                } else if (recordSrcData && recording) {
                    mRecordEncoder.stopRecording();
                    recording = false;
                    if (selectedMusic && song != null && song.getPath() != null) {
                        mHandler.removeMessages(28);
                        mHandler.sendEmptyMessageDelayed(28, 1000L);
                    } else {
                        pushData(true, oldVideoUrl);
                    }
                }
            }

            @Override
            public void onAudio(int frameType, int channelId, byte[] data, long sequence, long timestamp) {
                if (mRecordVideo != null && isRecordPrepared && !mRecordVideo.write(frameType, data)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Write audio failed");
                }
            }

            @Override
            public void onStateChanged(int state) {
                Dbug.e("HDManualCtrlActivityTAG", "onStateChanged:state=" + state);
                // Player state 5 always stops local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i(tag, "ConnectionMSG:Player has a error, message : " + message + " - " + code);
            }
        };
        // 921600 is 1280x720; the U and V planes are each a quarter of it, as in YUV420 (a 1382400
        // buffer is 1.5 times 921600).
        w_h = 921600;
        pY = new byte[w_h];
        pU = new byte[w_h / 4];
        pV = new byte[w_h / 4];
        canStopAvcCodec = false;
        frameRateTime = 40;
        frameTotalEnd = 0;
        frameTotalSave = 0;
        downTIme = 0;
        totalTimeD = 10;
        downloadSpeed = 700;
        /**
         * 下载进度条更新
         */
        downloadRunnable = new Runnable() {
            @Override
            public void run() {
                downTIme++;
                // Progress ends after totalTimeD ticks (10 ticks at 700 ms is 7 s); in panorama
                // mode it does not reschedule itself.
                if (downTIme >= totalTimeD) {
                    mHandler.removeCallbacks(downloadRunnable);
                    download_progress.setVisibility(View.GONE);
                    if (!isPanorama) {
                        ToastUtils.show(R.string.savesuccess);
                    }
                } else {
                    download_progress.setProgress(downTIme);
                    if (!isPanorama) {
                        mHandler.postDelayed(downloadRunnable, downloadSpeed);
                    }
                }
            }
        };
        iMediaController = new IMediaController() {
            @Override
            public void setEnabled(boolean enabled) {
                Dbug.i("HDManualCtrlActivityTAG", "setEnabled : " + enabled);
                if (enabled) {
                    if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isVr) {
                                mStreamView.setVisibility(View.GONE);
                                mStreamView.getRenderView().getView().setVisibility(View.GONE);
                            } else {
                                mStreamView.setVisibility(View.VISIBLE);
                                mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                            }
                            mStreamView.setAspectRatio(0);
                            mStreamView1.invalidate();
                            mStreamView.invalidate();
                        }
                    }, 100L);
                }
            }

            @Override
            public void hide() {
            }

            @Override
            public boolean isShowing() {
                return true;
            }

            @Override
            public void setAnchorView(View view) {
            }

            @Override
            public void setMediaPlayer(MediaController.MediaPlayerControl control) {
            }

            @Override
            public void show() {
            }

            @Override
            public void show(int timeout) {
            }

            @Override
            public void showOnce(View view) {
            }
        };
        rudderLessX = 0.0F;
        rudderLessY = 0.0F;
        /**
         * 录像计时
         */
        recTimeThread = new Runnable() {
            @Override
            public void run() {
                String time = Common.intToTime(secondCount++);
                // At a 40 ms frame interval, 3 s gives a target of 75 frames.
                frameTotalEnd = secondCount * 1000 / frameRateTime;
                tvRecTime.setText(time);
                hRecTime.postDelayed(recTimeThread, 1000L);
            }
        };
        /**
         * 录像标志闪烁
         */
        recFlagThread = new Runnable() {
            @Override
            public void run() {
                if (isFlagShow) {
                    record_flag.setBackgroundResource(0);
                } else {
                    record_flag.setBackgroundResource(R.mipmap.time_stamp);
                }
                isFlagShow = !isFlagShow;
                hRecFlag.postDelayed(recFlagThread, 300L);
            }
        };
        isOnPause = false;
        isVr = false;
        isRoll = false;
        followFaceMode = false;
        palmVideo = false;
        followPalm = false;
        isVga = false;
        switchCameraRunnable = new Runnable() {
            @Override
            public void run() {
                Dbug.i(tag, "ConnectionMSG:switchCameraRunnable run isSwitchCamera = " + isSwitchCamera);
                if (!isSwitchCamera) {
                    closeRTS(6);
                    isSwitchCamera = true;
                    // The camera type flips between 0 and 1 unless a fixed camera was chosen, in
                    // which case the front camera gives 0.
                    int cameraType = mApplication.getDeviceSettingInfo().getCameraType() == 0 ? 1 : 0;
                    if (chooseFix) {
                        if (isFrontCamera) {
                            mApplication.getDeviceSettingInfo().setCameraType(0);
                        } else {
                            mApplication.getDeviceSettingInfo().setCameraType(1);
                        }
                    } else {
                        mApplication.getDeviceSettingInfo().setCameraType(cameraType);
                    }
                    chooseFix = false;
                    timeR = 0;
                    palm_follow.setImageResource(R.mipmap.bg_palm);
                    mFuncNUm = -1;
                    followPalm = false;
                    decodecRunning = false;
                    mAvcDecoder.stopDecode();
                    mDetectionHand = false;
                    modeText.setText(R.string.flight_mode);
                    onText.setText(R.string.off);
                    mHandler.removeMessages(7);
                    // The stream is reopened 600 ms after closing, and isSwitchCamera blocks a
                    // second switch until then.
                    mHandler.sendEmptyMessageDelayed(7, 600L);
                } else {
                    Dbug.w("HDManualCtrlActivityTAG", "switchCameraRunnable: isSwitchCamera is true");
                }
            }
        };
        isRev = true;
        menuShow = false;
        canLand = false;
        flyMode = true;
        isFrontCamera = true;
        isFix = false;
        isRoker = false;
        isRokerSend = false;
        isRecording = false;
        speed = 0;
        isSpeed = 1;
        trim1CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    if (rightmode) {
                        // In right-hand mode the saved keys trim1 and trim2 are swapped, so a
                        // stored trim follows the physical stick.
                        editor.putInt("trim2", pos);
                    } else {
                        editor.putInt("trim1", pos);
                    }
                    editor.commit();
                }
                Dbug.i("trimT", "trim1CB == " + issave + ", pos = " + pos + " ,mode=" + rightmode);
                if (rightmode) {
                    protocol1.setTrim1(pos);
                    protocolGPS.setTrim1(pos);
                } else {
                    protocol1.setTrim4(pos);
                    protocolGPS.setTrim4(pos);
                }
            }
        };
        trim2CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim1", pos);
                    } else {
                        editor.putInt("trim2", pos);
                    }
                    editor.commit();
                }
                Dbug.i("trimT", "trim2CB == " + issave + ", pos = " + pos);
                if (rightmode) {
                    protocol1.setTrim4(pos);
                    protocolHuiYuan.setTrim4(pos);
                    protocolGPS.setTrim4(pos);
                } else {
                    protocol1.setTrim1(pos);
                    protocolHuiYuan.setTrim1(pos);
                    protocolGPS.setTrim1(pos);
                }
            }
        };
        trim3CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    // trim3CB and trim4CB both save to "trim4" and both set trim 2.
                    editor.putInt("trim4", pos);
                    editor.commit();
                }
                Dbug.i("trimT", "trim3CB == " + issave + ", pos = " + pos);
                protocol1.setTrim2(pos);
                protocolGPS.setTrim2(pos);
            }
        };
        trim4CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    editor.putInt("trim4", pos);
                    editor.commit();
                }
                protocol1.setTrim2(pos);
                protocolHuiYuan.setTrim2(pos);
                protocolGPS.setTrim2(pos);
            }
        };
        KEY_SERVICE_CMD = "service_command";
        booleanConnect = false;
        longPress = false;
        channel1 = 192;
        channel2 = 64;
        channel = 60;
        classicalSend = true;
        selectedList = new ArrayList<>();
        isPanorama = false;
        isPanoramaA = false;
        panoN = 0;
        panoSpeed = 255;
        isRotate = false;
        isHided = false;
        isMVMode = false;
        isShowPtz = false;
        isLightOn = false;
        firstRotate = true;
        takePho = true;
        decimalFormat = new DecimalFormat("0.0");
        /**
         * 遥控器回传数据解析
         */
        iGpsListener = new IGpsListener() {

            @Override
            public void onGpsResult(byte[] data) {
                if (data == null || data.length == 0) {
                    return;
                }
                Dbug.i("\u9065\u63a7\u4fe1\u53f7", BufChangeHex.toHex(data));
                // Frames starting with the bytes 70, 72 switch PROTOCOL_PLANE to 1 for the rest of
                // the session before being unpacked, so one such frame changes which packet format
                // the 40 ms sender loop builds.
                if (data.length > 1 && data[0] == 70 && data[1] == 72) {
                    Dbug.i("ReceiveDataGps0", "onGpsResult:unpackRXData");
                    if (MainApplication.PROTOCOL_PLANE != 1) {
                        MainApplication.PROTOCOL_PLANE = 1;
                    }
                    unpackRXData(data);
                } else if (data.length > 4 && data[0] == 90) {
                    if (data[4] == 1) {
                        takePhoto(null);
                    } else if (data[4] == 2) {
                        if (!isRecordPrepared) {
                            takeVideo(null);
                        }
                    } else if (data[4] == 4 && isRecordPrepared) {
                        takeVideo(null);
                    }
                } else if (data[0] == 102) {
                    // This branch needs at least 15 bytes, type 15 in byte 1 and 153 in byte 14;
                    // byte 13 must equal the XOR of bytes 2 to 12, otherwise the whole frame is
                    // dropped.
                    if (data.length > 14 && (data[1] & 0xff) == 15 && (data[14] & 0xff) == 153) {
                        int checksum = 0;
                        // The XOR runs over signed bytes, and data[13] is compared signed as well,
                        // so a checksum with the high bit set still matches.
                        for (int index = 2; index < 13; index++) {
                            checksum ^= data[index];
                        }
                        if (checksum != data[13]) {
                            return;
                        }
                        // Battery is byte 3 in tenths, so 0x32 (50) gives 5.0, which the message
                        // 37 handler maps to the red icon; height is bytes 11 and 12 in
                        // centimetres, so 0x01,0x2C (300) gives 3.00 m.
                        mBat = (data[3] & 0xff) / 10.0F;
                        mHeight = BufChangeHex.byteToInt(data[11], data[12]) / 100.0F;
                        BufChangeHex.getBooleanArray(data[2]);
                        byte[] keyFlags = BufChangeHex.getBooleanArray(data[4]);
                        // Bit 6 of the key byte triggers a photo and bit 5 toggles recording; both
                        // can fire from the same frame.
                        if (keyFlags[6] == 1) {
                            takePhoto(null);
                        }
                        if (keyFlags[5] == 1) {
                            takeVideo(null);
                        }
                    } else if (data.length > 6 && (data[1] & 0xff) == 7 && (data[6] & 0xff) == 153) {
                        mBat = (data[3] & 0xff) / 10.0F;
                        BufChangeHex.getBooleanArray(data[2]);
                        byte[] keyFlags = BufChangeHex.getBooleanArray(data[4]);
                        if (keyFlags[6] == 1) {
                            takePhoto(null);
                        }
                        if (keyFlags[5] == 1) {
                            takeVideo(null);
                        }
                    } else if (data.length > 7 && (data[1] & 0xff) == 62 && (data[7] & 0xff) == 153) {
                        // In this form bit 6 is a level, not an edge: set starts recording if it
                        // is stopped, and clear stops it if it is running.
                        byte[] keyFlags = BufChangeHex.getBooleanArray(data[5]);
                        if (keyFlags[7] == 1) {
                            takePhoto(null);
                        }
                        if (keyFlags[6] == 1) {
                            if (!isRecordPrepared) {
                                takeVideo(null);
                            }
                        } else if (isRecordPrepared) {
                            takeVideo(null);
                        }
                    } else if (data.length > 2 && data[2] == 1) {
                        takePhoto(null);
                    } else if (data.length > 2 && data[2] == 2) {
                        takeVideo(null);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        mFuncNUm = -1;
    }
}

package com.belrelin.rxdrone;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.dialog.GpsFuncDialog;
import com.belrelin.dialog.WaitingDialog;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.PathView;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;
import com.belrelin.widget.TranRockerBgView;
import com.belrelin.widget.media.IMediaController;
import com.belrelin.widget.media.component.CameraRecordEncoder2;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import org.opencv.core.Mat;

/**
 * Activity that drives the manual HD drone control screen: constants and view bindings,
 * plus the state used for recording, streaming, gesture and rocker input, and device protocols.
 */
public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {

    @Bind(R.id.con_menu)
    ImageView con_menu;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    @Bind(R.id.tv_height)//高度显示
            TextView tv_height;

    @Bind(R.id.con_face)//人脸控制
            ImageView con_face;


    @Bind(R.id.con_bizhang)
    ImageView con_bizhang;
    @Bind(R.id.con_drawline)//手势识别绘制线
            ImageView con_drawline;
    @Bind(R.id.con_body)//肢体控制
            ImageView con_body;

    @Bind(R.id.left_down_img)
    ImageView leftDown;//左遥杆下
    @Bind(R.id.left_up_img)
    ImageView leftUp;//左遥杆上
    @Bind(R.id.roll_left_img)
    ImageView leftRLeft;//左遥杆左
    @Bind(R.id.roll_right_img)
    ImageView leftRRight;//左遥杆右
    @Bind(R.id.pitch_up_img)
    ImageView leftRUp;
    @Bind(R.id.pitch_down_img)
    ImageView leftRDown;
    @Bind(R.id.roll_left_imgr)
    ImageView rightLLeft;//右遥杆左
    @Bind(R.id.roll_right_imgr)
    ImageView rightLRight;//右遥杆右
    @Bind(R.id.pitch_up_imgr)
    ImageView rightLUp;//右遥杆上
    @Bind(R.id.pitch_down_imgr)
    ImageView rightLDown;//右遥杆下
    @Bind(R.id.left_down_imgr)
    ImageView rightDown;
    @Bind(R.id.left_up_imgr)
    ImageView rightUp;


    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    @Bind(R.id.left_layout_hide)
    View left_layout_hide;//左遥杆
    @Bind(R.id.right_layout_hide)
    View right_layout_hide;//右遥杆
    /**
     * Together with SCALE_MIN this bounds the range 0.2 to 4.0, a 20-fold spread. Keep SCALE_MIN
     * below SCALE_MAX or the range becomes empty.
     */
    public static final float SCALE_MAX = 4.0f;
    /**
     * Frame buffer bound of 1920 * 720 = 1,382,400. Anything sized from this holds no more than
     * that many units for one frame, so frames with a larger width × height do not fit.
     */
    private static final int MAX_FRAMEBUF = 1920 * 720;

    public int MAX_VID_DURATION;

    //屏幕参数
    private DisplayMetrics dm;

    float scaleWidth;
    float scaleWidthOld;

    //滤镜序号
    private int filterNumber;
    private int splitNumber;
    private int mFuncNUm;
    private float videoScale;
    private float videoAngle;
    /**
     * This is final with no initializer, so every constructor must assign it exactly once, or the
     * class will not compile. The same holds for the other blank finals: face_model, body_model,
     * plam_model, MSG_NET_RECONNECT, mHandler, mH264List, mBufList, onNotifyListener and
     * mReceiver.
     */
    final long awaitTime;

    private static final String TAG = "HDManualCtrlActivityTAG";


    boolean isRegistered;


    // 触摸发送指令
    private boolean clickButton;
    /**
     * Lower end of the range whose upper end is SCALE_MAX (4.0). A value of 0 or below would make
     * the range include a zero or negative scale.
     */
    private static final float SCALE_MIN = 0.2f;
    private Mat mMat, mMatGray;
    private Bitmap mBitmap;
    private Bitmap bmp;

    private MediaTask photoTask;

    private ZHThinkjoyGesture mGesture;
    private VideoRecord mRecordVideo;
    /**
     * Starts at 1 rather than the int default of 0.
     */
    private int screenRotation = 1;
    /**
     * 双编模式为1080P
     */
    private boolean to1080P = false;

    /**
     * 是否可以录制视频
     */
    private boolean canRecord = true;

    /**
     * 是否处于竖屏状态
     */
    private boolean isPortrait = false;

    /**
     * Responses are received and dropped. Code passing this listener gets no reaction to the
     * returned value.
     */
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {

        }
    };

    /**
     * Both save paths start as empty strings, not null, so string calls on them before assignment
     * do not throw.
     */
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";

    // 视频播放组件
    public IjkVideoView mStreamView1;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.waitting)
    TextView waitting;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;
    @Bind(R.id.change_fix)
    Button change_fix;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.con_takephoto)
    ImageView takephoto;//拍照
    @Bind(R.id.con_rotate)
    ImageView con_rotate;//旋转控制旋转看视频
    @Bind(R.id.con_video)
    ImageView takevideo;//拍摄

    @Bind(R.id.con_return)
    ImageView con_return;//取消跟随
    @Bind(R.id.con_return_control)
    ImageView return_control;

    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;//起飞降落
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;//是否开启手掌视频
    @Bind(R.id.con_hide)
    ImageView con_hide;//遮罩层
    @Bind(R.id.con_panorama)
    ImageView con_panorama;
    @Bind(R.id.con_calibration)
    ImageView calibration;//校准
    @Bind(R.id.con_file)
    ImageView con_file;//文件
    @Bind(R.id.con_vr)
    ImageView vr;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;//手掌跟随
    @Bind(R.id.con_pathview)
    PathView pathview;
    @Bind(R.id.con_music)
    ImageView con_music;
    @Bind(R.id.con_roll_center)
    ImageView con_roll_center;
    @Bind(R.id.tip_image1)
    ImageView tip_image1;
    @Bind(R.id.tip_image2)
    ImageView tip_image2;

    @Bind(R.id.tip_text1)
    TextView tip_text1;
    @Bind(R.id.tip_text2)
    TextView tip_text2;
    @Bind(R.id.tip_text3)
    TextView tip_text3;
    @Bind(R.id.tip_bizhang)
    LinearLayout tip_bizhang;
    @Bind(R.id.con_music_select)
    ImageView con_music_select;
    @Bind(R.id.con_file1)
    ImageView con_file1;
    @Bind(R.id.con_filter)
    ImageView con_filter;
    @Bind(R.id.con_backc)
    ImageView con_backc;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.con_zhongli)
    ImageView zhongliBtn;
    @Bind(R.id.choose_hd)
    ImageView choose_hd;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    @Bind(R.id.hd_ac)
    ImageView hd_ac;
    @Bind(R.id.img_baterry)
    ImageView img_baterry;
    @Bind(R.id.linear_bat)
    LinearLayout linear_bat;
    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;

    RockerBgView leftRudder_hide;

    @Bind(R.id.con_land)
    ImageView con_land;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.con_rockercon)//小遥杆
    ImageView con_rockercon;

    @Bind(R.id.con_light)
    ImageView con_light;

    @Bind(R.id.con_roll)
    ImageView rollView;

    RockerBgView rightRudder_hide;
    private Handler mUIHandler;
    private boolean isFilter;
    private double rotationSpeed;

    /**
     * 第一次按下触摸点和滑动点之间的距离
     */
    private double twoPointDistance;
    /**
     * 成像平面内两点之间的像素距离
     */
    private double move2CenterDistance;
    /**
     * 成像平面内两点与画面中心点的距离
     */
    private double down2CenterDistance;

    private float initWidth;

    private float initHeight;
    private float mHeight;
    /**
     * 遥杆半径内两点的像素距离
     */
    private float rudderLessX, rudderLessY;

    private float xLeftEvent;
    private float xRightEvent;
    private float yLeftEvent;
    private float yRightEvent;

    /**
     * 视频路数
     */
    private int videoFPS;

    /**
     * Message codes 0x0a00 to 0x0a04. They must stay distinct from each other and from any other
     * code handled by the same Handler, or one message would be taken for another.
     */
    private static final int MSG_TAKE_PHOTO = 0x0a01;
    private static final int MSG_TAKE_VIDEO = 0x0a00;
    private static final int MSG_PROJECTION_CONTROL = 0x0a02;
    private static final int MSG_RT_VOICE_CONTROL = 0x0a03;
    private static final int MSG_CYC_SAVE_VIDEO = 0x0a04;

    private boolean mIsBiZhang;
    private boolean isSwitchCamera;
    private boolean mBiZhang;
    private boolean bFirstFrame_video;
    int biZhangTime;
    int biZhangTimeFalse;

    private boolean isShowPtz;
    private float mWidthRatio;
    private float mHeightRatio;
    private int mWidthBase;
    private int mHeightBase;
    private int mWheelRadius;
    private boolean mRefreshData;
    /**
     * Single-element-style int arrays next to byte buffers. Their contents are only meaningful
     * after code fills them; they start as null.
     */
    int[] m_handleVideoCodec;//视频解码库指针
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;
    byte[] temp_yuv420;

    private Handler rcHandler;
    private Runnable rcRunnable;
    private Runnable xuanRunnable;

    /**
     * 降落
     */
    boolean canLand;
    View.OnTouchListener viewTouch;
    View.OnTouchListener onRectTouch;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    Runnable holdRunnable;
    private long frameTime;
    private boolean rotationSense;
    private boolean scaleSense;

    private Runnable thumRunnable;
    int mStep;

    private byte[] aData;
    /**
     * Two mode values, 0x0101 and 0x0102. A mode check compares against exactly these, so any new
     * mode needs its own distinct value.
     */
    private static final int MODE_PREVIEW = 0x0101;
    private static final int MODE_BROWSE = 0x0102;

    /**
     * Task message codes 0x50 to 0x52. They do not overlap the 0x0a00 range or the 0x0101 and
     * 0x0102 mode values, and must stay distinct wherever they share a dispatcher.
     */
    private static final int MSG_START_TASK = 0x50;
    private static final int MSG_STOP_TASK = 0x51;
    private static final int MSG_ADD_TASK = 0x52;

    private boolean recording;

    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;
    @Bind(R.id.hd_con_time)
    ImageView tv_time;
    boolean selectedMusic;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.hd_con_rev)
    ImageView hd_con_rev;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;
    @Bind(R.id.con_nohead)
    ImageView onhead;
    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    @Bind(R.id.ptz_picture)
    ImageView ptz_picture;
    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;
    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;
    private float downX;
    private float downY;
    private boolean resetRotaton;
    private boolean isCanTouch;
    private int point_num;
    @Bind(R.id.manualView)
    ManualView manualView;

    private String color;
    /**
     * 手势一灰一白
     */
    private String colorG;
    private ExecutorService faceBodyThreadExecutor;
    private Handler workHandler;
    private float pScreenWidth;
    private String lastData;
    private List<GestureInfo> mGestureInfos;
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    private BitmapFactory.Options mOptions;
    private boolean candete;
    private boolean aWait;
    private Paint mPaint2;
    /**
     * A LinkedBlockingQueue so that one thread can hand encoded byte[] frames to another without
     * extra locking. Being final, it is created once per instance and reused.
     */
    private final LinkedBlockingQueue<byte[]> mH264List;
    private boolean decodecRunning;
    boolean canStopAvcCodec;
    private AvcDecoder mAvcDecoder;
    private float stopParam;
    private List<FileInfo> dataList;
    private List<FileInfo> photoInfoList;
    private List<FileInfo> selectedList;

    @Bind(R.id.classic_left_layout)
    RelativeLayout classicLeft;
    @Bind(R.id.classic_right_layout)
    RelativeLayout classicRight;

    @Bind(R.id.righthand_classic_left_layout)
    RelativeLayout rightClassicLeft;
    @Bind(R.id.righthand_classic_right_layout)
    RelativeLayout rightClassicRight;

    private boolean isEditMode;
    private boolean isSelectAll;
    private int screenMianji;
    private boolean firstChoose;
    private boolean firstFollow;
    private int firstCenterW;
    private String msgContent;
    private String news;
    private SharedPreferences.Editor editor;
    private boolean online;

    @Bind(R.id.video_layout)
    LinearLayout video_layout;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    @Bind(R.id.motionView)
    MotionView motionView;
    @Bind(R.id.scale_num)
    TextView scale_num;
    @Bind(R.id.text_file)
    TextView fileText;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.text_on)
    TextView onText;
    @Bind(R.id.text_fly)
    TextView flyText;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;

    private LinearLayout hide_layout;
    private TextView tvFPS;

    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;
    @Bind(R.id.con_tips)
    RelativeLayout con_tips;

    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;

    private boolean isLoading;

    private EditText editText;

    private int retryNum;

    private int revstate;
    private boolean isRev;
    private int mCount;

    //时间
    private int secondCount;

    private boolean menuShow;

    Song song;

    /**
     * Blank finals for the face, body and palm model values. Each constructor must set them, and
     * they cannot change afterwards.
     */
    private final int face_model;
    private final int body_model;
    private final int plam_model;
    private boolean chooseFix;
    private boolean hasFix;
    private UDPClientGPS clientGPS;
    private MyProgressBar download_progress;
    private String downloadDir;
    private int fileOp;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;

    public IjkVideoView mStreamView;

    private boolean isManual;

    private boolean isIJKPlayerOpen;

    private int mCameraType;


    /**
     * Final message code assigned in the constructor. It must not equal any of the static MSG_
     * codes handled by the same Handler.
     */
    private final int MSG_NET_RECONNECT;

    private boolean issave;

    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private boolean isCapturePrepared;
    private boolean drawline;


    private ProtocolOfGPS protocolGPS;
    private boolean rightmode;
    long stt;

    private int pictureWidth;
    private int pictureHeight;
    private int videoWidth;
    private int videoHeight;

    private int dataWidth;
    private int dataHeight;

    int w_h;

    private BitmapFactory.Options bitmapOptions;
    //图像拼接
    private OpencvStitcher opencvStitcher;
    private SeekBar musicProgress;
    private boolean isProjection;
    String oldVideoUrl;
    boolean Recording;
    private boolean Recording1;
    private AvcEncoder avcCodec;

    private int isSpeed;//运动模式
    private int speed;

    //视频采集与播放
    private VideoCapture mVideoCapture;
    private final Handler mHandler;
    byte[] pY;
    byte[] pU;
    byte[] pV;
    private float scaleSelf;
    private int degreeSelf;
    private float cBodyWidth;
    private float cPalmWidth;
    private boolean isMotion;
    private boolean isFlagShow;
    private boolean followFaceMode;
    private boolean followPalm;
    private boolean palmVideo;
    boolean rtsSuccess;
    /**
     * All three start at 0, so the first interval measured from them is the whole current clock
     * value. Code that compares elapsed time should expect a large first difference.
     */
    private long mExitTime, mLastTime, mCurTime;
    long lastTime;

    private Runnable recTimeThread;
    private Handler hRecTime;
    Runnable recFlagThread;
    private Handler hRecFlag;

    private CameraRecordEncoder2 mRecordEncoder;
    private boolean isMusicShow;
    private int channel;
    private int channel1;
    private int channel2;


    private ZoomImageThread mZoomImageThread;
    private String outputFilePath;
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private boolean isHided;

    private boolean mDetectionHand;
    private boolean mDetectionFace;

    private boolean nohead;

    private boolean flightMode;
    private boolean isHold;
    boolean isRearCamrea;
    private boolean isTakeOnMediaPhoto;
    private float mBat;
    private Countdown mCountdown;
    private MediaScannerConnection mMediaScannerConnection;
    private RealtimeStream mRealtimeStream;
    private RectView mRectView;
    private GpsFuncDialog gpsFuncDialog;
    private WaitingDialog waitingDialog;
    private int operationgMode;
    private int playbackMode;
    private int recordStatus;
    private Handler sendHandler;
    private HandlerThread sendThread;
    private boolean isKKDete;
    private Handler.Callback handlerCallback;
    private boolean isAdjustResolution;
    private int i;
    private int j;
    private boolean isSentOpenRtsCmd;
    int[] vPort;
    int[] aPort;
    boolean b_createSeocket;
    /**
     * A second thread-safe byte[] queue, final and assigned once per instance, kept apart from
     * mH264List.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;
    int type_video;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private Runnable runnable_scale_video;
    private IActionListener<StreamInfo> mIActionListener;
    private boolean mFirst;
    private int timeR;
    private boolean udpMode;
    private boolean openAgain;
    private OnRealTimeListener realtimePlayerListener;
    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;
    int downTIme;
    int totalTimeD;
    private int downloadSpeed;
    Runnable downloadRunnable;
    private IMediaController iMediaController;
    private boolean isOnPause;
    private boolean isVr;
    private boolean isRoll;
    private boolean isVga;
    private Runnable switchCameraRunnable;
    private boolean flyMode;
    private boolean isFrontCamera;
    private boolean isFix;
    private boolean isRoker;
    private boolean isRokerSend;
    private boolean isRecording;
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;
    String KEY_SERVICE_CMD;
    private boolean booleanConnect;
    private boolean longPress;
    private boolean classicalSend;
    private boolean isPanorama;
    private boolean isPanoramaA;
    int panoN;
    private int panoSpeed;
    private boolean isRotate;
    private boolean isMVMode;
    private boolean isLightOn;
    boolean firstRotate;
    boolean takePho;
    private DecimalFormat decimalFormat;
    private IGpsListener iGpsListener;


}

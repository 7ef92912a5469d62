/*
 * Runs the manual flight screen. It asks the device to start its real-time stream, shows it
 * through two IjkVideoView players fed from local TCP addresses, and turns rockers, tilt, classic
 * keys, gimbal and detection results into the four protocol1 stick channels. rcRunnable, on the
 * sendThread looper, packs those channels every 40 ms and hands them to the UDP client, and to the
 * command channel for some devices. Device notifications, broadcasts and remote-controller packets
 * arrive on other threads and are routed by message code through mHandler (UI thread) and
 * workHandler (sendThread). Each frame from onVideo feeds panorama capture, face, hand and
 * obstacle detection through a shared YUV buffer guarded by the class lock, then one-shot photos
 * and local recording.
 */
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
import com.belrelin.bean.BaseActivity;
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
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.MediaController;
import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Code;
import com.belrelin.widget.MyCountTimer;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import butterknife.ButterKnife;
import com.Util.PreferencesHelper;
import com.opencv.openCVJni;
import com.belrelin.widget.RenderImageThread;
import com.Util.SoundPoolHelper;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import org.opencv.imgproc.Imgproc;
import android.text.Editable;
import android.text.TextWatcher;
import android.content.IntentFilter;
import android.content.res.Configuration;
import androidx.collection.ArrayMap;
import com.belrelin.bean.DeviceDesc;
import com.belrelin.service.hdservice.CommunicationService;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import com.libyuv.util.YuvUtil;
import com.task.OnVideoCaptureListener;
import com.belrelin.bean.DeviceSettingInfo;
import com.belrelin.widget.media.VideoTextureRenderer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import android.graphics.Point;
import android.net.Uri;
import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import com.task.OnRecordStateListener;
import com.daldanex.utils.MusicControlUtils;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import butterknife.OnClick;
import com.fh.util.ActivtyUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.daldanex.activity.AlbumListActivity;
import com.belrelin.dialog.MasterHelpDialog;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.view.Surface;
import com.Util.WifiHelper;
import com.fh.util.TimeFormate;
import com.daldanex.activity.MusicLibraryActivity;
import io.microshow.rxffmpeg.VideoUitls;
import com.belrelin.bean.MediaTaskInfo;
import com.belrelin.dialog.EditDialog;
import com.belrelin.dialog.GpsDialog;
import com.belrelin.dialog.RenderDialog;
import android.os.CountDownTimer;
import com.fh.listener.GpsDialogListener;
import com.daldanex.utils.DateUtil;
import com.belrelin.widget.media.RecordOpenGLCallback;

/**
 * Manual flight control screen with the live video stream and the touch rockers.
 */

/**
 * 手动控制
 */


/*
 * Activity for controlling the drone: flight and manual control modes,
 * video and music handling, and the Wi-Fi connection callbacks.
 */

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
     * Upper zoom bound. setScaleOfIjk applies the same 4.0 limit as a literal, and the pinch
     * handler also caps the zoom text it shows at 4.0x.
     */
    public static final float SCALE_MAX = 4.0f;
    /**
     * One 1280x720 frame in 4:2:0 layout needs 1280*720*3/2 = 1,382,400 bytes, the same product as
     * 1920*720. out_yuv420 and temp_yuv420 are allocated at this size, and the detection loops
     * copy the whole buffer from one to the other.
     */
    private static final int MAX_FRAMEBUF = 1920 * 720;

    //视频录制处理参数
    public int MAX_VID_DURATION;

    //屏幕参数
    private DisplayMetrics dm;

    /**
     * Zoom factor the current gesture starts from. viewTouch adds the pinch or drag offset to it,
     * and ACTION_UP, ACTION_POINTER_DOWN and ACTION_POINTER_UP set it back to scaleWidthOld.
     */
    float scaleWidth;
    /**
     * Last zoom actually applied. setScaleOfIjk and resetRS write it, so the next gesture
     * continues from the zoom the previous one left.
     */
    float scaleWidthOld;

    //滤镜序号
    private int filterNumber;
    /**
     * Split choice returned by RenderDialog. It is passed back in the next time the dialog opens,
     * and cancelMusicFun zeroes it.
     */
    private int splitNumber;
    //人体识别菜单标示
    // -1:否，12：闭障
    private int mFuncNUm;
    /**
     * Zoom of the live view. It is also passed to BitmapUtil whenever a photo is saved, so the
     * picture is cut the way the screen showed it.
     */
    private float videoScale;
	/**
	 * Rotation of the live view in degrees. Photo saving passes it to BitmapUtil as an int, and
	 * onVideo passes it to setRS while rotate mode is on.
	 */
	private float videoAngle = 0;
    final long awaitTime;

    private static final String TAG = "HDManualCtrlActivityTAG";


    /**
     * Guards registerReceiver so the receiver is registered once at a time. onCreate and onResume
     * both call registerBroadcast, and onPause unregisters and clears the flag.
     */
    boolean isRegistered;


    // 触摸发送指令
    private boolean clickButton;
    /**
     * Lower zoom bound. setScaleOfIjk shows anything smaller at 0.2: the spin animation, whose
     * zoom swings down to about 0.1, is drawn at 0.2 at the bottom of each swing.
     */
    private static final float SCALE_MIN = 0.2f;
	// OpenCV
    private Mat mMat, mMatGray;
    /**
     * Latest JPEG frame decoded for detection. onVideo decodes into it (through workHandler), and
     * the detection loops convert it, then recycle and null it, so null means "wait for the next
     * frame".
     */
    private Bitmap mBitmap;
    /**
     * Thumbnail shown in gesture_thum by message 38. thumRunnable hides and recycles it 2 s later,
     * and each capture path replaces it with a new one.
     */
    private Bitmap bmp;

    /**
     * Download worker for device photos. onResume and handlerTaskList create and start a new one
     * whenever it is null or interrupted, and onPause stops, quits and drops it.
     */
    private MediaTask photoTask;

    /**
     * Hand-gesture detector, created and initialised on the first startDetectionHand and kept
     * afterwards.
     */
    private ZHThinkjoyGesture mGesture;
    /**
     * Recorder for source frames. Every writer checks it for null first, and closing it (message
     * 25, stopLocalRecording) ends those writes.
     */
    private VideoRecord mRecordVideo;
    /**
     * Display rotation from WindowManager, refreshed in onResume, onConfigurationChanged and
     * setZhongli. The tilt callback inverts its y value when this is 1.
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

    //开始拍照
    private SendResponse sendResponse = new SendResponse() {
        // Shared callback for device commands whose result is not needed; the send result is
        // dropped.
        @Override
        public void onResponse(Integer integer) {

        }
    };

    /**
     * Path of the most recent locally saved photo. When the device delivers its own copy of the
     * shot (message 83), the file at this path is deleted 200 ms after the downloaded copy is
     * saved, and the field is reset to an empty string.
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
    /**
     * 航拍模块
     */
    @Bind(R.id.con_video)
    ImageView takevideo;//拍摄

    @Bind(R.id.con_return)
    ImageView con_return;//取消跟随
    @Bind(R.id.con_return_control)
    ImageView return_control;

    /*
     * 起飞和返航
     */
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

    /**
     * Right-hand hidden rocker; rudderRTouch places it and hides it again on ACTION_UP.
     */
    RockerBgView rightRudder_hide;
    private Handler mUIHandler;
    /**
     * True while RenderDialog has a non-zero filter selected. With pixel reading available it
     * sends photos to the GL capture in takePhoto, and it keeps startLocalRecordingGL off the
     * source-data path.
     */
    private boolean isFilter;
    /**
     * Fling speed in pixels per millisecond, measured at ACTION_UP in rotate mode. xuanRunnable
     * adds twice this value to its 2-degree step on every 40 ms tick.
     */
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

    /**
     * Half the surface height: the vertical centre sendFollowData measures the target against. The
     * detection starters and onResume set it from mHeightBase.
     */
    private float initHeight;
    /**
     * Altitude from remote-controller packets, the raw 16-bit value divided by 100. Message 37
     * shows it with one decimal.
     */
    private float mHeight;
    //虚拟云台
    /**
     * 遥杆半径内两点的像素距离
     */
    private float rudderLessX, rudderLessY;

    /**
     * xLeftEvent/yLeftEvent and the right-hand pair store, at ACTION_DOWN, the rocker's top-left
     * corner in the touch view's coordinates. Later moves are passed to the rocker relative to
     * that corner.
     */
    private float xLeftEvent;
    private float xRightEvent;
    private float yLeftEvent;
    private float yRightEvent;

    /**
     * 视频路数
     */
    private int videoFPS;

    /**
     * Message codes declared by name. The handlers match MSG_PROJECTION_CONTROL and
     * MSG_CYC_SAVE_VIDEO through these constants, and every other code as a literal number.
     */
    private static final int MSG_TAKE_PHOTO = 0x0a01;
    private static final int MSG_TAKE_VIDEO = 0x0a00;
    private static final int MSG_PROJECTION_CONTROL = 0x0a02;
    private static final int MSG_RT_VOICE_CONTROL = 0x0a03;
    private static final int MSG_CYC_SAVE_VIDEO = 0x0a04;

    /**
     * 是否有障壁
     */
    private boolean mIsBiZhang;
    /**
     * Set while a camera switch is in progress. switchCameraRunnable will not start another while
     * it is set, closeRTS still sends the close command then, and message 7 or a CLOSE
     * notification clears it.
     */
    private boolean isSwitchCamera;
    /**
     * mBiZhang keeps the obstacle-detection loop running. mIsBiZhang is the debounced "obstacle
     * ahead" state, which keeps forward stick input at or below 128.
     */
    private boolean mBiZhang;
    /**
     * 解码器第一帧标志位
     */
    private boolean bFirstFrame_video;
    /**
     * Consecutive obstacle results (biZhangTime) and clear results (biZhangTimeFalse) from the
     * detection loop. A run of three of either kind changes the warning state.
     */
    int biZhangTime;
    int biZhangTimeFalse;

    /**
     * True while the virtual gimbal is on: the view is zoomed 3x and tranRudder pans it.
     */
    private boolean isShowPtz;
    /**
     * Surface size divided by stream frame size. It maps detector coordinates onto the screen and
     * taps back into frame coordinates: a 1920-wide surface over a 1280-wide frame gives 1.5.
     */
    private float mWidthRatio;
    private float mHeightRatio;
    //for mRectView
    private int mWidthBase;
    /**
     * Surface size captured when a detection mode starts. sendFollowData and the rotate gestures
     * use it as their frame of reference, and it stays 0 until a detection mode has started once.
     */
    private int mHeightBase;
    /**
     * Half a hidden rocker's width. onWindowFocusChanged reads it once layout has run; the left
     * rocker is read second, so its value is the one kept.
     */
    private int mWheelRadius;
    /**
     * Set under the class lock when a new frame has been written to out_yuv420. The H.264
     * detection loops copy the frame and then clear it, so they skip work until the next frame
     * arrives.
     */
    private boolean mRefreshData;
    int[] m_handleVideoCodec;//视频解码库指针
    /**
     * Single-element arrays used as out parameters of WF_VCodec.WFVC_Decode. The size slot is set
     * to the buffer capacity before each decode; width and height come back in the other two.
     */
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    // Latest decoded frame and the copy the detection loops work on
    byte[] out_yuv420;
    byte[] temp_yuv420;

    /**
     * Main-thread handler created in onResume. chooseMode uses it for a delayed colorG reset, and
     * onDestroy clears it.
     */
    private Handler rcHandler;
    /**
     * Flight-data loop built in the constructor. It runs on sendHandler, that is on the sendThread
     * looper, and never on the UI thread.
     */
    private Runnable rcRunnable;
    /**
     * Spin animation started by a fling in rotate mode; it runs on mHandler every 40 ms.
     */
    private Runnable xuanRunnable;

    /**
     * 降落
     */
    boolean canLand;
    /**
     * Touch listeners built in the constructor. Each one forwards to the method of the same role
     * and consumes the event.
     */
    View.OnTouchListener viewTouch;
    View.OnTouchListener onRectTouch;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    /**
     * Clears the one-shot protocol flags and restores the button icons. Each one-shot command
     * (roll, return, takeoff, land, calibration, stop) schedules it.
     */
    Runnable holdRunnable;
    private long frameTime;
    /**
     * Spin direction for xuanRunnable, chosen at the fling: true adds degrees. scaleSense picks
     * whether the spin's zoom is growing or shrinking.
     */
    private boolean rotationSense;
    private boolean scaleSense;

    private Runnable thumRunnable;
    int mStep;

    private byte[] aData;
    /**
     * Modes for updateModeUI: preview reopens the stream, browse closes it and hides the VR
     * player.
     */
    private static final int MODE_PREVIEW = 0x0101;
    private static final int MODE_BROWSE = 0x0102;

    private static final int MSG_START_TASK = 0x50;
    private static final int MSG_STOP_TASK = 0x51;
    private static final int MSG_ADD_TASK = 0x52;

    /**
     * True while mRecordEncoder is writing a file. The JPEG source path and the GL path start the
     * encoder on their first frame while isRecordPrepared is set, and stop it on their first frame
     * after that flag clears.
     */
    private boolean recording;

    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;
    @Bind(R.id.hd_con_time)
    ImageView tv_time;
   //跟随模式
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
    /**
     * pivotX/pivotY are the pan offset when a drag starts; pivotoldX/pivotoldY are the offset
     * setSelfPivot last applied. ACTION_UP copies the old values into the start values, so the
     * next drag continues from there.
     */
    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;
    /**
     * Where the current single-finger gesture went down. ACTION_UP resets both to 0.
     */
    private float downX;
    private float downY;
    /**
     * Set by resetRS after a double tap. The following ACTION_UP in rotate mode snaps the view to
     * 0 or 180 degrees; the next ACTION_DOWN clears it.
     */
    private boolean resetRotaton;
    private boolean isCanTouch;
    /**
     * Fingers currently down on the live view, as counted by viewTouch: one pans or rotates, two
     * pinch.
     */
    private int point_num;
    /* 添加控制组件 */
    @Bind(R.id.manualView)
    ManualView manualView;

    /**
     * Colour code of the last rectangle parsed from the face/body result. It is passed to
     * mRectView together with the rectangles.
     */
    private String color;
    /**
     * 手势一灰一白
     */
    private String colorG;
    /**
     * Two threads, so the face and obstacle loops can run at the same time. onDestroy waits up to
     * 500 ms for them to end.
     */
    private ExecutorService faceBodyThreadExecutor;
    /**
     * The Handler of fly
     */
    private Handler workHandler;
    /**
     * Horizontal centre of the surface. sendFollowData leaves yaw at 128 while the target centre
     * stays within 70 px either side of it.
     */
    private float pScreenWidth;
    private String lastData;
    /**
     * Results of one gesture detection call; the hand loop clears and refills it for every frame.
     */
    private List<GestureInfo> mGestureInfos;
    /**
     * Rectangles of the current face/body result. The loop copies the list before handing it to
     * the UI thread.
     */
    private List<Rect> mRects;
    /**
     * Hand rectangle shown by mRectView. The hand loop writes it and posts
     * mRectView.setValue(mRect) to the UI thread.
     */
    private Rect mRect;
    private Rect palmRect;
    private BitmapFactory.Options mOptions;
    /**
     * False while a gesture countdown runs, from a gesture_take or gesture_takevideo broadcast
     * until time_finish or time_finish_video. Meanwhile the hand loop shows an empty rectangle and
     * starts no new shot.
     */
    private boolean candete;
    private boolean aWait;
    private Paint mPaint2;
    /**
     * Encoded frames waiting for the software decoder thread. The capacity is 25, and onVideo
     * clears the queue once it holds more than 20, so add() stays below the capacity.
     */
    private final LinkedBlockingQueue<byte[]> mH264List;
    /**
     * Keeps the software decode thread alive. Every mode switch that stops detection clears it,
     * and startDecode starts a new thread only while it is false.
     */
    private boolean decodecRunning;
    /**
     * Tells runnable_scale_video to stop the encoder thread once its queue is drained. Encoder
     * errors and onDestroy set it.
     */
    boolean canStopAvcCodec;
    /**
     * MediaCodec decoder created in initDecoder. Its output reaches out_yuv420 through the
     * callback that startDecode registers.
     */
    private AvcDecoder mAvcDecoder;
    /**
     * Which forward/back branch sendFollowData took: 1 for moving forward, 2 for moving back, 0
     * for no change.
     */
    private float stopParam;
    private List<FileInfo> dataList;
    private List<FileInfo> photoInfoList;
    /**
     * Download queue. The head is the file in progress; handlerTaskList removes it on success or
     * after the third failure.
     */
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
    /**
     * Largest rectangle area sendFollowData accepts. The detection starters set it to 13/18 of the
     * view area: 1920*1080*13/18 = 1,497,600, which is also the starting value.
     */
    private int screenMianji;
    /**
     * Set whenever a detection mode (re)starts. The next followed rectangle then becomes the
     * reference centre.
     */
    private boolean firstChoose;
    /**
     * While true, follow data is ignored until the target centre has moved 80 px away from the
     * reference centre.
     */
    private boolean firstFollow;
    private int firstCenterW;
    private String msgContent;
    private String news;
    /**
     * Editor for the "data" preferences, created in getEditor. The trim callbacks and setEditor
     * commit through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * 是否在线
     */
    /**
     * 是否已连接设备
     */
	private boolean online = false;//服务是否在线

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

    /**
     * Consecutive failures of the current download. handlerTaskList drops the file once this
     * passes 2.
     */
    private int retryNum;

    /**
     * Flip state the device last reported in a FLIGHT_FLIP notification (the "fsd" parameter).
     */
    private int revstate;
	private boolean isRev = false;
    private int mCount;

    //时间
    private int secondCount;

    /**
     * Whether the function menu counts as open. hideMenu and the dialog's callback reset it.
     */
    private boolean menuShow = false;

    /**
     * Song picked in the music library. A recording that ends while it is set is merged with it
     * (message 28) before the result is registered.
     */
    Song song;

    private final int face_model;
    private final int body_model;
    private final int plam_model;
    /**
     * Request toggled by openFix: the next openRTS opens the FIX_RT stream through openFixRTS
     * instead of the normal stream.
     */
    private boolean chooseFix;
    /**
     * Whether the device has answered with a FIX stream close. A successful CLOSE_FIX_RT_STREAM
     * notification sets it and a failed one clears it; the menu offers picture-in-picture only
     * when this and the device flag are both true.
     */
    private boolean hasFix;
    /**
     * The udp gps
     */
    private UDPClientGPS clientGPS;
    /** 进度条 */
    private MyProgressBar download_progress;
    /**
     * Directory of downloaded device photos, built once the device UUID is known.
     */
    private String downloadDir;
    /**
     * Operation code for queued MediaTask jobs. download() uses 163, and handlerTaskList updates
     * the delete UI for 164.
     */
    private int fileOp;
    /**
     * The param of send task
     */
    private Protocol1 protocol1;
    /**
     * Second packet format. rcRunnable copies protocol1's four channels into it before packaging,
     * while its own flags (roll, follow, obstacle, trims) are set directly.
     */
    private ProtocolOfQuanzhi protocolHuiYuan;

    /**
     * Second player, started on its own local port. It is made visible only in VR mode and kept
     * gone otherwise.
     */
    public IjkVideoView mStreamView;

	private boolean isManual = false;

    /**
     * True from loading the player libraries with native_profileBegin until deinitPlayer calls
     * native_profileEnd, so profiling is begun once per open.
     */
    private boolean isIJKPlayerOpen;

    /**
     * Camera whose stream is shown (getVideoRate treats 1 as the rear camera). checkCameraType
     * brings it in line with the device settings.
     */
    private int mCameraType;


    /**
     * Set to 241 in the constructor; the handlers use the literal 241.
     */
    private final int MSG_NET_RECONNECT;

    /**
     * The "saveparam" preference: when true, trim changes are stored and restored at start.
     */
    private boolean issave;

    /**
     * 启动录屏线程标志位
     */
    private boolean isRecordPrepared;
    /**
     * How frames reach a file while recording. True writes stream data from onVideo (VideoRecord
     * for H.264, mRecordEncoder for JPEG); false records the GL-rendered view.
     */
    private boolean recordSrcData;
    /**
     * Arms a one-shot photo from the next suitable stream frame in onVideo. It is cleared when
     * that frame is taken or the capture fails.
     */
    private boolean isCapturePrepared;
    /**
     * 绘制轨迹
     */
    private boolean drawline;


    /**
     * Command state for the GPS flight controller, updated alongside protocol1 by the flight
     * buttons. unpackRXData stores the ID and plane data the controller reports in it.
     */
    private ProtocolOfGPS protocolGPS;
    /**
     * The "right" preference. It swaps which rocker drives channels 1/2 and which drives 3/4, and
     * which trim control drives which trim channel.
     */
    private boolean rightmode;
    long stt;

    /**
     * Saved photo size: MainApplication.PICTURE_WIDTH/HEIGHT for the main camera, 1280x720 for the
     * other one, as set in openRTS.
     */
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Recording size, taken from MainApplication.VIDEO_SIZE in onCreate and startLocalRecordingGL.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Size of the frames the stream delivers. openRTS sets it from the resolution table, and open
     * notifications may replace it with their w and h.
     */
    private int dataWidth;
    private int dataHeight;

    /**
     * Luma plane of a 1280x720 frame (921,600 bytes); yuv420_nv21 relies on this size.
     */
    int w_h;

    private BitmapFactory.Options bitmapOptions;
    //图像拼接
    private OpencvStitcher opencvStitcher;
    private SeekBar musicProgress;
    /**
     * Projection state mirrored from the projection-status broadcast; MSG_PROJECTION_CONTROL turns
     * it off on the device.
     */
    private boolean isProjection;
    /**
     * Path of the last finished recording. The merge, register and delete steps that follow a
     * recording read it.
     */
    String oldVideoUrl;
    /**
     * Keeps runnable_save_video looping; saveVideo starts the thread only while it is false.
     */
    boolean Recording;
    /**
     * Keeps runnable_scale_video looping; saveSVideo starts the thread only while it is false.
     */
    private boolean Recording1;
    /**
     * H.264 encoder created by initRecord. Its output frames go to mBufList while mRecordVideo
     * exists.
     */
    private AvcEncoder avcCodec;

    /**
     * Speed level last passed to setSpeed, from 0 to 2.
     */
    private int isSpeed;//运动模式
    // 设置速度
    private int speed = 0;

    /**
     * 视频拍照：拍照模块
     */
    //视频采集与播放
    private VideoCapture mVideoCapture;
    /**
     * Main-thread handler; the constructor lists the message codes it serves.
     */
    private final Handler mHandler;
    /**
     * Scratch planes for yuv420_nv21; pU and pV each hold a quarter of w_h (230,400 bytes).
     */
    byte[] pY;
    byte[] pU;
    byte[] pV;
    /**
     * Zoom of the spin animation, swinging between about 0.1 and 1.3 in 0.05 steps.
     */
    private float scaleSelf;
    /**
     * Spin angle. The animation stops and resets once it passes +720 or -720.
     */
    private int degreeSelf;
    /**
     * Target widths for follow control: cBodyWidth for a followed body, cPalmWidth for a palm. A
     * 1920-wide view gives 640 - 120 = 520 and 192 (142 when MainApplication.isGuangJiao is set).
     */
    private float cBodyWidth;
    private float cPalmWidth;
    // motion和classical
    private boolean isMotion;
    private boolean isFlagShow;
    /**
     * Face instead of body detection in master mode. In sendFollowData it also selects the
     * unshifted centre and the palm target width.
     */
    private boolean followFaceMode;
    /**
     * Palm-follow mode: hand rectangles become follow data.
     */
    private boolean followPalm;
    /**
     * Gesture shooting: OK and palm gestures start a video, the third gesture type takes a photo.
     */
    private boolean palmVideo;
    boolean rtsSuccess;
    /**
     * mExitTime is the first back press; mLastTime and mCurTime are the last two ACTION_DOWN
     * times, used to spot a double tap.
     */
    private long mExitTime, mLastTime, mCurTime;
    /**
     * Thread-time stamp of the last obstacle warning sound.
     */
    long lastTime;

    /**
     * Once-a-second recording clock posted on hRecTime.
     */
    private Runnable recTimeThread;
    private Handler hRecTime;
    /**
     * Blinks the record flag every 300 ms on hRecFlag.
     */
    Runnable recFlagThread;
    private Handler hRecFlag;

    /**
     * OpenGL-based encoder created in initRecordFBO; it serves both the JPEG source path and the
     * GL-rendered path.
     */
    private CameraRecordEncoder2 mRecordEncoder;
    private boolean isMusicShow;
    /**
     * Roll threshold compared in rcRunnable. speed() sets it to 32, 64 or 20.
     */
    private int channel;
    /**
     * Stick values written by the classic keys: channel1 for the high side, channel2 for the low
     * side.
     */
    private int channel1;
    private int channel2;


    private ZoomImageThread mZoomImageThread;
    private String outputFilePath;
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private boolean isHided;

    /**
     * Keeps the hand-gesture loop running; the many mode switches that stop it just clear this
     * flag.
     */
    private boolean mDetectionHand;
    /**
     * 是否人脸检测
     */
    private boolean mDetectionFace;

    /**
     * Headless mode toggled by onHead and sent to all three protocols.
     */
    private boolean nohead;

    /**
     * Saved "flight" preference read in getEditor; showMode uses it in onResume to choose fly or
     * master mode.
     */
    private boolean flightMode;
    /**
     * The "hold_mode" preference. When set, released sticks recentre to 128 and throttle channel 3
     * rests at 128; when off, it rests at 0.
     */
    private boolean isHold;
    /**
     * True when the stream that last opened was the pull stream rather than a front one.
     */
    boolean isRearCamrea;
    /**
     * Arms a one-shot photo from the next GL frame in initVideoViewRecord's onBuffer.
     */
    private boolean isTakeOnMediaPhoto;
    private float mBat;
    private Countdown mCountdown;
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * Receiver for the device's real-time stream. createStream builds it, closeRTS closes it, and
     * onPause releases it and sets it to null.
     */
    private RealtimeStream mRealtimeStream;
    private RectView mRectView;
    private GpsFuncDialog gpsFuncDialog;
    private WaitingDialog waitingDialog;
    /**
     * The "operateMode" preference (default 4). showFlyMode branches on 0 classic keys, 1 tilt
     * with the manual view, 2 manual view, 3 hidden rockers.
     */
    private int operationgMode;
    private int playbackMode;
    /**
     * Device-side recording state from notifications: 1 recording, 2 not recording, 0 unknown.
     * Message 2560 sends stop for 1, start for 2 and nothing for 0.
     */
    private int recordStatus;
    /**
     * Handler on sendThread, created in onResume; rcRunnable runs on it.
     */
    private Handler sendHandler;
    /**
     * Worker looper started in onCreate. workHandler (with handlerCallback) and sendHandler both
     * run on it.
     */
    private HandlerThread sendThread;
    private boolean isKKDete;
    private Handler.Callback handlerCallback;
    /**
     * Set while the stream is being reopened at a new resolution (message 14). A successful close
     * notification then reopens it.
     */
    private boolean isAdjustResolution;
    private int i=0; //全景速度发送标识
    private int j;
    private boolean isSentOpenRtsCmd;
    /**
     * Local video and audio ports handed to RealtimeStream.configure.
     */
    int[] vPort;
    int[] aPort;
    boolean b_createSeocket;
    /**
     * Encoded or JPEG frames waiting for a writer thread while recording; capacity 400.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;
    int type_video;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private Runnable runnable_scale_video;
    private IActionListener<StreamInfo> mIActionListener;
    /**
     * True until the first JPEG frame has set up mMat and the view ratios.
     */
    private boolean mFirst;
    private int timeR;
    /**
     * Set when the device's net mode is 1 (UDP); closeRTS branches on it.
     */
    private boolean udpMode;
    private boolean openAgain;
    private OnRealTimeListener realtimePlayerListener;
    /**
     * Milliseconds per frame at the recording rate (1000/rate, 40 at 25 fps). It turns elapsed
     * time into an expected frame count.
     */
    private int frameRateTime;
    /**
     * Frames a recording should have by now. The clocks raise it, and the encoder pads frames
     * while the produced total lags behind it.
     */
    private int frameTotalEnd;
    /**
     * Frames the encoder has reported through onRate.
     */
    private int frameTotalSave;
    /**
     * downTIme counts progress ticks; totalTimeD is the count at which download_progress hides.
     */
    int downTIme;
    int totalTimeD;
    /**
     * Delay in ms between progress ticks: 700 normally, 40 once the device's photo has been saved.
     */
    private int downloadSpeed;
    Runnable downloadRunnable;
    private IMediaController iMediaController;
    private boolean isOnPause;
	private boolean isVr = false;//是否VR模式
	/**
	 * Armed by roll(). rcRunnable performs the roll on the next stick move large enough.
	 */
	private boolean isRoll = false;
    /**
     * True when the open stream comes from the non-main camera.
     */
    private boolean isVga;
    private Runnable switchCameraRunnable;
    /**
     * True in fly mode, false in master (follow) mode. Every touch, rocker and follow decision
     * reads it.
     */
    private boolean flyMode;
    /**
     * Which camera fix mode shows. changeFix flips it, and photo saving picks the picture size
     * from it.
     */
    private boolean isFrontCamera;
    /**
     * True while the FIX_RT picture-in-picture stream is open.
     */
    private boolean isFix;
    /**
     * On-screen controls shown and sending (rokerOn); rockercon toggles it.
     */
    private boolean isRoker;
    /**
     * When false, rcRunnable sends only the neutral packageOf0 frame.
     */
    private boolean isRokerSend;
    private boolean isRecording;
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;
    String KEY_SERVICE_CMD;
    private boolean booleanConnect;
    /**
     * True between a classic key's ACTION_DOWN and its release.
     */
    private boolean longPress;
    /**
     * Master switch for the classic-key writer threads; hideFlyMode, onPause and onDestroy clear
     * it.
     */
    private boolean classicalSend;
    // Counts the classical keys' presses; a key's writer thread ends once a newer press began.
    private volatile int classicalPress;
    /**
     * 视频拍照：全景拍照
     */
    private boolean isPanorama;
    /**
     * Arms capture of one panorama frame in onVideo; message 35 re-arms it after each shot.
     */
    private boolean isPanoramaA;
    //全景
    int panoN;
    /**
     * Yaw value while turning between panorama shots: the dialog input plus 150, so 25 gives 175.
     */
    private int panoSpeed;
    private boolean isRotate;
    /**
     * Music-video mode (visibleMusic(true)). It changes which controls are shown and enables
     * filters and rotation.
     */
    private boolean isMVMode;
    private boolean isLightOn;
    /**
     * The first use of rotate mode shows the tips, which message 29 hides after 3 s.
     */
    boolean firstRotate;
    boolean takePho;
    private DecimalFormat decimalFormat;
    private IGpsListener iGpsListener;

    /**
     * Every field gets its value here rather than where it is declared. The runnables and
     * listeners built below capture the activity and only run after onCreate has bound the views
     * and created the handlers they use. mHandler is created with the looper of the constructing
     * thread, the UI thread.
     */
    public HDManualCtrlActivity() {
        // Photo size starts at the main camera's; openRTS switches it to 1280x720 for the other
        // camera.
        pictureWidth = MainApplication.PICTURE_WIDTH;
        pictureHeight = MainApplication.PICTURE_HEIGHT;
        // Recording and stream sizes start at 1280x720; onCreate and openRTS replace them.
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
                // Each pass builds a FLIGHT_CONTROL PUT command. It goes over the command channel
                // only for devices with ctl_typeB, while the UDP client gets the packed bytes in
                // every format.
                SettingCmd cmd = new SettingCmd();
                cmd.setTopic("FLIGHT_CONTROL");
                cmd.setOperation("PUT");
                // With input off, the UDP client gets the neutral packageOf0 frame and the loop
                // reposts itself, so the link keeps its 40 ms rate.
                if (!isRokerSend) {
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf0());
                    }
                    sendHandler.postDelayed(rcRunnable, 40L);
                    return;
                }
                // startGpsUdp creates clientGPS when it is missing, so the setRockerData calls
                // below have a client. When connected it also reposts this runnable after 200 ms;
                // the removeCallbacks at the end drops that copy.
                startGpsUdp();
                // 翻滚
                if (isRoll) {
                    // The roll fires once AppUtils.getSubtract of channelOriginal1 and 128 exceeds
                    // the speed threshold channel, or else the same test on channel 2. The side of
                    // 128 picks the direction: 1 or 2 for channel 1, 3 or 4 for channel 2.
                    if (AppUtils.getSubtract(protocol1.channelOriginal1, 128) > channel) {
                        isRoll = false;
                        if (protocol1.channelOriginal1 < 128) {
                            protocol1.rollDirect(1);
                            protocolHuiYuan.rollDirect(1);
                        } else if (protocol1.channelOriginal1 > 128) {
                            protocol1.rollDirect(2);
                            protocolHuiYuan.rollDirect(2);
                        }
                        protocol1.roll();
                        protocolHuiYuan.roll();
                        // holdRunnable clears the roll flags 300 ms later, after about seven
                        // passes of this loop.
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
                // && binds tighter than ||, so this is (isQuanzhi and version "-1") or version
                // "2": a version "2" device uses protocolHuiYuan even when isQuanzhi is false.
                if (MainApplication.isQuanzhi
                        && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1")
                        || MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
                    // protocolHuiYuan keeps its own flags but takes the four stick channels from
                    // protocol1 on every pass.
                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    protocolHuiYuan.packaging();
                    clientGPS.setRockerData(protocolHuiYuan.packaging());
                } else if (MainApplication.PROTOCOL_PLANE == 5) {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packageOf8()));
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
                // Other paths (openRTS, startGpsUdp, rockercon, the detection starters) also post
                // this runnable. Removing queued copies before reposting leaves a single 40 ms
                // chain after one full pass.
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
                // Runs 300 ms after a roll and 4 s after roll() even if no roll fired, so an armed
                // but unused roll is disarmed here.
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
                // Runs 2 s after message 38 shows a thumbnail. The recycle is skipped when bmp is
                // null or already recycled.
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
                // Each 40 ms tick turns by 2 + 2*rotationSpeed degrees. At a fling speed of 4
                // px/ms that is 10 degrees, so two turns (720) take 72 ticks, about 2.9 s.
                if (rotationSense) {
                    degreeSelf = (int) (degreeSelf + 2 + rotationSpeed * 2.0);
                } else {
                    degreeSelf = (int) (degreeSelf - 2 - rotationSpeed * 2.0);
                }
                // Within two turns either way the animation continues. The zoom bounces between
                // about 0.1 and 1.3 in 0.05 steps; values under 0.2 are shown at 0.2 by
                // setScaleOfIjk.
                if (-720 < degreeSelf && degreeSelf < 720) {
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
        // Runs on the sendThread looper through workHandler, so these cases execute off the UI
        // thread; protocol1 channel writes are the main work here.
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message == null) {
                    return false;
                }
                switch (message.what) {
                    case 1:
                        // Message 1 recentres all four sticks, but only in hold mode. Follow and
                        // gesture code send it after a delay to stop motion once the target is
                        // lost.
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
                        updateModeUI(MODE_PREVIEW);
                        break;
                    case 11:
                        finish();
                        break;
                    // Messages 20-23 recentre channels 1-4 one at a time, at the delays
                    // sendFollowData chose. 21 recentres channel 2 without the hold-mode check; 36
                    // is the hold-mode variant.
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
                    // Message 25 closes the source recorder, sent by runnable_save_video once
                    // mBufList is drained and by the encoder callbacks.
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
                    // Reconnect loop: while Wi-Fi is up and the client is not connected, retry
                    // every 1.5 s; once connected, run initComm 100 ms later. The loop stops when
                    // the Wi-Fi flag drops, or when net_lost without heartbeat removes message
                    // 241.
                    case 241:
                        if (mApplication.connectedWifi) {
                            if (!ClientManager.getClient().isConnected()) {
                                Dbug.i(tag, "ConnectionMSG:RE-MSG_NET_RECONNECT");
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
                    // Turns projection off on the device and clears the local flag, only while
                    // projection is on.
                    case MSG_PROJECTION_CONTROL:
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;
                            isPlaying();
                        }
                        break;
                    // Asks the device to save its cyclic video, only while the device is recording
                    // (recordStatus 1).
                    case MSG_CYC_SAVE_VIDEO:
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
        out_yuv420 = new byte[MAX_FRAMEBUF];
        temp_yuv420 = new byte[MAX_FRAMEBUF];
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
                // Keep-alive and topic-less notifications are dropped before any state changes.
                String topic = info.getTopic();
                if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
                    return;
                }
                int errorType = info.getErrorType();
                // CLOSE_PULL_RT_STREAM has no assignment of its own in the switch below, so it
                // keeps this starting value 6.
                int topicIndex = 6;
                int height = 0;
                if (errorType != 0) {
                    Dbug.e("HDManualCtrlActivityTAG",
                            "NotifyInfo:" + info + ", error:" + Code.getCodeDescription(info.getErrorType()));
                    // On any error an unknown recording state becomes "not recording", so the next
                    // record press sends start.
                    if (recordStatus == 0) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    Dbug.i(tag, "ConnectionMSG:onNotify-OnNotifyListener: " + info.toString());
                    int errorCode = info.getErrorType();
                    // Error 6 alone falls through to the CLOSE_FIX check below. 15 and 16 refresh
                    // the rear-camera button (16 also warns), 17 closes the stream, and any other
                    // code is only logged.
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
                    // A failed FIX close means the device has no FIX stream, so its button is
                    // hidden and hasFix cleared.
                    if (info.getTopic().equals("CLOSE_FIX_RT_STREAM")) {
                        con_fix.setVisibility(View.GONE);
                        hasFix = false;
                    }
                    return;
                }
                Dbug.e("HDManualCtrlActivityTAG", "topic=" + info);
                // The flip answer is used only right after hdRev asked for it (clickButton); its
                // "fsd" value becomes revstate and is passed to DeviceClientCmd.
                if (clickButton && "FLIGHT_FLIP".equals(info.getTopic())) {
                    clickButton = false;
                    String flipState = info.getParams() == null ? null : info.getParams().get("fsd");
                    if (flipState != null) {
                        revstate = Integer.valueOf(flipState);
                        DeviceClientCmd.getInstance().exchangeRev(revstate);
                    }
                }
                if (info.getParams() != null)
                    Dbug.e("HDManualCtrlActivityTAG", "value=" + (String) info.getParams().get("fsd"));
                int format = -1;
                // Topics map to indexes handled by the second switch. Unknown topics get -1 and
                // are ignored there.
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
                // Indexes 2, 3 and 4 (a stream has opened) break out to the stream setup after
                // this switch; every other case returns.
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
                    // Cases 5 and 6 have no break, so each close topic logs its name and ends in
                    // case 7's handling.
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
                            // A close that succeeded during a resolution change or camera switch
                            // reopens the stream at once with openRTS(2).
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
                    // The device's record status: "1" means recording, any other non-empty status
                    // means stopped.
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
                    // The device took the photo: message 2561 (the local capture planned 600 ms
                    // after takePhoto) is cancelled, and the device's file is queued for download.
                    // showDownload(10) shows 10 ticks of 700 ms, about 7 s.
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
                            Dbug.i(tag, "ConnectionMSG:PHOTO_CTRL: " + fileInfo.toString());
                        }
                        return;
                    }
                    // File-list notifications: "type" "0" is skipped, and the URL is only logged
                    // when the path belongs to the camera selected in the settings.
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
                    // Rear camera state changed. If the rear view is gone while camera 1 is
                    // playing, the stream is closed and reopened 500 ms later through message 26;
                    // the button visibility is refreshed in every case.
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
                // Reached for OPEN_PULL_RT_STREAM, OPEN_FIX_RT_STREAM and OPEN_RT_STREAM: the
                // device has started a stream and reports its size and format.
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
                    // 2224 marks the front streams (OPEN_RT and OPEN_FIX), 2225 the pull stream;
                    // the value is also the port given to createStream.
                    if (streamType == 2224) {
                        isFront = true;
                    } else {
                        isFront = false;
                    }
                    String widthStr = (String) info.getParams().get("w");
                    String heightStr = (String) info.getParams().get("h");
                    String formatStr = (String) info.getParams().get("format");
                    int width;
                    // A missing or non-numeric w or h leaves dataWidth/dataHeight as openRTS set
                    // them; width then falls to 0 and height stays 0 for setResolution.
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
                    // Rebuilt at the possibly new size so the native detectors get a buffer that
                    // matches the frames.
                    mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                    if (!TextUtils.isEmpty(formatStr) && TextUtils.isDigitsOnly(formatStr)) {
                        format = Integer.valueOf(formatStr);
                    }
                    // Either branch leaves mRealtimeStream non-null: the first runs only when it
                    // exists, and createStream builds it otherwise. Net mode 1 also marks UDP mode
                    // for closeRTS.
                    int netMode = mApplication.getDeviceDesc().getNetMode();
                    if (netMode != 1 && mRealtimeStream != null) {
                        Dbug.i(tag, "ConnectionMSG:createStream111: ");
                    } else {
                        if (netMode == 1) {
                            udpMode = true;
                        }
                        Dbug.i(tag, "ConnectionMSG:createStream UDP_MODE - notify 00: ");
                        createStream(1, streamType);
                    }
                    // Format 0 streams are told their resolution explicitly; other formats are
                    // not.
                    if (format == 0) {
                        mRealtimeStream.setResolution(width, height);
                    }
                    // Front streams use the front frame and sample rates from the device settings,
                    // the pull stream the rear ones.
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
                    // Both players read from local TCP addresses: 6789 feeds the main view, 6880
                    // the VR view. checkCameraType then records which camera is shown.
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
                    // Mirrors the projection state the broadcast reports.
                    case "com.jieli.dv.running2_projection_status": {
                        boolean projectionStatus = intent.getBooleanExtra("projection_status", false);
                        if (projectionStatus != isProjection) {
                            isProjection = projectionStatus;
                        }
                        break;
                    }
                    // With no error code, state 1 closes a playing stream and state 3 reopens it
                    // after 500 ms (message 26); other states are ignored. With any error code the
                    // stream is reopened after 500 ms.
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int videoState = intent.getIntExtra("video_state", -1);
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
                    // End of the photo countdown: take the photo and let gestures trigger again.
                    case "time_finish":
                        takePhoto(takephoto);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    // Starts a 3050 ms countdown with 1 s ticks shown on tv_time. Triggers within
                    // 800 ms of the previous one are dropped, and candete blocks new gestures
                    // until the countdown's finish broadcast.
                    case "gesture_take":
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            new MyCountTimer(getApplicationContext(), 3050L, 1000L, tv_time, "", true).start();
                        }
                        break;
                    // Same countdown for video; refused while canRecord is false, that is while a
                    // music merge or conversion runs.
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
                    // A heartbeat loss schedules the reconnect loop after 1.5 s. Any other loss
                    // closes the socket and stops the loop.
                    case "net_lost": {
                        timeR = 0;
                        boolean heartbeat = intent.getBooleanExtra("Heartbeat", false);
                        Dbug.i(tag, "ConnectionMSG:net_lost:" + heartbeat);
                        net_lost();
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
                    // The service reports the device is ready: mark online, close any old stream,
                    // and reopen after 1 s.
                    case "openrts":
                        Dbug.i(tag, "ConnectionMSG:openrts from service");
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        online = true;
                        closeRTS(20);
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    // Stops the device recording and the local one, only if a local recording is
                    // running.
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
                // UI-thread codes: 7/26 reopen the stream, 14 reopens at a new resolution, 17/18
                // hide/show the waiting text, 24 finishes entering face mode, 27 toggles the FIX
                // button, 28 merges music, 35 steps the panorama, 37 battery and height, 38
                // thumbnail, 40 clears the obstacle warning, 83 downloaded photo, 2560 record
                // toggle, 2561 local photo.
                if (message == null) {
                    return false;
                }
                boolean start = true;
                switch (message.what) {
                    // Reopens after a camera switch and clears isSwitchCamera; only while online.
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
                        updateModeUI(MODE_PREVIEW);
                        break;
                    case 11:
                        finish();
                        break;
                    // Resolution change: close now, reopen 1 s later through message 26, and let a
                    // close notification reopen earlier.
                    case 14:
                        isAdjustResolution = true;
                        closeRTS(9);
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 18:
                        waitting.setVisibility(View.VISIBLE);
                        break;
                    // Finishes entering master mode: OpenCV mode 2, rectangles shown when online,
                    // and the face/body button shown.
                    case 24:
                        colorG = "R";
                        initOpencvMode(2);
                        if (online) {
                            mRectView.setVisibility(View.VISIBLE);
                        }
                        con_face.setVisibility(View.VISIBLE);
                        break;
                    // Cancels a pending resolution-change message 14 so only one reopen happens.
                    case 26:
                        mHandler.removeMessages(14);
                        if (online) {
                            openRTS(5);
                        }
                        break;
                    // arg1 0 hides the FIX-change button, any other value shows it.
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
                    // Panorama step: stop yawing, then re-arm frame capture 300 ms later. With
                    // onVideo's 800 ms delay each shot takes about 1.1 s plus the wait for a
                    // suitable frame.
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
                    // Battery icon buckets at 75, 50 and 25 on mBat; anything below 0 or not a
                    // number shows the empty icon.
                    case 37:
                        linear_bat.setVisibility(View.VISIBLE);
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
                    // Shows the thumbnail of a new photo and hides it 2 s later; the toast appears
                    // even when no thumbnail is ready.
                    case 38:
                        ToastUtils.show(R.string.take_photo_success);
                        if (bmp != null && !bmp.isRecycled()) {
                            gesture_thum.setVisibility(View.VISIBLE);
                            gesture_thum.setImageBitmap(bmp);
                            mHandler.removeCallbacks(thumRunnable);
                            mHandler.postDelayed(thumRunnable, 2000L);
                        }
                        break;
                    // Sent 3 s after three clear obstacle results; a new detection removes it
                    // before it runs.
                    case 40:
                        mIsBiZhang = false;
                        tip_bizhang.setVisibility(View.GONE);
                        protocolHuiYuan.setOVWarn(false);
                        break;
                    // arg1 1 carries the downloaded photo's path in obj; the work runs on a new
                    // thread so decoding and saving stay off the UI thread.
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
                                        // A 256x144 thumbnail for the preview, and a full picture
                                        // cut with the current pan, rotation and zoom. The main
                                        // camera keeps pictureWidth x pictureHeight, the other
                                        // camera 1280x720.
                                        bmp = BitmapUtil.getBitmapSizeByC(bitmap, 256.0F, 144.0F, false);
                                        Bitmap adjusted;
                                        if (isFrontCamera) {
                                            adjusted = BitmapUtil.adjustBitmapSizeByC(bitmap, pictureWidth, pictureHeight,
                                                    -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        } else {
                                            adjusted = BitmapUtil.adjustBitmapSizeByC(bitmap, 1280, 720,
                                                    -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        }
                                        if (AppUtils.bitmapToFile(getApplicationContext(), adjusted, photoPath,
                                                localPhotoName, 100)) {
                                            // The local capture of the same shot, if any, is
                                            // deleted 200 ms later on workHandler, so only the
                                            // device's copy remains in the album.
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
                                        // Speeds the progress bar's remaining ticks to 40 ms; the
                                        // downloaded file itself is deleted once the picture has
                                        // been saved.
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
                    // Toggles both recordings. The device side is sent only with an SD card
                    // present and a known state; the local side follows below.
                    case 2560:
                        if (MainApplication.getApplication().isSdcardExist()) {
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
                        // Local recording needs the agreement, the storage permission and a
                        // playing stream; otherwise only the device command was sent.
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
                    // Local capture, 600 ms after takePhoto when no device photo arrived. A
                    // playing stream arms isCapturePrepared so onVideo captures the next frame;
                    // otherwise the failure is shown unless a resolution change is under way.
                    case 2561:
                        ToastUtils.show("Taking...");
                        if (isPlaying()) {
                            Dbug.i(tag, "ConnectionMSG:handleMessage: tryToTakePhoto");
                            isCapturePrepared = true;
                            initVideoC();
                            break;
                        }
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
                // Writer thread for mBufList while the source recorder is open. saveVideo starts
                // it only while Recording is false.
                Recording = true;
                while (Recording) {
                    // Recording stopped: drain the queue into the recorder, then end the thread
                    // and ask workHandler (message 25) to close the recorder. A recorder already
                    // gone stops the drain at once.
                    if (!isRecordPrepared) {
                        while (!mBufList.isEmpty()) {
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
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
                        // While recording, write in batches of 30 frames once at least 30 are
                        // queued.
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
                    // Sleep 450 ms between checks while fewer than 30 frames wait, so writes
                    // happen about twice a second.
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
                // Converter thread for JPEG recording through AvcEncoder. saveSVideo starts it
                // only while Recording1 is false.
                Recording1 = true;
                mPaint2 = new Paint();
                mPaint2.setFilterBitmap(true);
                mPaint2.setDither(true);
                mPaint2.setAntiAlias(true);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapOptions.inPurgeable = true;
                while (Recording1) {
                    // While recording, each queued JPEG frame is decoded, scaled to videoWidth x
                    // videoHeight and added as a Mat to the encoder's MATQueue.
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
                    // After recording stops, the remaining frames are converted the same way, then
                    // the loop ends; the encoder thread is stopped only when canStopAvcCodec asked
                    // for it.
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
                // Zoomed frames from ZoomImageThread are queued for writing only while a recorder
                // exists.
                if (streamInfo != null && mRecordVideo != null) {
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
                // A panorama shot needs a frame of type 41377 (0xA1A1, the type h264ToYUV waits
                // for) or a JPEG stream. The shot disarms capture, schedules message 35 after 800
                // ms and yaws at panoSpeed until then.
                if (isPanoramaA
                        && (AppUtils.checkFrameType(data) == 41377 || MainApplication.getApplication().getJPEG())) {
                    isPanoramaA = false;
                    mHandler.sendEmptyMessageDelayed(35, 800L);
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
                // Rotate mode passes angle and zoom with no shift; otherwise the pan offset is
                // passed at two thirds, e.g. pivotoldX 30 becomes -20.
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0.0F, 0.0F);
                } else {
                    mStreamView1.setRS(0.0F, videoScale, -pivotoldX * 2.0F / 3.0F, -pivotoldY * 2.0F / 3.0F);
                }
                // On the first JPEG frame the surface-to-frame ratios are set and mMat/mMatGray
                // sized to the picture; an undecodable frame returns and leaves mFirst cleared.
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
                // Any detection mode turns on stick sending. JPEG frames are decoded into mBitmap
                // on workHandler; H.264 frames are copied and go to MediaCodec or to the software
                // queue.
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
                        // A 41377-type frame starts a new decode run: the software queue is
                        // cleared, and the first one starts MediaCodec while later ones replace
                        // its pending frames.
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
                            // Other frames reach MediaCodec only after it has started; the
                            // software queue is cleared above 20 entries to stay under its
                            // capacity of 25.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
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
                // JPEG frames are saved directly. H.264 captures wait for a 41377-type frame, so
                // the captured frame is one the decoder can use alone.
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
                // Source-data recording only: GL-path frames are handled in initVideoViewRecord's
                // onBuffer instead.
                if (isRecordPrepared) {
                    if (recordSrcData) {
                        if (mApplication.getJPEG()) {
                            // The JPEG path starts the encoder on the first frame of a recording,
                            // with a new REC_<millis>.mp4 name under DCIM.
                            if (!recording) {
                                String path = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                                oldVideoUrl = path;
                                mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(path,
                                        dataWidth, dataHeight, videoWidth, videoHeight,
                                        12441600, true, null, HDManualCtrlActivity.this));
                                mRecordEncoder.setTextureId(0);
                                recording = mRecordEncoder.isRecording();
                            }
                            // Frames are stamped 1000/rate ms apart. When the count lags the clock
                            // one extra copy is fed: at 25 fps after 4 s, 100 frames are due, so
                            // at videoFPS 95 the frame is written twice (96, 97).
                            int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                            CameraRecordEncoder2 encoder = mRecordEncoder;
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
                            // H.264 source frames go straight to VideoRecord with their frame
                            // type.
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
                // Audio is written only while a source recording is running.
                if (mRecordVideo != null && isRecordPrepared && !mRecordVideo.write(frameType, data)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Write audio failed");
                }
            }

            @Override
            public void onStateChanged(int state) {
                Dbug.e("HDManualCtrlActivityTAG", "onStateChanged:state=" + state);
                // Stream state 5 stops local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i(tag, "ConnectionMSG:Player has a error, message : " + message + " - " + code);
            }
        };
        // 1280 * 720 = 921,600, the luma size yuv420_nv21 assumes.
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
                // Ticks every downloadSpeed ms. After totalTimeD ticks the bar hides and "saved"
                // is shown (not during a panorama).
                downTIme++;
                if (downTIme >= totalTimeD) {
                    mHandler.removeCallbacks(downloadRunnable);
                    download_progress.setVisibility(View.GONE);
                    // During a panorama the runnable does not repost itself; saveMergePicture
                    // posts it once per picture with downTIme = panoN.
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
                // Only setEnabled acts. When the player enables its controller, the loading view
                // hides, and 100 ms later the VR player is shown or hidden to match isVr.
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
                // Shows the elapsed time, then counts the second. frameTotalEnd becomes
                // secondCount*1000/frameRateTime: the first tick gives 1000/40 = 25 frames due.
                String time = Common.intToTime(secondCount++);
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
                // Alternates the flag background every 300 ms until hideVideoUI removes the
                // callback.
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
                // Runs once per switch: while isSwitchCamera is set a second request only logs.
                if (!isSwitchCamera) {
                    closeRTS(6);
                    isSwitchCamera = true;
                    // Normal switch flips camera type 0 and 1. In fix mode the type follows
                    // isFrontCamera instead, and chooseFix is reset.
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
                    // Hand detection stops because the loops only run on camera 0; the palm icons
                    // and texts return to their off state.
                    decodecRunning = false;
                    mAvcDecoder.stopDecode();
                    mDetectionHand = false;
                    modeText.setText(R.string.flight_mode);
                    onText.setText(R.string.off);
                    // Reopens 600 ms later through message 7, which also clears isSwitchCamera.
                    mHandler.removeMessages(7);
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
                // In right-hand mode this control is stored under "trim2" and drives trim channel
                // 1; otherwise it is stored under "trim1" and drives trim channel 4. Saving
                // happens only with the saveparam preference.
                if (issave) {
                    if (rightmode) {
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
                // Mirror of trim1CB: right-hand mode stores under "trim1" and drives trim channel
                // 4, otherwise "trim2" and trim channel 1; protocolHuiYuan gets the value too.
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
                // Stored under "trim4" and drives trim channel 2 on protocol1 and protocolGPS.
                if (issave) {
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
                // Also stored under "trim4" and drives trim channel 2, here including
                // protocolHuiYuan.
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
        // Classic keys start at 192/64 with roll threshold 60; speed() later cycles through
        // 165/85/20, 192/64/32 and 255/0/64.
        channel1 = 192;
        channel2 = 64;
        channel = 60;
        classicalSend = true;
        selectedList = new ArrayList<>();
        isPanorama = false;
        isPanoramaA = false;
        panoN = 0;
        // Yaw used between panorama shots until the pano dialog sets dialog value + 150.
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
                // Remote-controller packets from the UDP client, on its thread. Empty packets are
                // ignored; the first bytes choose the format.
                if (data == null || data.length == 0) {
                    return;
                }
                Dbug.i("\u9065\u63a7\u4fe1\u53f7", BufChangeHex.toHex(data));
                // Packets starting 70, 72 (0x46, 0x48, the header unpackRXData also checks for
                // chained frames) switch the plane protocol to 1 and are parsed there.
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
                    if (data.length > 14 && (data[1] & 0xff) == 15 && (data[14] & 0xff) == 153) {
                        // XOR of bytes 2 to 12 must equal byte 13. Sign extension does not matter
                        // since both sides are sign-extended bytes: if only byte 3 is 0x50, byte
                        // 13 must be 0x50.
                        int checksum = 0;
                        for (int index = 2; index < 13; index++) {
                            checksum ^= data[index];
                        }
                        if (checksum != data[13]) {
                            return;
                        }
                        // Battery is byte 3 divided by 10; height is the 16-bit value byteToInt
                        // builds from bytes 11 and 12, divided by 100. Message 37 updates both on
                        // the UI thread.
                        mBat = (data[3] & 0xff) / 10.0F;
                        mHeight = BufChangeHex.byteToInt(data[11], data[12]) / 100.0F;
                        mHandler.sendEmptyMessage(37);
                        BufChangeHex.getBooleanArray(data[2]);
                        // Key flags from byte 4: index 6 takes a photo, index 5 toggles video.
                        byte[] keyFlags = BufChangeHex.getBooleanArray(data[4]);
                        if (keyFlags[6] == 1) {
                            takePhoto(null);
                        }
                        if (keyFlags[5] == 1) {
                            takeVideo(null);
                        }
                    } else if (data.length > 6 && (data[1] & 0xff) == 7 && (data[6] & 0xff) == 153) {
                        mBat = (data[3] & 0xff) / 10.0F;
                        mHandler.sendEmptyMessage(37);
                        BufChangeHex.getBooleanArray(data[2]);
                        byte[] keyFlags = BufChangeHex.getBooleanArray(data[4]);
                        if (keyFlags[6] == 1) {
                            takePhoto(null);
                        }
                        if (keyFlags[5] == 1) {
                            takeVideo(null);
                        }
                    } else if (data.length > 7 && (data[1] & 0xff) == 62 && (data[7] & 0xff) == 153) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features and flags are applied before setContentView; getEditor loads the
		// preferences that initView, setTrim and initFlyMode read.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		int sdk = Build.VERSION.SDK_INT;
		getSupportActionBar().hide();
		getWindow().setAttributes(p);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// Loads flyMode, rightmode, operationgMode, isHold and the editor before any view or
		// handler uses them.
		getEditor();

		// portraitCodec 0 follows the sensor, 1 follows the sensor in portrait only, anything else
		// stays landscape.
		if (MainApplication.getApplication().portraitCodec == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else if (MainApplication.getApplication().portraitCodec == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.activity_hdmanual_ctrl);
		getWindow().setBackgroundDrawable(null);
		
		// Binding must precede initView and every use of the @Bind fields below.
		ButterKnife.bind(this);
		// Whether a device was already connected when the screen opened; it decides which buttons
		// visibleView hides.
		online = getIntent().getBooleanExtra("online", false);
		Dbug.i(tag, "ConnectionMSG:online == " + online);

		// initView sets up the players and hidden rockers that visibleView and the init calls
		// below use.
		initView();
		visibleView(true);

		setTrim();

		registerBroadcast();

		// Scanner connection used by openAlbum to index new photos.
		mMediaScannerConnection = new MediaScannerConnection(this, null);
		mMediaScannerConnection.connect();

		// -1 is what the slot holds until initDecoder passes the array to WF_VCodec.WFVC_Create.
		m_handleVideoCodec[0] = -1;

		// workHandler runs on this thread with handlerCallback; onResume later adds sendHandler on
		// the same looper.
		sendThread = new HandlerThread("workThread");
		sendThread.start();
		workHandler = new Handler(sendThread.getLooper(), handlerCallback);
		visibleTip();

		// Starts at speed level 0 with the 30 icon; channel1/channel2 keep 192/64 until speed() is
		// pressed.
		setSpeed(0);
		btn_speed.setImageResource( R.mipmap.btn_speed_30 );
		channel1 = 192;
		channel2 = 64;
		tranRudderInit();
		// VIDEO_SIZE 2048 gives 2048x1080 (and turns RenderImageThread.isRev off), 3840 gives
		// 3840x2160, 1080 gives 1920x1080, anything else 1280x720.
		if (MainApplication.VIDEO_SIZE == 2048) {
			RenderImageThread.isRev = false;
			videoWidth = 2048;
			videoHeight = 1080;
		} else if (MainApplication.VIDEO_SIZE == 3840) {
			videoWidth = 3840;
			videoHeight = 2160;
		} else if (MainApplication.VIDEO_SIZE == 1080) {
			videoWidth = 1920;
			videoHeight = 1080;
		} else {
			videoWidth = 1280;
			videoHeight = 720;
		}
		// First gray Mat at the default 1280x720 frame size; an open notification replaces it with
		// the reported size.
		mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
		// The decoder must exist before initFlyMode and onResume, which call
		// mAvcDecoder.stopDecode.
		initDecoder();
		initFlyMode();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 111 is the code requestPermissions2 uses. A cancelled request has empty arrays, so the
		// loop does nothing; read permission granted loads the OpenCV files.
		if (requestCode == 111) {
			// If request is cancelled, the result arrays are empty.
			for (int ii = 0; ii < permissions.length; ii++){
				if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
					if (permissions[ii].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
						openCVJni.initOpencvFile();
					}
				}
			}
		}
	}

	public boolean requestPermissions2() {
		// Two gates: the agreement preference, then write permission. When permission is missing
		// it is requested asynchronously and false is returned, so the caller has to be pressed
		// again after the grant.
		boolean hasAgreedWithAgreement = PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
				.getBoolean("has_agreed_with_agreement", false);

		if (!hasAgreedWithAgreement){
			ToastUtils.show(R.string.read_policy);
			return false;
		}
		if (ContextCompat.checkSelfPermission(
				getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					this,
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE
					},
					111
			);
			ToastUtils.show(R.string.request_sdcard_permission);
			return false;
		}
		return true;
	}

	public void initOpencvMode(int _opencvMode) {
		// Resets the follow reference so the next target becomes the new centre; the modes passed
		// are 1 for face and 2 otherwise.
		firstChoose = true;
		openCVJni.SetModel(_opencvMode);

	}

	private boolean rectTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				// Only master mode uses taps: the touch is divided by the view ratios to give
				// frame coordinates, e.g. x 960 with ratio 1.5 gives 640, and handed to the
				// tracker as its start point.
				if (!flyMode){

					Dbug.i("HDManualCtrlActivityTAG","rectTouch x= "+((int)(event.getX() * 1.0 / mWidthRatio)) + " ,y= " + ((int)(event.getY() * 1.0 / mHeightRatio)) + " ,mWidthRatio= " + mWidthRatio + " ,mHeightRatio= " + mHeightRatio);
					openCVJni.SetInixy((int)(event.getX() * 1.0 / mWidthRatio), (int)(event.getY() * 1.0 / mHeightRatio));
				}

				break;
			default:
				break;
		}

		return true;
	}

	private boolean rudderLTouch( View v, MotionEvent event )
	{
		switch ( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				{
					Dbug.i("HDManualCtrlActivityTAG","rudderTouch_D:L x:" + event.getX() + ",y:" + event.getY());

					// Mode 3 places the rocker under the finger when the touch keeps half a radius
					// clear of the top, bottom and left edges. With radius 100, a touch at
					// (300,400) lays it out at (200,300)-(400,500) and stores (200,300) as its
					// corner.
					if (flyMode && operationgMode==3){
						float heightMax = MainApplication.screenHeight > MainApplication.screenWidth ? MainApplication.screenWidth : MainApplication.screenHeight;
						if (event.getY() > mWheelRadius * 1 / 2 && event.getY() < heightMax - mWheelRadius*1 / 2 && event.getX() > mWheelRadius * 1 / 2) {
							setLeftWheelPosition(event.getX(), event.getY());
							xLeftEvent = event.getX()-mWheelRadius;
							yLeftEvent = event.getY()-mWheelRadius;
						}
					}
					break;
				}

			// Moves are given relative to the stored corner: with corner (200,300), a finger at
			// (350,400) becomes (150,100). A second finger going down is treated as a move.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				Dbug.i("HDManualCtrlActivityTAG","实时位置L：("+ event.getX() + "," + event.getY() );
				leftRudder_hide.onTouchHide(event.getX()-xLeftEvent, event.getY()-yLeftEvent);

				break;
			}

			// Releasing the left rocker recentres channels 1 and 2 in right-hand mode, 3 and 4
			// otherwise, and hides it.
			case MotionEvent.ACTION_UP:
			{
				if (rightmode) {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				} else {
					protocol1.setChannel3(128);
					protocol1.setChannel4(128);
				}
				leftRudder_hide.setVisibility(View.INVISIBLE);
				break;
			}
		}
		return true;
	}

	private boolean rudderRTouch( View v, MotionEvent event )
	{
		switch ( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				{
					// heightMax and widthMax are the shorter and longer screen sides, so the
					// bounds hold in either orientation; the margin here is two thirds of a
					// radius.
					float heightMax = MainApplication.screenHeight > MainApplication.screenWidth ? MainApplication.screenWidth : MainApplication.screenHeight;
					float widthMax = MainApplication.screenHeight > MainApplication.screenWidth ? MainApplication.screenHeight : MainApplication.screenWidth;
					Dbug.i("HDManualCtrlActivityTAG","rudderTouch_D:R x:" + event.getX() + ",y:" + event.getY());

					if (flyMode && operationgMode==3){

						if (event.getY() > 2 * mWheelRadius / 3 && event.getY() <  heightMax - mWheelRadius*2 / 3 && event.getX() < widthMax - mWheelRadius * 2 / 3 && event.getX()>2 * mWheelRadius / 3) {
							xRightEvent = event.getX() - mWheelRadius;
							yRightEvent = event.getY() - mWheelRadius;
							// The touch view covers the right half, so half the long side is added
							// to place the rocker in rocker_hide's coordinates: x 300 on a
							// 2000-wide screen becomes 1300.
							setRightWheelPosition((event.getX()+widthMax/2.0f),event.getY());
						}
					}

					break;
				}
			case MotionEvent.ACTION_MOVE:
			{
				Dbug.i("HDManualCtrlActivityTAG","实时位置R：("+ event.getX() + "," + event.getY());
				rightRudder_hide.onTouchHide(event.getX()-xRightEvent, event.getY()-yRightEvent);

				break;
			}
			// Releasing the right rocker recentres channels 3 and 4 in right-hand mode, 1 and 2
			// otherwise, and hides it.
			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() + "," + event.getY());
				if (rightmode) {
					protocol1.setChannel3(128);
					protocol1.setChannel4(128);
				} else {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				}
				rightRudder_hide.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
		return true;
	}

	private boolean viewTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		{
			// A new touch stops any spin animation. Two downs within 300 ms count as a double tap,
			// which resets pan, zoom and rotation and consumes the gesture.
			mHandler.removeCallbacks(xuanRunnable);
			point_num = 1;
			downX = event.getX();
			downY = event.getY();
			mLastTime = mCurTime;
			down2CenterDistance = AppUtils.spacingCenter(event);
			mCurTime = System.currentTimeMillis();
			resetRotaton = false;
			if (mCurTime - mLastTime < 300 && point_num == 1)//双击
			{
				mHandler.removeCallbacks(xuanRunnable);
				resetRS();
				return true;
			}
			Dbug.i("HDManualCtrlActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:"
					+ event.getY());
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + ","
					+ event.getY());
			// One finger in rotate mode zooms by how far the finger moved from the centre and
			// turns the view to the finger's angle; without rotate mode it pans.
			if (point_num==1){
				//判斷旋轉
				if (isRotate){
					move2CenterDistance = AppUtils.spacingCenter(event);
					// Zoom offset is (distance change from centre) / width * 6: moving 200 px
					// further out on a 1920-wide view adds 0.625.
					double offset = (move2CenterDistance - down2CenterDistance) / mWidthBase * 6.0;
					videoScale = (float) (scaleWidth + offset);
					setScaleOfIjk(videoScale);
					int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mWidthBase / 2, mHeightBase / 2);
					videoAngle = angle;
					mStreamView1.setRotation(angle);
				}else {
					// The drag distance is measured from the touch-down point and added to the pan
					// offset saved at the start of the drag.
					float lessX = downX - event.getX();
					float lessY = downY - event.getY();
					Dbug.i("lawwingLog","viewTouch-lessX: "+lessX + " y:" + lessY);
					setSelfPivot(lessX, lessY);
				}
			} else if (point_num==2)
			{
				// VR mode ignores pinches; returning false leaves the rest of the gesture
				// unhandled.
				if(isVr){
					return false;
				}
				// Pinch zoom adds spread * 3 / view width: spreading 400 px on a 1200-wide view
				// adds 1.0. Results below 1.0 are ignored, and the label is capped at 4.0x.
				if (!isRotate && !isRoker){
					scale_num.setVisibility(View.VISIBLE);
					double dis = AppUtils.spacing(event);
					double distance = dis - twoPointDistance;
					int scale =1;
					double offset = distance * 3.0 / mStreamView1.getWidth();
					float scaleWidth_tmp = (float) (scaleWidth + offset);
					// The label truncates to one decimal: 2.37 shows as 2.3x, while setScaleOfIjk
					// gets the unrounded value.
					if (scaleWidth_tmp >= 1.0f) {
						int max = 4;
						scale = (int) (scaleWidth_tmp * 10);
						if (scale > max * 10) {
							scale = max * 10;
						}
						float scale_tmp = 	(float) scale/10.f;

						scale_num.setText(scale_tmp+"x");
						setScaleOfIjk(scaleWidth_tmp);
					}
				}

			}
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			// Press duration and vertical travel decide between a fling (spin) and a plain release
			// in rotate mode.
			long last = System.currentTimeMillis() - mCurTime;
			double verticalDistance = AppUtils.getDistance(event.getY(), downY );
			if (isRotate){
				// A fling is under 200 ms and over a third of the height, e.g. more than 360 px on
				// a 1080-high surface. A downward flick on the right half, or upward on the left,
				// turns clockwise (positive View rotation).
				if (last < 200 && verticalDistance > mHeightBase/3)
				{
					if (downX > mWidthBase/2){
						if (event.getY() > downY){
							rotationSense = true;
						}else {
							rotationSense = false;
						}
					}else {
						if (event.getY() > downY){
							rotationSense = false;
						}else {
							rotationSense = true;
						}
					}
					// 500 px in 150 ms gives a speed of about 3.3, so each spin tick turns about
					// 8.7 degrees; the spin starts from the finger's current angle.
					rotationSpeed = verticalDistance / last;
					Dbug.i("rrrrr", "viewTouch: "+rotationSpeed);
					degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mWidthBase/2, mHeightBase/2);
					mHandler.removeCallbacks(xuanRunnable);
					mHandler.post(xuanRunnable);
				}else {
					// After a double tap, the release side decides the resting angle: right half 0
					// degrees, left half 180, with zoom back to 1.
					if (resetRotaton){
						if (downX >= mWidthBase/2){
							mStreamView1.setRotation(0);
							videoAngle = 0f;
						}else {
							mStreamView1.setRotation(180);
							videoAngle = 180f;
						}
						mStreamView1.setSize(1.0f, 1.0f);
						scaleWidth = 1.0f;
						videoScale = scaleWidth;

						mHandler.removeCallbacks(xuanRunnable);
					}

				}
			}
			// Every release restores zoom from scaleWidthOld and pan from the last applied offset,
			// so the next gesture continues from what is shown.
			point_num = 0;
			downX = 0;downY = 0 ;
			scaleWidth = scaleWidthOld;
			videoScale = scaleWidth;
			pivotX = pivotoldX;
			pivotY = pivotoldY;
			break;
		}
		// The second finger sets the pinch baseline; zoom restarts from the last applied value.
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			twoPointDistance = AppUtils.spacing(event);
			scaleWidth = scaleWidthOld;
			videoScale = scaleWidth;
			point_num++;
			break;
		}
		// One finger lifting ends the pinch and hides the zoom label.
		case MotionEvent.ACTION_POINTER_UP:
		{
			point_num--;
			scaleWidth = scaleWidthOld;
			videoScale = scaleWidth;
			scale_num.setVisibility(View.GONE);
			break;
		}
		default:
			break;

		}

		return true;
	}

	private void resetRS(){
		// Clears rotation, pan and zoom on the view and in every saved field, and sets
		// resetRotaton so a release in rotate mode snaps the angle.
		mStreamView1.setRotation(0);
		mStreamView1.setRS(0, 1, 0, 0);
		mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());
		pivotX = 0;
		pivotY = 0;
		pivotoldX = 0;
		pivotoldY = 0;
		resetRotaton = true;

		mStreamView1.setSize(1.0f, 1.0f);
		scaleWidth = 1.0f;
		scaleWidthOld = 1.0f;
		videoScale = scaleWidthOld;
	}
	private void setLeftWheelPosition(float x, float y)
	{
		// Lays the rocker out as a square of side 2*mWheelRadius centred on the touch and
		// invalidates the parent so it redraws there.
		int left = (int) x - mWheelRadius;
		int top = (int) y - mWheelRadius;
		int right = (int) x + mWheelRadius;
		int bottom = (int) y + mWheelRadius;
		leftRudder_hide.setVisibility(View.VISIBLE);
		Dbug.i("HDManualCtrlActivityTAG", "setLeftWheelPosition: "+leftRudder_hide.isShown());
		leftRudder_hide.layout(left,top,right,bottom);
		rocker_hide.invalidate();
	}

	// Margins are taken from the left/top position and the view's current size.
	public static void setLayout(View view, int left, int top, int right, int bottom, int model) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.setMargins(left, top, layoutParams.width + left, layoutParams.height + top);
		view.setLayoutParams(layoutParams);
	}

	private void setRightWheelPosition(float x, float y)
	{
		// Same square layout as the left rocker, for the right one.
		int left = (int) x - mWheelRadius;
		int top = (int) y - mWheelRadius;
		int right = (int) x + mWheelRadius;
		int bottom = (int) y + mWheelRadius;

		rightRudder_hide.setVisibility(View.VISIBLE);
		Dbug.i("隐藏 ", "setRightWheelPosition: "+rightRudder_hide.isShown()+" ,x = "+x+" ,y = "+y);
		rightRudder_hide.layout(left,top,right,bottom);
		rocker_hide.invalidate();
		rightRudder_hide.invalidate();
	}

	private void setScaleOfIjk(float videoScale) {

		// Zoom is clamped to 0.2-4.0 before being applied; the last branch is reached only by NaN
		// and shows 1x.
		if (videoScale >= 0.2f && videoScale <= 4.0f){
			mStreamView1.setSize(videoScale, videoScale);
		}else if (videoScale < 0.2f){
			mStreamView1.setSize(0.2f, 0.2f);
			videoScale = 0.2f;
		}else if (videoScale > 4.0f){
			mStreamView1.setSize(4.0f, 4.0f);
			videoScale = 4.0f;
		}else {
			mStreamView1.setSize(1.0f, 1.0f);
		}
		// Stores the clamped value, so later gestures and photo saving use what the screen shows.
		scaleWidthOld = videoScale;
		this.videoScale = videoScale;

	}
	private void setSelfPivot(float lessX, float lessY) {

		// The target point is the view's pivot plus the saved pan plus the drag. With pivot
		// (960,540), no saved pan and a drag of 100 px, x becomes 1060 and the pan offset 100.
		float pivotXT = pivotX + lessX;
		float pivotYT = pivotY + lessY;
		float xxxx = mStreamView1.getPivotX() + pivotXT;
		float yyyy = mStreamView1.getPivotY() + pivotYT;
		// The point is kept inside the screen: negative coordinates become 0 and values beyond the
		// screen size become that size.
		if (xxxx < 0 && yyyy < 0){
			xxxx = 0;
			yyyy = 0;
		}else if (xxxx > 0 && yyyy < 0){
			xxxx = xxxx > MainApplication.screenWidth ? MainApplication.screenWidth : xxxx;
			yyyy = 0;
		}else if (xxxx < 0 && yyyy > 0){
			xxxx = 0;
			yyyy = yyyy > MainApplication.screenHeight ? MainApplication.screenHeight : yyyy;
		}else {
			if (xxxx > MainApplication.screenWidth) {
				xxxx = MainApplication.screenWidth;
			}else {
				pivotoldX = pivotXT;
			}
			if (yyyy > MainApplication.screenHeight){
				yyyy = MainApplication.screenHeight;
			}else {
				pivotoldY = pivotYT;
			}
		}
		// The pan offset actually applied is the clamped point minus the pivot; photo saving and
		// onVideo read it.
		pivotoldX = xxxx - mStreamView1.getPivotX();
		pivotoldY = yyyy - mStreamView1.getPivotY();

		Dbug.i("lawwingLog","setSelfPivot00: "+(xxxx - mStreamView1.getPivotX())+
				"++"+(yyyy - mStreamView1.getPivotY()));
		Dbug.i("lawwingLog","setSelfPivot11: "+xxxx+
				"--"+yyyy);
		mStreamView1.setXY(xxxx, yyyy);

	}

    private void startDetectionBiZhang() {
        // Starting twice does nothing while the loop runs. The decoder's first-frame flag is reset
        // so decoding starts again from a 41377-type frame.
        if (!mBiZhang) {
            firstChoose = true;
            mBiZhang = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            // The first biZhangInit argument is 1.0 for 640-wide frames and 2.0 for larger ones;
            // the other arguments are fixed.
            if (dataWidth == 640) {
                openCVJni.biZhangInit(1.0, 1.2, 0.15, 0.6, false);
            } else {
                openCVJni.biZhangInit(2.0, 1.2, 0.15, 0.6, false);
            }
            // The loop runs on the executor until mBiZhang is cleared, then releases the native
            // detector.
            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "\u7ebf\u7a0b-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mBiZhang) {
                        // H.264 streams wait for a new decoded frame and JPEG streams for a
                        // decoded bitmap; the JPEG wait sleeps 10 ms.
                        if (!mRefreshData && !MainApplication.getApplication().getJPEG()) {
                            continue;
                        }
                        if(mBitmap==null &&  MainApplication.getApplication().getJPEG()){
                            SystemClock.sleep(10);
                            continue;
                        }
                        // Detection only runs on camera 0; on the other camera the loop checks
                        // every 3 s.
                        if(mApplication.getDeviceSettingInfo().getCameraType() != 0){
                            SystemClock.sleep(3000);
                            continue;
                        }
                        // A JPEG frame is converted into mMat, which then becomes mMatGray, and
                        // the bitmap is recycled so the next one is awaited.
                        if (MainApplication.getApplication().getJPEG()) {
                            if(mMat ==null)
                                continue;
                            Utils.bitmapToMat(mBitmap,mMat);
                            mMatGray=mMat;
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                mBitmap.recycle();
                                mBitmap = null;
                            }
                        } else {
                            // The live buffer is copied under the class lock, which h264ToYUV and
                            // the MediaCodec callback also take, so the copy never sees a
                            // half-written frame.
                            synchronized(HDManualCtrlActivity.class) {
                                System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                            }
                            MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                        }
                        // Clearing the flag makes the loop wait for the next decoded frame.
                        mRefreshData = false;
                        if (mMatGray == null)
                            continue;
                        int result = 2;
                        long starttime = System.currentTimeMillis();
                        // 2 is a neutral default, so a thrown native call counts as "neither" and
                        // resets both counters.
                        try {
                            result = openCVJni.biZhangStabMat(mMatGray.nativeObj);
                        } catch (Exception e) {
                        }
                        Dbug.i("ggppptime", "\u907f\u969c\u8017\u65f6: " + (System.currentTimeMillis() - starttime));
                        // 1: obstacle detected, 0: clear, anything else resets both counters
                        if (result == 1) {
                            biZhangTime++;
                            biZhangTimeFalse = 0;
                        } else if (result == 0) {
                            biZhangTime = 0;
                            biZhangTimeFalse++;
                        } else {
                            biZhangTime = 0;
                            biZhangTimeFalse = 0;
                            continue;
                        }

                        // The third consecutive obstacle result raises the warning: any pending
                        // clear (message 40) is cancelled, protocolHuiYuan is told, and the sound
                        // plays at most once per 1.2 s of this thread's running time.
                        if (biZhangTime > 2 && mBiZhang) {
                            mHandler.removeMessages(40);
                            mIsBiZhang = true;
                            protocolHuiYuan.setOVWarn(true);
                            // SystemClock.currentThreadTimeMillis counts only the time this thread
                            // has run, so the 1.2 s gap is measured in loop work rather than wall
                            // time.
                            long currentTime = SystemClock.currentThreadTimeMillis();
                            if (currentTime - lastTime > 1200) {
                                SoundPoolHelper.getInstance().play(3);
                                lastTime = currentTime;
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tip_bizhang.getVisibility() != View.VISIBLE) {
                                        tip_bizhang.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // Limit the throttle to its center value while an obstacle is seen
                            if ((protocol1.getChannel2() & 0xff) > 128) {
                                protocol1.setChannel2(128);
                            }

                        } else if (biZhangTimeFalse > 2) {
                            mHandler.sendEmptyMessageDelayed(40, 3000);
                        }
                    }
                    // Reached after mBiZhang is cleared; the native detector is released on the
                    // same thread that used it.
                    openCVJni.biZhangStabRelease();
                }
            });

        }
    }
    private void startDetectionFace() {
        // Geometry comes from the surface now showing, so every start of face mode adapts to the
        // current orientation.
        mWidthBase = mStreamView1.getSurfaceWidth();
        mHeightBase = mStreamView1.getSurfaceHeight();
        pScreenWidth = mWidthBase / 2;
        initHeight = mHeightBase / 2;
        // 13/18 of the view area: 1920x1080 gives 1,497,600 px².
        screenMianji = mStreamView1.getWidth() * mStreamView1.getHeight() * 13 / 18;
        // A 1920-wide view gives cBodyWidth 640 - 120 = 520 and cPalmWidth 192 (142 when
        // isGuangJiao is set, with 15 instead of 16 as divisor).
        if (MainApplication.isGuangJiao){
            cBodyWidth = (mStreamView1.getWidth()/3) - (mStreamView1.getWidth() / 15);
            cPalmWidth = (mStreamView1.getWidth() / 10)-50;
        }else {
            cBodyWidth = (mStreamView1.getWidth()/3) - (mStreamView1.getWidth() / 16);
            cPalmWidth = (mStreamView1.getWidth() / 10);
        }
        Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:"+cBodyWidth+" = "+mStreamView1.getHeight()+"  "+mStreamView1.getWidth()+" ,cPalmWidth"
                +"= "+ cPalmWidth);
        // Scale factors from frame coordinates to surface coordinates
        mWidthRatio = (float) mStreamView1.getSurfaceWidth()/ dataWidth;
        mHeightRatio = (float) mStreamView1.getSurfaceHeight()/ dataHeight;
        // A running loop is not started again; follow is switched on in both protocols and stick
        // sending starts.
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            isRokerSend = true;
            // Posts the flight loop so follow data is sent from now on.
            sendHandler.postDelayed(rcRunnable, 40);
            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "\u7ebf\u7a0b-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());

                while (mDetectionFace) {
                    // Same frame wait as the obstacle loop: new decoded frame for H.264, decoded
                    // bitmap for JPEG, and a 3 s pause on a non-zero camera.
                    if(!mRefreshData && !MainApplication.getApplication().getJPEG()){
                        continue;
                    }
                    if(mBitmap==null &&  MainApplication.getApplication().getJPEG()){
                        SystemClock.sleep(10);
                        continue;
                    }
                    if(mApplication.getDeviceSettingInfo().getCameraType() != 0){
                        SystemClock.sleep(3000);
                        continue;
                    }
                    if (MainApplication.getApplication().getJPEG()) {

                        if(mMat ==null)
                            continue;
                        Utils.bitmapToMat(mBitmap,mMat);
                        if (mBitmap != null) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        // JPEG frames come in as RGBA and are converted to the gray Mat the
                        // detector takes.
                        Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                    } else {
                        synchronized(HDManualCtrlActivity.class) {
                            System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                        }
                        MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                    }
                    mRefreshData=false;
                    if(mMatGray ==null)
                        continue;
                    long starttime = System.currentTimeMillis();
                    String result = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                    if(result==null)
                        continue;
                    // Result format: "x:y:w:h:color" entries separated by "---"; only green ones are followed
                    mRects.clear();
                    // Each entry is scaled by the view ratios: "100:50:40:60:G" with ratio 1.5
                    // becomes (150,75)-(210,165).
                    if (!result.isEmpty()) {
                        String[] resultRect = new String[100];
                        resultRect=result.split("---");
                        for (int i = 0 ;i<resultRect.length;i++) {
                            String[] rect = new String[5];
                            rect = resultRect[i].split(":");
                            Rect faceRect = new Rect();
                            faceRect.set((int) (Integer.parseInt(rect[0])*mWidthRatio),(int)  (Integer.parseInt(rect[1])  * mHeightRatio),
                                    (int) ((Integer.parseInt(rect[0])+Integer.parseInt(rect[2]))*mWidthRatio),(int) ((Integer.parseInt(rect[1])+Integer.parseInt(rect[3])) * mHeightRatio));
                            color =  rect[4];
                            // Once a "G" entry has been seen, colorG stays "G": later non-G
                            // entries are not drawn and each sends message 1 after 10 ms.
                            // chooseMode, setMode and message 24 set colorG back to "R".
                            if (color.equals("G") ){
                                colorG = "G";
                                mRects.add(faceRect);
                                sendFollowData(faceRect);
                            }else {
                                if (!colorG.equals("G")) {
                                    mRects.add(faceRect);
                                } else{
                                    workHandler.sendEmptyMessageDelayed(1, 10);
                                }
                            }
                        }

                    } else {
                        // No target: message 1 recentres the sticks after 180 ms in hold mode.
                        workHandler.sendEmptyMessageDelayed(1, 180);
                        // An empty rect keeps the view drawing
                        mRects.add(new Rect(0,0,0,0));
                    }
                    // The UI thread draws a copy: this thread clears and refills mRects meanwhile.
                    final List<Rect> rects = new ArrayList<>(mRects);
                    final String rectsColor = color;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(rects, rectsColor);
                            }
                    });
                }
                // The loop has ended: an empty rectangle clears the drawing on the UI thread.
                mRect.set(0, 0, 0, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRectView.setValue(mRect);
                    }
                });

            }
        });
    }
}
private void initDecoder(){
    // The MediaCodec decoder is sized to the frame size at onCreate (1280x720 unless changed); the
    // software codec is initialised and a handle created into m_handleVideoCodec.
    if (mAvcDecoder == null) {
        mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
    }
    WF_VCodec.WFVC_Init();
    WF_VCodec.WFVC_Create(m_handleVideoCodec);
}

private void startDecode() {
    // JPEG streams need no decoder; detection reads the decoded bitmaps instead.
    if(MainApplication.getApplication().getJPEG())
        return;
    // MediaCodec path: the frame callback is registered once, then the decoder is set up for the
    // current frame size.
    if (MainApplication.useMediacodec) {
        if(!mAvcDecoder.checkCallback()){
            mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
                        @Override
                        public void onSuccess(String debugLog) {

                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onFrame(byte[] out_yuv420) {
                            // Under the class lock the decoder's array becomes the live buffer and
                            // the new-frame flag is set; the detection loops copy from it under
                            // the same lock.
                            synchronized(HDManualCtrlActivity.class) {
                                Dbug.i("MeidaDecodec","yuvI420ToNV21");
                                HDManualCtrlActivity.this.out_yuv420 = out_yuv420;
                                mRefreshData = true;
                            }
                        }

                        @Override
                        public void onRate() {
                        }
                    }
            );
        }
        mAvcDecoder.initDecoder(dataWidth, dataHeight);
    } else {
        // Software path: one thread polls the queue every 2 ms and decodes, until decodecRunning
        // is cleared; it then clears the queue.
        if (!decodecRunning) {
            decodecRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "\u7ebf\u7a0b-Decode: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (decodecRunning) {
                        if (!mH264List.isEmpty()) {
                            byte[] h264 = mH264List.poll();
                            h264ToYUV(h264);
                        } else {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mH264List.clear();
                }
            }).start();
        }
    }
}

    private void startDetectionHand()
    {
        // The gesture library is created once and kept for later starts.
        if (mGesture == null)
        {
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }

        //for mRectView
        mWidthBase = mStreamView1.getSurfaceWidth();
        mHeightBase = mStreamView1.getSurfaceHeight();
        pScreenWidth = mWidthBase / 2;
        initHeight = mHeightBase /2;
        // Same geometry as face mode: 13/18 area limit and the palm and body target widths.
        screenMianji = mStreamView1.getWidth()* mStreamView1.getHeight()*13/18;
        if(MainApplication.isGuangJiao)
        {
            cBodyWidth = mStreamView1.getWidth() / 3 - mStreamView1.getWidth() /15;
            cPalmWidth = mStreamView1.getWidth() / 10 -50;
        }else {
            cBodyWidth = mStreamView1.getWidth() / 3 - mStreamView1.getWidth() / 16;
            cPalmWidth = mStreamView1.getWidth() / 10;
        }
        Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:" + cBodyWidth+" = " +mStreamView1.getHeight()+" cPalmWidth: "+mStreamView1.getWidth()+" = " +cPalmWidth);
        mWidthRatio = (float) mStreamView1.getSurfaceWidth() / dataWidth;
        mHeightRatio = (float) mStreamView1.getSurfaceHeight() / dataHeight;
        // Posted before the running check, so a repeat call still restarts the flight loop.
        sendHandler.postDelayed(rcRunnable, 40);

        if (! mDetectionHand)
        {
            mDetectionHand = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            new Thread(new Runnable()
            {
                // Consecutive frames per gesture; each gesture resets the other two counters, so a
                // gesture must hold steady to trigger.
                int yeahCount = 0;
                int okCount = 0;
                int palmCount = 0;
                final int YEAH_MAX = 3;

                @Override
                public void run()
                {
                    Dbug.i("ggppptime","线程-DetectionHand: "+Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionHand)
                    {
                        // Same frame wait as the other loops; on a non-zero camera it pauses 4 s.
                        if (mRefreshData || MainApplication.getApplication().getJPEG())
                        {
                            if (mBitmap == null && MainApplication.getApplication().getJPEG()){
                                SystemClock.sleep(10);
                                continue;
                            }
                            if (BaseActivity.mApplication.getDeviceSettingInfo().getCameraType()  != 0)
                            {
                                SystemClock.sleep(4000);
                                continue;
                            }
                        } else {
                            continue;
                        }

                        // Detection either uses the JPEG bitmap or copies the live YUV buffer
                        // under the class lock; a thrown detection skips the frame.
                        mGestureInfos.clear();

                        try {
                            if (MainApplication.getApplication().getJPEG() && mBitmap != null) {
                                mGesture.gestureDetect(mBitmap, mGestureInfos);
                            } else {
                                synchronized (HDManualCtrlActivity.class) {
                                    System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                }
                                mGesture.gestureDetect(temp_yuv420, 1, dataWidth, dataHeight, mGestureInfos);
                                Dbug.d("startDetectionHand", "###startDetectionHand###mGestureInfos =" + mGestureInfos.size());
                            }
                        } catch (Exception e)
                        {
                            Dbug.i("ggppptime","Exception: "+e.getMessage());
                            continue;
                        }

                        //for mRectView
                        mRect.set(0, 0, 0, 0);
                        // Only the first gesture found is used.
                        if (mGestureInfos.size() > 0)
                        {
                            GestureInfo gestureInfo = mGestureInfos.get(0);
                            //不可检测图案，所有框都是空的
                            if(!candete)
                            {
                                mRect.set(0, 0, 0, 0);
                            }
                            // Type 0 resets every counter; 2 is OK, 1 palm, 3 the photo gesture;
                            // other types reset as well.
                            switch (gestureInfo.type)
                            {
                                case 0:
                                    yeahCount = 0;
                                    palmCount = 0;
                                    okCount = 0;
                                    break;
                                case 2: // OK
                                    mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                            (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));

                                    Dbug.d("startDetectionHand", "###startDetectionHand###OK =" + palmVideo);
                                    // With palm follow on, each OK rectangle becomes follow data.
                                    // A video starts on the fifth consecutive OK frame: the
                                    // counter is tested before it is increased, so it reads 4 (>
                                    // 3) on that frame.
                                    if (followPalm )
                                    {
                                        sendFollowData(mRect);
                                    }
                                    // 拍视频
                                    if (palmVideo && okCount > 3)
                                    {
                                        if (candete)
                                        {
                                            mRect.set(0, 0, 0, 0);
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_takevideo");
                                            sendBroadcast(intent);
                                            okCount = 0;
                                        }else
                                        {
                                            mRect.set(0, 0, 0, 0);
                                        }
                                    }
                                    okCount ++;
                                    yeahCount = 0;
                                    palmCount = 0;
                                    break;
                                case 1: // PALM
                                    mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                            (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));

                                    // Palm works like OK: follow data when following, a video on
                                    // the fifth consecutive frame when gesture shooting is on.
                                    Dbug.d("startDetectionHand", "###startDetectionHand###PALM =" + palmVideo);
                                    if (followPalm)
                                    {
                                        sendFollowData(mRect);
                                    }
                                    // 拍视频
                                    if (palmVideo && palmCount > 3)
                                    {
                                        if (candete)
                                        {
                                            mRect.set(0, 0, 0, 0);
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_takevideo");
                                            sendBroadcast(intent);
                                            palmCount = 0;
                                        }else
                                        {
                                            mRect.set(0, 0, 0, 0);
                                        }
                                    }
                                    palmCount ++;
                                    yeahCount = 0;
                                    okCount = 0;
                                    break;
                                // The photo gesture only draws and triggers in fly mode with
                                // gesture shooting on; after YEAH_MAX it needs a fifth consecutive
                                // frame, like the others.
                                case 3:
                                    if (followPalm)
                                    {
                                        mRect.set(0, 0, 0, 0);
                                    }

                                    // 拍照
                                    if (flyMode && palmVideo)
                                    {
                                        mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        if (yeahCount > YEAH_MAX) {
                                            if (candete) {
                                                mRect.set(0, 0, 0, 0);
                                                Intent intent = new Intent();
                                                intent.setAction("gesture_take");
                                                sendBroadcast(intent);
                                                yeahCount = 0;
                                            } else {
                                                mRect.set(0, 0, 0, 0);
                                            }
                                        }
                                    }
                                    yeahCount ++;
                                    palmCount = 0;
                                    okCount = 0;
                                    break;
                                default:
                                    yeahCount = 0;
                                    palmCount = 0;
                                    okCount = 0;
                                    break;

                            }
                        } else {
                            // No gesture while following: recentre after 80 ms (message 1, hold
                            // mode only).
                            if (followPalm)
                            {
                                workHandler.sendEmptyMessageDelayed(1,80);
                            }
                            mRect.set(0, 0, 0, 0);
                        }


                        // Each frame posts the rectangle to the UI thread, also an empty one, so
                        // the drawing follows the detector.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRectView.setValue(mRect);
                            }
                        });


                        mRefreshData = false;
                    }

                    // Loop ended: clear the drawing.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            }).start();
        }
    }
    private void sendFollowData(Rect rect)
    {
        // workHandler is null after onDestroy; follow data needs it for the recentre messages.
        if(workHandler ==null)
        {
            return;
        }
        // A finger on the manual view has priority over follow data.
        if(manualView.isOnTouch())
        {
            return;
        }
        int rectWidth = rect.right - rect.left;
        int rectHeight = rect.bottom - rect.top;

        // A rectangle larger than screenMianji is ignored; an empty one (zero width at 0 or zero
        // height) too.
        int mianji = rectWidth * rectHeight;
        if(mianji > screenMianji)
        {
            return;
        }
        if(rect.right == 0 && rect.left == 0 || rectHeight == 0)
        {
            return;
        }
        // Follow steers on the rectangle's centre.
        int X = rect.left+rectWidth/2;
        int Y = 0;
        // The first rectangle after a mode start fixes the reference centre, and nothing is sent
        // until the target moves 80 px from it.
        if (firstChoose)
        {
            firstCenterW = X;
            firstChoose =false;
            firstFollow = true;
        }
        if (firstFollow)
        {
            if(AppUtils.getDistance(X, firstCenterW) < 80)
            {
                return;
            }else
                firstFollow = false;
        }
        float initWidth;
        // Fly and face modes use the true centre and the palm target width minus 4; body mode
        // lifts the centre 50 px (when it is at least 50) and uses the body width plus 25.
        if (flyMode ||followFaceMode)
        {
            Y = rect.top + rectHeight/2;
            initWidth = cPalmWidth -4;
        }else
        {
            if (rect.top + rectHeight/2 < 50) {
                Y = rect.top + rectHeight / 2;
            } else {
                Y = rect.top + rectHeight / 2 - 50;
            }
            initWidth = cBodyWidth+25;
        }
        // Pending single-channel recentres are cancelled so the new values are not overwritten
        // early.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        final int yuntaiRF = 128;

        // Fly mode steers yaw (channel 4) and height (channel 3) from the centre's position.
        if(flyMode)
        {
            int yunhang = 128;
            // Outside a 70 px dead zone yaw is X*256/width: on a 1920-wide view, X 500 gives 66
            // and X 1500 gives 200; within 890-1030 it stays 128.
            if( X < pScreenWidth - 70 && X> 0)
            {
                yunhang = X * 256 / mWidthBase; //0--255
                Dbug.i("gestureData左右xiangzuo","= "+X * 256/mWidthBase);
            }else if( X > pScreenWidth + 70 && X < mWidthBase)
            {
                yunhang = X * 256 / mWidthBase;  // 0--255
                Dbug.i("gestureData左右xiangyou","= "+X * 256/mWidthBase);
            }
            protocol1.setChannel4(yunhang,5);

            // All sticks recentre 120 ms later unless new data comes first (hold mode only).
            workHandler.sendEmptyMessageDelayed(1,120);

            // Below the centre band: (H - Y)*128/(H - centre - 30); on 1080 high, Y 800 gives
            // 280*128/510 = 70. Above: 256 - Y/(centre - 30)*128, so Y 200 gives 205. Within ±30
            // it stays 128.
            int xiafu = 128;
            //上下
            if(Y > (initHeight + 30) && Y < mHeightBase){
               xiafu  = (int) ((mHeightBase - Y) * 128 / (mHeightBase - initHeight-30));
                Dbug.i("gestureData上下xia",Y+" "+initHeight+"= "+ (int) ((mHeightBase - Y) * 128 / (mHeightBase - initHeight-30)));
            }else if(Y < (initHeight-30)  && Y > 0)
            {
                xiafu  = (int) (256 - (Y/(initHeight-30))*128);
                Dbug.i("gestureData上下shang",Y+" "+initHeight+"= "+ (int)(256- (Y/(initHeight-30))*128));
            }
            protocol1.setChannel3(xiafu,5);
        }else {
            //方位
            int yunhang = 128;
            // Body mode uses the same yaw rule as fly mode, then sets forward/back from the
            // rectangle width.
            if( X < pScreenWidth - 70 && X> 0)
            {
                yunhang = X * 256 / mWidthBase; //0--255
                Dbug.i("gestureData左右xiangzuo","= "+X * 256/mWidthBase);
            }else if( X > pScreenWidth + 70 && X < mWidthBase)
            {
                yunhang = X * 256 / mWidthBase;  // 0--255
                Dbug.i("gestureData左右xiangyou","= "+X * 256/mWidthBase);
            }
            protocol1.setChannel4(yunhang,5);

            //前后：大于128前进，小于128后退，128为停
            stopParam = 0;
            // A narrow target moves forward: with initWidth 545, width 300 gives (533 -
            // 300)*128/515 + 128 = 185. A wide one moves back: width 700 gives (557 - 700)*128/533
            // + 128 = 93. Width 20 or less sends 255, twice initWidth or more sends 0.
            int qianhou = 128;
            if( (rectWidth < (initWidth - 10)&& rectWidth >= 20))
            {
                stopParam = 1;
               qianhou = (int) (((initWidth - 12)-rectWidth)*128/(initWidth-30) + 128);
               Dbug.i("gestureData前后Testqian", "= " + qianhou + " ,initWidth= " + initWidth);
            }else if((rectWidth > (initWidth+12) && rectWidth < initWidth*2))
            {
                stopParam = 2;
                qianhou = (int) (((initWidth+12)-rectWidth)*128/(initWidth-12) + 128);
                Dbug.i("gestureData前后Testhou", "= " + qianhou + " ,initWidth= " + initWidth);
            }else if( rectWidth <= 20)
            {
                stopParam = 1  ;
                qianhou = 255;
                Dbug.i("gestureData前后qianjin", "= 255 ,initWidth= " + initWidth+" ,rectWidth= "+rectWidth);
            } else if(rectWidth>= initWidth*2)
            {
                stopParam = 2;
                qianhou = 0;
                Dbug.i("gestureData前后houjin", "= 0 ,initWidth= " + initWidth+" ,rectWidth= "+rectWidth);
            }

            // The result is held outside a band: 125.x becomes 125, 130-137 become 138, and
            // everything is kept within 30-236.
            if(qianhou < 126 && qianhou>= 125)
            {
                qianhou = 125;
            }else if(qianhou > 129 && qianhou<138)
            {
                qianhou = 138;
            }else if( qianhou>236){
                qianhou = 236;
            }
            else if( qianhou < 30)
            {
                qianhou = 30;
            }

            protocol1.setChannel2(qianhou,7);

            //上下：只记录，不发送
            if(Y > (initHeight + 80) && Y < mHeightBase){
                Dbug.i("gestureData上下xia",Y+" "+initHeight+"= "+ (int) ((mHeightBase - Y) * 128 / (mHeightBase - initHeight-30)));
            }else if(Y < (initHeight-80)  && Y > 0){
                Dbug.i("gestureData上下shang",Y+" "+initHeight+"= "+ (int)(256- (Y/(initHeight-30))*128));
            }
            // Body mode keeps height centred; the vertical numbers above are only logged.
            protocol1.setChannel3(yuntaiRF, 4);
            // Each channel is recentred on its own delay: channel 1 after 70 ms, 2 after 260 ms, 3
            // after 80 ms, 4 after 120 ms.
            workHandler.sendEmptyMessageDelayed(20, 70);
            workHandler.sendEmptyMessageDelayed(21, 260);
            workHandler.sendEmptyMessageDelayed(22, 80);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }
    }

    private void initView()
    {
        // Views without @Bind are looked up here; touch listeners go on the rectangle overlay
        // (taps) and the main player (pan, zoom, rotate).
        mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1);
        mStreamView = (IjkVideoView) findViewById(R.id.videoview);

        mRectView = (RectView) findViewById(R.id.rect_view);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);

        tvFPS = (TextView) findViewById(R.id.text_view);
        musicProgress = (SeekBar)findViewById(R.id.music_player_progress);
        download_progress = (MyProgressBar)findViewById(R.id.download_progress);
        // The overlay receives taps only where it is visible, that is in master and gesture modes.
        mRectView.setOnTouchListener(onRectTouch);
        mStreamView1.setOnTouchListener(viewTouch);
        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void visibleView(boolean flag) {
        // flag true shows the normal control set, with music only when the device reports music
        // support and the gimbal only while the menu is closed.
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
        // WIFI_Name 1 devices have no mode or FIX buttons.
        if (MainApplication.WIFI_Name == 1) {
            mode_layout.setVisibility(View.GONE);
            con_fix.setVisibility(View.GONE);
        }

        // Offline, the flight buttons are hidden and only the local file button stays.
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
        // Records the device's current camera type when it has changed.
        int mNewCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        boolean isNewCameraType = mCameraType != mNewCameraType;
        if (!isNewCameraType) {
            return;
        }
        mCameraType = mNewCameraType;
    }

    private void updateModeUI(int mode) {
        // Preview reopens the stream 500 ms later through message 26; browse closes it.
        if (playbackMode != mode) {
            playbackMode = mode;
        }
        switch (mode) {
            case MODE_PREVIEW:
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
            case MODE_BROWSE:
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
        // Nothing is sent while the client is connected. Otherwise the service is started with
        // command 1 and the device address.
        if (ClientManager.getClient().isConnected()) {
            return;
        }
        Dbug.i(tag, "ConnectionMSG:HDconnectDevice: ");
        Intent intent = new Intent(this.getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", 1);
        if (address != null && !TextUtils.isEmpty(address)) {
            intent.putExtra("connect_ip", address);
        }
        // From Android O a background app must use startForegroundService.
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
        // The flag keeps the receiver from being registered twice.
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
        // Playing means a stream object exists and is receiving data.
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    @Override
    protected void onResume() {//摄像头页面的显示初始化
        // Resume order: register callbacks, recompute follow geometry, create missing handlers,
        // leave gesture modes, restore the mode UI, restart the photo task, then initComm.
        super.onResume();
        mWifiHelper.registerOnWifiCallback(this);
        // Registered here and removed in onPause, so notifications only arrive while the screen is
        // in front.
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        registerBroadcast();
        Dbug.i(tag, "ConnectionMSG:HD onResume isRegistered= " + isRegistered + " ,openrts " + isPlaying());
        Configuration config = getResources().getConfiguration();

        if (mApplication.portraitCodec == 0) {
            setPortrait(config.orientation);
        }
        // Follow widths from the last known surface width; before any detection mode has started,
        // mWidthBase is 0 and so are these.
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
        // sendHandler is created on sendThread before initComm, which may post rcRunnable to it.
        if (sendHandler == null)
            sendHandler = new Handler(sendThread.getLooper(), null);
        timeR = 0;
        isSentOpenRtsCmd = true;

        // Fly mode resumes with hand detection stopped and its icons reset.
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

        // A stopped or interrupted download task is replaced.
        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        initComm();
        // Hold mode rests throttle at 128, otherwise at 0.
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
        // Radii are read after layout, when the rockers have a width.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("HDManualCtrlActivityTAG", "showFlyMode: " + rightRudder_hide.getWidth() + " " + leftRudder_hide.getWidth());
    }

    private void initComm() {
        // When connected: turn the time watermark off and set photo quality 2, then reopen the
        // preview and, when online, the GPS UDP link.
        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
            ClientManager.getClient().tryToSetPhotoQuality(2, sendResponse);
        }
        updateModeUI(MODE_PREVIEW);
        if (online)
            startGpsUdp();
    }

    private void closeFixRTS() {
        // Hides the FIX-change button through message 27 and asks the device to close the FIX
        // stream.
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
        // Shows the FIX-change button, then sends OPEN_FIX_RT_STREAM with format, size, frame rate
        // and rate.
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
                    // On send success, TCP mode (0) creates the stream on port 2229; isFix marks
                    // fix mode.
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
        // Only modes 0 (TCP) and 1 (UDP) are handled; others are logged and return.
        if (mode != 0 && mode != 1) {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
            return b_createSeocket;
        }
        // The stream object is created once and its listener registered; later calls reuse it.
        if (mRealtimeStream == null) {
            mRealtimeStream = new RealtimeStream(mode);
            mRealtimeStream.registerStreamListener(realtimePlayerListener);
        }
        String address = ClientManager.getClient().getAddress();
        Dbug.i(tag, "ConnectionMSG:Net mode=" + mode + ", is receiving " + mRealtimeStream.isReceiving() + " - " + address);
        // An empty device address falls back to 192.168.80.1.
        if (address == null || address.isEmpty()) {
            address = "192.168.80.1";
        }
        // TCP connects to the device on the given port; UDP listens on it. A stream already
        // receiving is left alone.
        if (!mRealtimeStream.isReceiving()) {
            if (mode == 0) {
                mRealtimeStream.create(port, address);
            } else {
                mRealtimeStream.create(port);
            }
        } else {
            Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
        }
        // 5 s socket timeout, device timestamps, and the local video/audio ports are applied every
        // call.
        mRealtimeStream.setSoTimeout(5000);
        mRealtimeStream.useDeviceTimestamp(true);
        mRealtimeStream.configure(vPort, aPort);
        return b_createSeocket;
    }

    private void openRTS(int point) {
        // Nothing is opened while a stream is playing: closeRTS must come first.
        mApplication.getConncetion();
        if (isPlaying()) {
            Dbug.e("HDManualCtrlActivityTAG", "rts is playing, please stop it first.");
            return;
        }
        int mode = mApplication.getDeviceDesc().getNetMode();
        Dbug.w(tag, "ConnectionMSG:openrts-type=" + point + "， mode=" + mode);
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.i("HDManualCtrlActivityTAG", "open rts..........." + cameraType);
        // Resolution level 2, 1 and other give STREAM_SIZE 1920, 1280 and 640; several features
        // refuse to start at 1920.
        int resolutionLevel = AppUtils.getStreamResolutionLevel();

        if (resolutionLevel == 2) {
            MainApplication.STREAM_SIZE = 1920;
        } else if (resolutionLevel == 1) {
            MainApplication.STREAM_SIZE = 1280;
        } else {
            MainApplication.STREAM_SIZE = 640;
        }

        int[] configurationOfResolution = AppUtils.getRtsResolution(resolutionLevel);

        // Photos from the other camera are saved at 1280x720.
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
        // Fix mode opens through openFixRTS; the normal path marks VGA for the non-main camera and
        // requests the stream.
        if (chooseFix) {
            Dbug.i(tag, "ConnectionMSG:ConnectionMSG:openRTS-isFix:: ");
            openFixRTS(format, configurationOfResolution[0], configurationOfResolution[1], getVideoRate(0), getSampleRate(0));

        } else {
            if (cameraType == 0) isVga = false;
            else isVga = true;
            Dbug.i(tag, "ConnectionMSG:ConnectionMSG:openRTS-isVga= " + isVga);

            // TCP mode connects before the request; UDP waits for the open notification to create
            // the stream.
            if (mode == 0) {
                createStream(mode, 2229);
            }
            // A sent request only clears isFix; the stream setup itself happens when
            // OPEN_RT_STREAM arrives.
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
        // A neutral frame first, then the flight loop 200 ms later.
        if (clientGPS != null)
            clientGPS.setRockerData(protocol1.packageOf0());

        sendHandler.postDelayed(rcRunnable, 200); // 延时控制摇杆数据

    }

    private void closeRTS(int closeStyle) {
        Dbug.i(tag, "ConnectionMSG:closeRTS-- " + closeStyle);
        // Closing stops software decoding and obstacle mode and clears the obstacle state in
        // protocolHuiYuan.
        decodecRunning = false;

        mBiZhang = false;
        mIsBiZhang = false;
        con_bizhang.setImageResource(R.mipmap.bizhang);
        mFuncNUm = -1; //  停止手掌飞行模式
        tip_bizhang.setVisibility(View.GONE);
        protocolHuiYuan.setOV(false);
        // Only fly mode without palm follow skips returnCtrl; everything else leaves master, palm
        // and music modes.
        if (!followPalm && flyMode) {//如果当前是手掌飞行模式，且手掌自拍没开
        } else {//否则进行一些初始化操作
            returnCtrl();
        }

        this.i = 0;
        rtsSuccess = false;
        // The players are stopped before the device is told to close the stream.
        deinitPlayer1();
        deinitPlayer();
        // The close command is sent only while receiving or switching camera; fix mode closes
        // through closeFixRTS.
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
        // Local recording, the capture helper and the stream receiver are torn down on every
        // close.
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
        // Frames are passed to the zoom thread only when it runs and the frame has data.
        if ((data != null) && (data.getData() != null)) {
            if (mZoomImageThread != null) {
                mZoomImageThread.addData(data);
            }
        }
    }

    private void startZoomImgThread(int mWidth, int mHeight) {
        // Stops any existing thread first, so only one runs.
        stopZoomImgThread();
        if (mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(mWidth, mHeight, mIActionListener);
            mZoomImageThread.start();
        }
    }

    private void stopZoomImgThread() {
        if (mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }


    public void saveVideo() {
        // Starts the writer thread only when none runs.
        if (!Recording) {
            new Thread(runnable_save_video).start();
        }
    }

    public void saveSVideo() {
        if (!Recording1) {
            new Thread(runnable_scale_video).start();
        }
    }

    private void initVideoC() {
        // The capture helper is created on demand at screen size, and its listener is set on every
        // call.
        if (mVideoCapture == null) {
            mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth, MainApplication.screenHeight);
        }
        if (mVideoCapture != null) {
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
                @Override
                public void onSuccess(byte[] bytes, boolean isSingle) {
                    // Single shots become a 1/8-size RGB_565 thumbnail for message 38; panorama
                    // shots go to saveMergePicture.
                    if (isSingle) {
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        bmp = img;
                        mHandler.sendEmptyMessage(38);
                    } else {
                        Dbug.i("ggppptime", "onSuccess-MergePicture: " + panoN);
                        Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (img != null) {
                            saveMergePicture(img);
                        }
                    }
                }

                // Failure disarms the capture and tells the user.
                @Override
                public void onFailed() {
                    isCapturePrepared = false;
                    ToastUtils.show(R.string.take_photo_failed);
                }

                // Completion disarms the capture and remembers the saved file as the local copy.
                @Override
                public void onCompleted(String path) {
                    Dbug.i("dgpdgp", "onCompleted: " + path);
                    isCapturePrepared = false;
                    savePathOfmpeg = path;
                }
            });
        }
    }

    /**
     * 视频拍照：启用单拍模式抓拍
     */
    private void takePicture(byte[] rgb) {
        // Capacity of a 1280x720 4:2:0 frame, 1,382,400 bytes, given to the decoder as the size
        // in.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        // The picture gets a buffer of its own: the stream thread goes on writing the live NV21
        // frame into the field out_yuv420 under the class lock.
        byte[] out_yuv420 = new byte[1280 * 720 * 3 / 2];
        synchronized (this) {
            WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], rgb, rgb.length, out_yuv420, this.out_yuv420Size, null, null, null,
                    null, this.out_width, this.out_heigh);
        }
        // The decoded frame is turned into NV21 in place, then saved.
        if (out_yuv420 != null && out_yuv420.length > 0) {
            yuv420_nv21(out_yuv420);
            savePicture(out_yuv420);
        }
    }

    private void savePicture(final byte[] yuv420) {
        // NV21 is compressed to JPEG at quality 99 at the stream size, decoded to a bitmap, then
        // cut with the current pan, rotation and zoom.
        aData = yuv420;
        YuvImage image = new YuvImage(aData, ImageFormat.NV21, dataWidth, dataHeight, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, stream);
        byte[] bytes_jpeg = stream.toByteArray();
        Bitmap oldBitmap = BitmapFactory.decodeByteArray(bytes_jpeg, 0, bytes_jpeg.length);
        String imgName = AppUtils.getLocalPhotoName();
        savePathOfmpeg = AppUtils.getCameraPath() + File.separator + imgName;
        Bitmap newBitmap;
        // The main camera uses the photo size, the other 1280x720.
        if (isFrontCamera) {
            newBitmap = BitmapUtil.adjustBitmapSizeByC(oldBitmap, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle,
                    videoScale, null, false);
        } else {
            newBitmap = BitmapUtil.adjustBitmapSizeByC(oldBitmap, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle,
                    videoScale, null, false);
        }
        // The thumbnail is a 256x144 RGB_565 copy of the adjusted picture.
        boolean mTakePicState = AppUtils.bitmapToFile(getApplicationContext(), newBitmap, savePathOfmpeg, imgName, 99);

        bmp = BitmapUtil.getBitmapSizeByC(newBitmap.copy(Bitmap.Config.RGB_565, true), 256, 144);
        mHandler.sendEmptyMessage(38);
        // The gallery is notified only for VGA streams or 720-high pictures.
        if (isVga || MainApplication.PICTURE_HEIGHT == 720)
            FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(savePathOfmpeg), "image/jpeg");
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmaps are recycled only when the file was written.
        if (mTakePicState) {
            newBitmap.recycle();
            if (!oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
    }

    private void savePictureJPEG(byte[] yuv) {
        boolean mTakePicState;
        // The frame is already JPEG: decode, make the thumbnail, cut and save at quality 89.
        String imgName = AppUtils.getLocalPhotoName();
        savePathOfmpeg = AppUtils.getCameraPath() + File.separator + imgName;
        Bitmap oldBitmap = BitmapFactory.decodeByteArray(yuv, 0, yuv.length);
        // A frame that does not decode gives no picture.
        if (oldBitmap == null)
            return;
        // The thumbnail is made before the full picture is adjusted; both bitmaps are recycled at
        // the end.
        bmp = BitmapUtil.getBitmapSizeByC(oldBitmap.copy(Bitmap.Config.RGB_565, true), 256, 144);
        Bitmap newBitmap = BitmapUtil.adjustBitmapSizeByC(oldBitmap, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
        mTakePicState = AppUtils.bitmapToFile(HDManualCtrlActivity.this.getApplicationContext(), newBitmap, savePathOfmpeg,
                imgName, 89);
        mHandler.sendEmptyMessage(38);
        FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(savePathOfmpeg), "image/jpeg");
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }
        System.gc();
    }

    /**
     * 视频拍照：全景拍照，收满12张后在后台线程合成
     */
    private void saveMergePicture(Bitmap bitmap) {
        // The stitcher is created on the first panorama picture.
        if (opencvStitcher == null) {
            opencvStitcher = new OpencvStitcher();
        }
        // Each picture advances the progress bar one tick: downTIme = panoN, then the runnable is
        // posted once.
        downTIme = panoN;
        panoN++;
        Dbug.i("ggppptime", "全景图片数量" + panoN);
        mHandler.post(downloadRunnable);
        // The twelfth picture completes the set: capture stops, the waiting text shows (18), the
        // sticks recentre (1), and stitching runs on a new thread.
        if (panoN >= 12) {
            opencvStitcher.setImage(bitmap, 1.0F, true);
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(18);
            workHandler.sendEmptyMessage(1);
            mVideoCapture.setPano(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-"
                            + Thread.currentThread().getId());
                    String imgName = AppUtils.getQJPhotoName();
                    String path = AppUtils.getCameraPath() + File.separator + imgName;
                    Dbug.i("ggppptime", "MergePicture-pro: ");
                    Bitmap mergedBitmap = opencvStitcher.finishStitcher(mApplication.getApplicationContext(),
                            path, imgName, 0, 1, 10);
                    if (mergedBitmap != null) {
                        AppUtils.bitmapToFile(mApplication.getApplicationContext(), mergedBitmap, path, imgName, 100);
                        FileUtil.notifyUpdate(mApplication.getApplicationContext(), new File(path), "image/jpeg");
                        Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                    } else {
                        Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                                mHandler.removeCallbacks(downloadRunnable);
                                download_progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    // The native stitcher is released and the panorama state reset whatever the
                    // result; message 17 hides the waiting text.
                    OpencvStitcher.stitchImageRelease();
                    isPanorama = false;
                    panoN = 0;
                    mHandler.sendEmptyMessage(17);
                }
            }).start();
        } else {
            opencvStitcher.setImage(bitmap, 1.0F, true);
        }
    }

    private void h264ToYUV(byte[] realData) {
        if (realData == null)
            return;
        // After a reset, frames are dropped until a 0xA1A1-type frame arrives.
        if (bFirstFrame_video) {
            int checkStation = AppUtils.checkFrameType(realData);
            if (checkStation != 0xA1A1) {// 将第一帧非I帧丢弃
                return;
            }
        }
        bFirstFrame_video = false;
        // Capacity for a 1280x720 4:2:0 frame.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;

        byte[] out_yuv420_temp = new byte[1280 * 720 * 3 / 2];
        long time = System.currentTimeMillis();
        WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], realData, realData.length, out_yuv420_temp, this.out_yuv420Size, null, null, null,
                null, this.out_width, this.out_heigh);
        // I420 is converted to NV21 into the shared buffer under the class lock, at the width and
        // height the decoder reported.
        synchronized (HDManualCtrlActivity.class) {
            YuvUtil.yuvI420ToNV21(out_yuv420_temp, out_yuv420, out_width[0], out_heigh[0]);
            mRefreshData = true;
        }
        Dbug.i("yuv耗时测试", "h264ToYUV11: " + (System.currentTimeMillis() - time));

    }

    private void yuv420_nv21(byte[] input) {
        // U starts at w_h and V a quarter further on. The loop writes V,U pairs from w_h: byte w_h
        // gets V[0], w_h+1 gets U[0], and so on for 230,400 pairs.
        System.arraycopy(input, w_h, pU, 0, w_h / 4);
        System.arraycopy(input, w_h + w_h / 4, pV, 0, w_h / 4);
        for (i = 0; i < w_h / 4; i++) {
            input[w_h + i * 2] = pV[i];
            input[w_h + i * 2 + 1] = pU[i];
        }
    }

    private int getSampleRate(int cameraPosition) {
        // 8000 when no settings exist; camera 1 uses the rear rate, anything else the front rate.
        int sampleRate = 8000;
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (cameraPosition == 1) {
                sampleRate = info.getRearSampleRate();
            } else {
                sampleRate = info.getFrontSampleRate();
            }
        }
        return sampleRate;
    }

    private int getVideoRate(int cameraPosition) {
        // 30 fps when no settings exist; camera 1 uses the rear rate, anything else the front
        // rate.
        int videoRate = 30;
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (cameraPosition == 1) {
                videoRate = info.getRearRate();
            } else {
                videoRate = info.getFrontRate();
            }
        }
        return videoRate;
    }

    /**
     * 停止本地录制
     */
    public void stopLocalRecording() {
        // The flag is cleared first, so onVideo and the writer threads stop feeding before the
        // recorder closes.
        isRecordPrepared = false;
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        hideVideoUI();
    }

    private void stopLocalRecording_() {
        VideoRecord record = mRecordVideo;
        // Ends the encoder-based recording: GL recordings end the view's capture and show the
        // waiting text, JPEG ones let the converter stop the encoder.
        if (((isMVMode && MainApplication.hasReadPixel) || (MainApplication.getApplication().getJPEG() || videoWidth != dataWidth && MainApplication.hasReadPixel)) && isRecordPrepared) {
            isRecording = false;
            if (isMVMode || !MainApplication.getApplication().getJPEG()) {
                mStreamView1.endRecord();
                waitting.setVisibility(View.VISIBLE);
            } else {
                canStopAvcCodec = true;
            }
        }
        hideVideoUI();
        isRecordPrepared = false;
    }

    /**
     * 开启OPENGL拍摄模式的录像
     */
    private void startLocalRecordingGL() {
        // A recording already running is left alone.
        if (isRecordPrepared)
            return;
        // 1920, 2048, 1280 and 640 set the recording size; any other VIDEO_SIZE keeps the current
        // one.
        if (MainApplication.VIDEO_SIZE == 1920) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 2048) {
            videoWidth = 2048;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 1280) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if (MainApplication.VIDEO_SIZE == 640) {
            videoWidth = 640;
            videoHeight = 480;
        }
        // The GL encoder is created once and its callbacks attached before either path uses it.
        initRecordFBO();
        Dbug.i("HDManualCtrlActivityTAG", "VIDEO_SIZE= " + MainApplication.VIDEO_SIZE + " - " + dataWidth + " - " + mApplication.getJPEG());
        // Source data is recorded when the stream width equals VIDEO_SIZE and no filter is on, or
        // when pixel reading is unavailable: 1280 stream, VIDEO_SIZE 1280, no filter takes this
        // path.
        if ((MainApplication.VIDEO_SIZE == dataWidth && !isFilter) || (!MainApplication.hasReadPixel)) {
            recordSrcData = true;//不使用滤镜的时候可以去直接录制源数据
            if (!mApplication.getJPEG()) {
                startRecordJL();
            } else {
                isRecordPrepared = true;//回调图片
                videoFPS = 0;
                showVideoUI();
            }
        } else {
            // Otherwise the rendered view is recorded: onBuffer receives each GL frame.
            initVideoViewRecord();
            recordSrcData = false;
            isRecordPrepared = true;
            videoFPS = 0;
            mStreamView1.startRecordState(isRecordPrepared);
            showVideoUI();
        }
    }

    /**
     * 开启OPENGL拍摄模式的录像
     */
    private void startLocalRecording() {

        // A pending recorder close (message 25) is cancelled so it cannot close the new recorder.
        workHandler.removeMessages(25);

        isRecordPrepared = true;
        frameTotalSave = 0;
        Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
        // Sizes the device cannot encode without pixel reading only produce a warning here;
        // startRecordJL lowers them.
        if (videoWidth == 1920 && !MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel) {
            ToastUtils.show(mApplication.getString(R.string.recordtip1));
        } else if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
            ToastUtils.show(mApplication.getString(R.string.recordtip1));
        }

        // Encoder path when MV mode with pixel reading, a JPEG stream, or a size change with pixel
        // reading; otherwise VideoRecord.
        if ((isMVMode && MainApplication.hasReadPixel) || (MainApplication.getApplication().getJPEG() || videoWidth != dataWidth && MainApplication.hasReadPixel)) {
            initRecord();
            isRecording = true;
            recordSrcData = false;
            if (isMVMode || !MainApplication.getApplication().getJPEG()) {
                // GL frames arrive as Mats and go to the encoder queue; errors stop the recording
                // through takeVideo.
                mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                    @Override
                    public void onError(String msg) {
                        if (msg.contains("failed")) {
                            ToastUtils.show(mApplication.getString(R.string.recordtip));
                            waitting.setVisibility(View.GONE);
                        }
                        if (isRecordPrepared) {
                            takeVideo(null);
                            isRecording = false;
                        }
                        if (workHandler != null) {
                            workHandler.sendEmptyMessage(25);
                        }
                    }

                    @Override
                    public void onBuffer(IntBuffer pixel) {
                    }
                }, false);
                mStreamView1.startRecord(new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat data) {
                        if (avcCodec.MATQueue != null) {
                            if (data != null) {
                                avcCodec.MATQueue.add(data);
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        Dbug.i("AvcEncoder", "onError: ");
                        avcCodec.StopThread();
                        canStopAvcCodec = true;
                    }
                });
                // If the encoder thread cannot start, recording is undone and the recorder closed
                // through message 25.
                if (!avcCodec.StartThread()) {
                    isRecordPrepared = false;
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    mStreamView1.endRecord();
                    isRecording = false;
                    if (workHandler != null) {
                        workHandler.sendEmptyMessage(25);
                    }
                    return;
                }
            } else {
                // JPEG path: the converter thread feeds the encoder; if the encoder fails at 1280
                // wide, recording falls back to VideoRecord.
                recordSrcData = true;//直接录制源数据

                isRecordPrepared = true;//回调图片
                saveSVideo();

                if (!avcCodec.StartThread()) {
                    Recording1 = false;
                    isRecordPrepared = false;
                    if (videoWidth == 1280) {
                        startRecordJL();
                    }
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    isRecording = false;
                    return;
                }
            }

            showVideoUI();

        } else {
            startRecordJL();
        }

    }



    private void startRecordJL() {
        // The recorder is reused when present; recordSrcData marks source-data recording.
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
        }
        recordSrcData = true;
        mRecordVideo.setAddMusic(selectedMusic);

        // Without pixel reading, 2048 records at 1920x1080, and 1920 records at 1280x720 unless
        // 1080p is supported.
        if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
            mRecordVideo.setResolution(1920,1080);
        }else if(videoWidth == 1920){
            if(!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel){
                mRecordVideo.setResolution(1280,720);
            }else {
                mRecordVideo.setResolution(videoWidth, videoHeight);
            }
        }else {
            mRecordVideo.setResolution(videoWidth, videoHeight);
        }
        // Preparation is asynchronous: the flag and UI are set only in onPrepared.
        mRecordVideo.prepare(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                isRecordPrepared = true;
                showVideoUI();
            }

            @Override
            public void onStop(String videoPath) {
                isRecordPrepared = false;
                stopLocalRecording();
                FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(videoPath), "video/mp4");
                oldVideoUrl = videoPath;
                if (selectedMusic && song != null && song.getPath() != null) {
                    mHandler.removeMessages(28);
                    mHandler.sendEmptyMessageDelayed(28, 1000);
                } else {
                    pushData(true, videoPath);
                }

            }

            // Errors are shown with a permission hint when storage permission is missing, and
            // recording is cleaned up.
            @Override
            public void onError(String s) {
                if (!TextUtils.isEmpty(s)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Record error:" + s);
                } else {
                    s = "";
                }
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    s += "--" + getString(R.string.request_sdcard_permission);
                }
                ToastUtils.show(s);
                mRecordVideo = null;
                hideVideoUI();
                stopLocalRecording();
            }
        });
    }

    private void initRecord() {
        // frameRateTime = 1000/rate, e.g. 40 ms at 25 fps; the encoder gets the same rate and
        // 8,500,000 as bit rate.
        int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
        frameRateTime = 1000/rate;
        Dbug.e(tag,"ConnectionMSG:Record -rate : "+rate );
        avcCodec = new AvcEncoder(videoWidth, videoHeight, rate, 8500000);
        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            // Encoded frames are queued for the writer only while a recorder exists.
            @Override
            public void onFrame(byte[] mbyte) {
                if(mRecordVideo!=null) {
                    mBufList.add(mbyte);
                }
            }

            @Override
            public void onRate() {
                // Each onRate compares expected frames with everything queued, saved and cached:
                // at 10 s and 40 ms, 250 are due; if 245 are accounted for, the encoder doubles a
                // frame.
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }

                Dbug.i("testtime"," mStreamView1.getCacheSize() = "+mStreamView1.getCacheSize());
                // When the queued and saved frames fall behind the expected total, duplicate a frame
                if (frameTotalEnd  >= (avcCodec.MATQueue.size()+avcCodec.BYTEQueue.size()+avcCodec.cByteQueue.size()+mBufList.size()+frameTotalSave+mStreamView1.getCacheSize())) {
                    Dbug.i("testtime"," 保存帧 "+(avcCodec.MATQueue.size()+avcCodec.BYTEQueue.size()+avcCodec.cByteQueue.size()+mBufList.size()+frameTotalSave));
                    Dbug.i("testtime"," 补帧 frameTotalEnd = "+frameTotalEnd+" ,frameTotalSave = "+frameTotalSave);
                    avcCodec.setDoubles();
                    frameTotalSave = frameTotalSave+1;
                }else {
                    frameTotalSave = frameTotalSave+1;
                    Dbug.i("testtime"," ,frameTotalSave = "+frameTotalSave);
                }
            }


            // Success shows "saved" when no song is chosen, closes the recorder, hides the waiting
            // text and registers or merges the file.
            @Override
            public void onSuccess(String videoPath) {
                oldVideoUrl = videoPath;
                if (!selectedMusic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.savesuccess);
                        }
                    });
                }
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
                mHandler.sendEmptyMessage(17);
                canRecord = true;
                if (selectedMusic && song != null && song.getPath() != null) {
                    mHandler.removeMessages(28);
                    mHandler.sendEmptyMessageDelayed(28, 1000);
                } else {
                    pushData(true, videoPath);
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.error);
            }
        });
    }


    private void showVideoUI() {
        // The expected frame count restarts for the new recording.
        frameTotalEnd = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        // Without music the clock counts up; with music, the progress bar and Countdown run for
        // MAX_VID_DURATION and the song plays.
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            musicProgress.setMax(song.getDuration() / 1000);
            String total = Common.intToTime2(MAX_VID_DURATION / 1000);
            total_time.setText("" + total);
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(HDManualCtrlActivity.this, song.path);
        }
    }

    private void hideVideoUI() {
        // The clock resets to 0 and the music timer or clock is stopped to match.
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(HDManualCtrlActivity.this);
        }
    }

    private void showDownload(int totalTime) {
        // The bar shows totalTime ticks at 700 ms; 10 ticks take about 7 s unless a download
        // speeds it up.
        totalTimeD = totalTime;
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        downloadSpeed = 700;
        mHandler.postDelayed(downloadRunnable, downloadSpeed);
    }


    private void initPlayer(String url) {
        // The VR player is shown only in VR mode; the libraries load once per open.
        if (mStreamView == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        Uri uri = Uri.parse(url);
        if (isVr) {
            mStreamView.setVisibility(View.VISIBLE);
        }else{
            mStreamView.setVisibility(View.GONE);
        }
        Dbug.i(tag,"ConnectionMSG:mStreamView2: ");
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        mStreamView.setRealtime(true);
        mStreamView.setVideoURI(uri);
        mStreamView.start();
    }


    private void initPlayer1(String url) {
        if (mStreamView1 == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        // The main player gets the frame size for its GL surface and, for camera 1, the device's
        // rear rotation.
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        Uri uri = Uri.parse(url);
        mStreamView1.setVisibility(View.VISIBLE);
        Dbug.i("ConnectionMSG","mStreamView1: "+mApplication.getDeviceDesc().getRear_rotation());
        mStreamView1.setGLSize(dataWidth,dataHeight);
        mStreamView1.setRealtime(true);
        mStreamView1.setVideoURI(uri);
        if(mApplication.getDeviceSettingInfo().getCameraType()== 1) {
            mStreamView1.setRotationMode(mApplication.getDeviceDesc().getRear_rotation());
        }
        mStreamView1.start();
        mStreamView1.invalidate();
        // MV mode reapplies the selected filter to the new stream.
        if(isMVMode){
            mStreamView1.setFilter(filterNumber);
        }
    }

    private void loadIJK(){
        if(mStreamView1 != null || mStreamView != null){
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;

        }
    }

    private int getRtsFormat() {
        // Format defaults to 1 when no device description exists.
        int ret = 1;

        DeviceDesc desc = MainApplication.getApplication().getDeviceDesc();
        if (desc != null) {
            ret = desc.getVideoType();
        }
        return ret;
    }

    private void releasePlayer() {
        // Both players are released and stopped.
        if (mStreamView1 != null) {
            mStreamView1.release(true);
            mStreamView1.stopPlayback();
        }

        if (mStreamView != null) {
            mStreamView.release(true);
            mStreamView.stopPlayback();
        }
    }

    private void deinitPlayer() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        // A player with background play enabled only enters background; otherwise it is stopped
        // and released. Profiling ends so the next open begins it again.
        if (null != mStreamView) {
            if (!mStreamView.isBackgroundPlayEnabled()) {
                mStreamView.stopPlayback();
                mStreamView.release(true);
                mStreamView.stopBackgroundPlay();
            } else {
                mStreamView.enterBackground();
            }
        }
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void deinitPlayer1() {
        // Same as deinitPlayer for the main player, leaving profiling alone.
        Dbug.w("HDManualCtrlActivityTAG", "ConnectionMSG:deinit player");
        if (null != mStreamView1) {
            if (!mStreamView1.isBackgroundPlayEnabled()) {
                mStreamView1.stopPlayback();
                mStreamView1.release(true);
                mStreamView1.stopBackgroundPlay();
            } else {
                mStreamView1.enterBackground();
            }
        }
    }

    private void requestFileMsgText() {
        // Asks the device for the file list of the current camera.
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }

    public void viewInit() {
        // Connects both players to the controller; landscape uses aspect ratio 3, portrait 0.
        mStreamView1.setMediaController(iMediaController);
        if(online && !flyMode){
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);
        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);
        if (isPortrait) {
            mStreamView1.setAspectRatio(0);
        } else {
            mStreamView1.setAspectRatio(3);
        }
    }

    public void manualViewInit() {

        // Makes the manual view the active control and centres its right rocker.
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.INVISIBLE);
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onReset(Message msg) {
                // onReset recentres all channels, only in hold mode.
                if (isHold) {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                }
            }

            @Override
            public void onCallback(Message msg) {
                // Channel values arrive under names that differ from the channels they drive:
                // "Channel4" sets channel 3 and "Channel3" channel 4. Channel 2 above 128 is
                // refused during an obstacle warning.
                if (msg.what == 131078) {
                    Bundle bundle = msg.getData();
                    if(manualView.getVisibility() == View.VISIBLE) {
                        protocol1.setChannel1(bundle.getInt("Channel1"));
                        int nYawVal= bundle.getInt("Channel2");
                        if (!mIsBiZhang||nYawVal<=128) {//比障状态下 大于128不设置
                            protocol1.setChannel2(bundle.getInt("Channel2"));
                        }
                        protocol1.setChannel3(bundle.getInt("Channel4"));
                        protocol1.setChannel4(bundle.getInt("Channel3"));
                    }
                }
            }
        });
    }


    public void hideRockerInit() {
        // Mode 3 wiring: the two half-screen touch views and the rockers' value listeners.
        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);
        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int index, Point rockerPosition) {
                // Values are taken only while the rocker is shown. Right-hand mode maps this
                // rocker to channels 1 and 2, otherwise to 3 (clamped 0-255) and 4.
                if(leftRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    } else {
                        if(rockerPosition.y > 255) {
                            protocol1.setChannel3(255);
                        }else if(rockerPosition.y < 0) {
                            protocol1.setChannel3(0);
                        }else {
                            protocol1.setChannel3(rockerPosition.y);
                        }
                        protocol1.setChannel4(rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean touch) {

            }
        });
        rightRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int index, Point rockerPosition) {
                Dbug.i("HDManualCtrlActivityTAG","thread29:"+Thread.currentThread().getName() + " " + Thread.currentThread().getId()
                        +",main:"+getMainLooper().getThread().getName() + " "
                        + getMainLooper().getThread().getId());
                if(rightRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        if(rockerPosition.y > 255) {
                            protocol1.setChannel3(255);
                        }else if(rockerPosition.y < 0) {
                            protocol1.setChannel3(0);
                        }else {
                            protocol1.setChannel3((byte) rockerPosition.y);
                        }
                        protocol1.setChannel4(rockerPosition.x);
                    } else {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean touch) {

            }
        });
    }

    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int index, Point rockerPosition) {
                // The top rocker steers only yaw, channel 4.
                if(topRudder.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel4(rockerPosition.x);
                    Dbug.i("HDManualCtrlActivityTAG", "rockerPosition.x=" + rockerPosition.x);
                }
            }

            @Override
            public void onTouch(boolean b) {

            }
        });
    }


	private void tranRudderInit() {
		tranRudder.setRudderListener(new RudderListener() {
			@Override
			public void onTouch(boolean touching) {
			}

			@Override
			public void onSteeringWheelChanged(int value, Point point) {
				// Each callback moves the pan by (x - 128)/4 and -(y - 128)/4 in integer steps: x
				// 200 adds 18, y 60 adds 17.
				if(tranRudder.getVisibility() == View.VISIBLE) {
					Dbug.i("ttta", "onSteeringWheelChanged:x- " + point.x + "-y-" + point.y);
					float x = rudderLessX + ((point.x - 128) / 4);
					float y = rudderLessY - ((point.y - 128) / 4);
					Dbug.i("lawwingLog", "viewTouch-lessX: " + x + " y:" + y);
					// The accumulated pan is kept inside the screen and then applied through
					// setSelfPivot.
					if (x > MainApplication.screenWidth) {
						rudderLessX = MainApplication.screenWidth;
					} else if (x < 0) {
						rudderLessX = 0;
					} else {
						rudderLessX = x;
					}
					if (y > MainApplication.screenHeight) {
						rudderLessY = MainApplication.screenHeight;
					} else if (y < 0) {
						rudderLessY = 0;
					} else {
						rudderLessY = y;
					}
					setSelfPivot(rudderLessX, rudderLessY);
				}
			}
		});

	}

	public void motionViewInit() {
		// Tilt input starts with the sensor.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		motionView.startSensor();
		motionView.setMsgCallback(new MsgCallback() {
			@Override
			public void onCallback(Message msg) {
				// 手动控制界面不可见时，摇杆回中
				if (manualView.getVisibility() != View.VISIBLE) {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
					return;
				}
				Dbug.i("HDManualCtrlActivityTAG", "motionPress = MsgCallback");
				if (msg.what == 131077) {
					Bundle data = msg.getData();
					// Values are masked to 0-255; with display rotation 1, y is inverted, so 60
					// becomes 195.
					int x = data.getInt("Channel1") & 0xff;
					int y = data.getInt("Channel2") & 0xff;
					int degree = data.getInt("degreeCurrent");
					data.getBoolean("step");
					// 屏幕旋转为 1 时反转 y 轴
					if (screenRotation == 1) {
						y = 255 - y;
					}
					Dbug.i("HDManualCtrlActivityTAG", "motionPress y= " + y + " ,x= " + x);
					Dbug.i("HDManualCtrlActivityTAG", "motionPress = " + manualView.getMotionPress());
					// Tilt drives channels 1 and 2 only while the motion button is held; channel 2
					// above 128 is refused during an obstacle warning, and the on-screen rocker
					// mirrors the value.
					if (manualView.getMotionPress()) {
						if (rightmode) {
							protocol1.setData(degree);
							protocol1.setChannel1(x);
							if (!mIsBiZhang || y <= 128) {
								protocol1.setChannel2(y);
							}
							protocolHuiYuan.setData(degree);
							manualView.setLeftRudderPoint(new Point(x, 255 - y));
						} else {
							protocol1.setData(degree);
							protocol1.setChannel1(x);
							if (!mIsBiZhang || y <= 128) {
								protocol1.setChannel2(y);
							}
							protocolHuiYuan.setData(degree);
							manualView.setRightRudderPoint(new Point(x, 255 - y));
						}
					}
				} else {
					Dbug.i("HDManualCtrlActivityTAG", "motionPress 1 = " + manualView.getMotionPress());
				}
			}

			@Override
			public void onReset(Message msg) {
				protocol1.setChannel1(128);
				protocol1.setChannel2(128);
				protocol1.setChannel3(128);
				protocol1.setChannel4(128);
			}
		});
	}

	/**
	 * Called by the system when the device configuration changes while your
	 * activity is running.  Note that this will <em>only</em> be called if
	 * you have selected configurations you would like to handle with the
	 * {@link android.R.attr#configChanges} attribute in your manifest.  If
	 * any configuration change occurs that is not selected to be reported
	 * by that attribute, then instead of reporting it the system will stop
	 * and restart the activity (to have it launched with the new
	 * configuration).
	 * <p>
	 * <p>At the time that this function has been called, your Resources
	 * object will have been updated to return resource values matching the
	 * new configuration.
	 *
	 * @param newConfig The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// 设置多语言

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// languageMode 0-6 selects Chinese, English, German, French, Japanese, Italian or Russian;
		// anything else stays US English.
		Configuration conf = getResources().getConfiguration();
		conf.locale = Locale.US;
		if (mApplication.languageMode == 0) {
			conf.locale = Locale.CHINESE;
		} else if (mApplication.languageMode == 1) {
			conf.locale = Locale.ENGLISH;
		} else if (mApplication.languageMode == 2) {
			conf.locale = Locale.GERMAN;
		} else if (mApplication.languageMode == 3) {
			conf.locale = Locale.FRENCH;
		} else if (mApplication.languageMode == 4) {
			conf.locale = Locale.JAPANESE;
		} else if (mApplication.languageMode == 5) {
			conf.locale = Locale.ITALIAN;
		} else if (mApplication.languageMode == 6) {
			conf.locale = new Locale("ru", "RU");
		}
		getResources().updateConfiguration(conf, dm);

		super.onConfigurationChanged(getResources().getConfiguration());
		// A running recording is ended: message 2560 toggles recording, which stops it.
		if (isRecordPrepared) {
			mHandler.removeMessages(2560);
			mHandler.sendEmptyMessage(2560);
		}
		// Orientation handling closes the menu and rockers and leaves VR.
		setPortrait(newConfig.orientation);

		screenRotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();

		// Rotate, palm follow and gesture shooting are toggled off by calling their toggles while
		// they are on.
		if (isRotate) {
			setRotate();
		}
		if (followPalm) {
			setPalmFollow(null);
		}
		if (palmVideo) {
			openPalmVideo(null);
		}
		if (followPalm || !flyMode) {
			returnCtrl();
		}
	}

	private void setPortrait(int orientation) {
		// The GL surface keeps the frame size; portrait uses aspect 0, landscape 3.
		mStreamView1.setGLSize(dataWidth, dataHeight);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			isPortrait = true;
			mStreamView1.setAspectRatio(0);
		} else {//横屏
			isPortrait = false;
			mStreamView1.setAspectRatio(3);
		}
		hideMenu();
		rokerOff();
		if (isVr) {
			vr(null);
		}
	}

	private void setRectView() {
		// In portrait the rectangle overlay takes the surface height so it lines up with the
		// video.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRectView.getLayoutParams();
		if (isPortrait) {
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = mStreamView1.getSurfaceHeight();
			mRectView.setLayoutParams(params);
		} else {
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			mRectView.setLayoutParams(params);
		}
	}

	public String getCurSysDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdf.format(new Date());
	}


	@Override
	public void onBackPressed() {
		// The first back press only warns; a second within 2 s closes the stream and leaves.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
			mExitTime = System.currentTimeMillis();
		} else {
			closeRTS(2);
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		// Recording stops and all detection loops are told to end when the screen is no longer
		// visible.
		super.onStop();
		//停止录屏
		stopLocalRecording();
		protocol1.setFollow(false);
		protocolHuiYuan.setFollow(false);

		mDetectionFace = false;
		decodecRunning = false;
		mAvcDecoder.stopDecode();
		mDetectionHand = false;
	}

	@Override
	protected void onPause() {
		// Pause order: recentre, close the stream, stop recording, leave master mode, then release
		// the stream, capture, gesture modes, download task and receiver.
		super.onPause();
		mWifiHelper.unregisterOnWifiCallback(this);
		mIsBiZhang = false;
		workHandler.sendEmptyMessage(1);
		i = 0;
		j = 0;
		classicalSend = false;
		if (isVr) {
			vr(null);
		}
		// closeRTS runs before the stream object is released below, so the device is told to stop
		// first.
		closeRTS(3);
		if (isRecording || isRecordPrepared) {
			stopLocalRecording();
			waitting.setVisibility(View.GONE);
		}

		isOnPause = true;
		// Master mode is left by calling setMode, which toggles flyMode back on.
		if (!flyMode) {
			setMode(null);
		}

		ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
		// The stream listener is removed before release, so no frame arrives afterwards.
		if (mRealtimeStream != null) {
			mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
			mRealtimeStream.release();
			mRealtimeStream = null;
		}
		if (mVideoCapture != null) {
			mVideoCapture.destroy();
			mVideoCapture = null;
		}

		open_palmVideo.setImageResource(R.mipmap.bg_palm1);
		decodecRunning = false;
		mAvcDecoder.stopDecode();
		mDetectionHand = false;
		followPalm = false;
		palmVideo = false;
		palm_follow.setImageResource(R.mipmap.bg_palm);
		onText.setText(R.string.on);
		modeText.setText(R.string.flight_mode);
		drawline = false;
		manualView.setRightRoker(drawline);
		manualView.setDrawLineEnable(drawline);
		con_drawline.setImageResource(R.mipmap.bg_trail);
		mFuncNUm = -1;

		// The download task is stopped, its queue cleared and the thread quit.
		if (photoTask != null) {
			photoTask.tryToStopTask();
			if (selectedList != null) {
				selectedList.clear();
			}
			photoTask.release();
			photoTask.interrupt();
			photoTask.quit();
			photoTask = null;
		}
		mHandler.removeCallbacks(downloadRunnable);
		download_progress.setVisibility(View.GONE);
		// A shown thumbnail is hidden and recycled through thumRunnable.
		if (bmp != null) {
			mHandler.post(thumRunnable);
		}
		Dbug.i(tag, "ConnectionMSG:HD onPause isRegistered= " + isRegistered);
		if (isRegistered) {
			unregisterReceiver(mReceiver);
			isRegistered = false;
		}

	}


	@Override
	protected void onDestroy() {
		// Teardown order: stop the encoder, tell every loop to end, close the stream and players,
		// wait for the executor, recycle bitmaps, clear queues, then destroy the codec and quit
		// the worker looper.
		if (avcCodec != null) {
			avcCodec.StopThread();
			canStopAvcCodec = true;
		}

		if (mVideoCapture != null) {
			mVideoCapture.destroy();
			mVideoCapture = null;
		}
		// The tilt sensor was started in motionViewInit; it is finished here when isManual is
		// false.
		if (!isManual) {
			motionView.finishSensor();
		}
		classicalSend = false;
		decodecRunning = false;
		mAvcDecoder.stopDecode();
		mDetectionHand = false;
		mDetectionFace = false;
		followPalm = false;
		palmVideo = false;
		isOnPause = false;
		closeRTS(4);
		releasePlayer();
		// The detection threads get up to 500 ms to see their flags before being interrupted.
		if (faceBodyThreadExecutor != null) {
			try {
				faceBodyThreadExecutor.shutdown();
				if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS))
					faceBodyThreadExecutor.shutdownNow();
			} catch (InterruptedException e) {
			}
		}
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// Pending runnables on every handler are dropped before the worker looper quits.
		if (sendHandler != null)
			sendHandler.removeCallbacksAndMessages(null);
		if (rcHandler != null)
			rcHandler.removeCallbacksAndMessages(null);
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);

		release();

		ClientManager.getClient().unregisterNotifyListener(onNotifyListener);

		// workHandler is nulled so follow code (which checks it) stops sending.
		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler = null;
		}
		if (isRecordPrepared && mRecordVideo != null) {
			mRecordVideo.close();
			mRecordVideo = null;
		}
		Recording = false;
		Recording1 = false;
		// The software codec handle is destroyed after the decode flag was cleared above.
		WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
		WF_VCodec.WFVC_Uninit();
		sendThread.getLooper().quit();
		sendThread.quit();
		closeGpsUdp();
		super.onDestroy();
	}
	@OnClick(R.id.hd_con_vga2)
	void switchCamera2(View v) {
		// Same handler as the main camera-switch button.
		switchCamera(v);
	}


	@OnClick(R.id.hd_con_vga)
	void switchCamera(View v) {
		// Switching is refused in master mode, palm follow, offline, without a rear camera and in
		// VR.
		if (!flyMode) {
			ToastUtils.show(R.string.ismastermode);
			return;
		}
		if (followPalm) {
			ToastUtils.show(R.string.ismastermode);
			return;
		}

		if (!online) {
			ToastUtils.show(R.string.pair_txt);
			return;
		}

		if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
			ToastUtils.show(R.string.no_rearCamera);
			return;
		}
		if (isVr) {
			ToastUtils.show(R.string.VRMode);
			return;
		}
		// The overlay is blacked out after the rear-camera and VR checks, so it stays as it was
		// when the switch is refused.
		hd_ac.setImageResource(R.color.black);
		Dbug.i(tag, "ConnectionMSG:switchCamera(View v) ");
		mRectView.setVisibility(View.GONE);//切换摄像头关闭绘图
		open_palmVideo.setImageResource(R.mipmap.bg_palm1);
		palm_follow.setImageResource(R.mipmap.bg_palm);
		mFuncNUm = -1;
		if (mHandler != null) {
			mHandler.post(switchCameraRunnable);
		}
	}

	@OnClick(R.id.con_vr)
	void vr(View v) {
		// VR is refused offline, in fix mode and on camera 1; palm follow is turned off first.
		if (!online) {
			ToastUtils.show(R.string.pair_txt);
			return;
		}
		if (isFix) {
			ToastUtils.show(R.string.pipNotHbf);
			return;
		}
		if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
			ToastUtils.show(R.string.isrear);
			return;
		}
		if (followPalm) {
			setPalmFollow(null);
		}
		// Turning VR on shows both players side by side with aspect 0, clears the gimbal and
		// resets the view transform.
		isVr = isVr ? false : true;
		if (isVr) {
			video_layout.setBackgroundColor(getResources().getColor(R.color.black));
			mStreamView1.setBackground(null);
			mStreamView.setBackground(null);
			mStreamView1.getWidth();
			mRectView.setVR(isVr, MainApplication.screenWidth, MainApplication.screenHeight);
			mStreamView.setVisibility(View.VISIBLE);
			mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
			mStreamView.setAspectRatio(0);
			mStreamView1.setAspectRatio(0);
			mStreamView.invalidate();
			mStreamView1.invalidate();
			hd_ac.setImageResource(R.color.tranlate);
			isRev = true;
			videoAngle = 0;
			if (isShowPtz) {
				showPtz();
			}
			resetRS();
		} else {
			// Turning VR off hides the second player and restores the main aspect ratio for the
			// orientation.
			video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));
			mRectView.setVR(isVr, MainApplication.screenWidth, MainApplication.screenHeight);
			mStreamView.setVisibility(View.GONE);
			mStreamView.getRenderView().getView().setVisibility(View.GONE);
			mStreamView.setAspectRatio(0);
			if (isPortrait) {
				mStreamView1.setAspectRatio(0);
			} else {
				mStreamView1.setAspectRatio(3);
			}
			mStreamView.invalidate();
			mStreamView1.invalidate();
			visibleView(false);
		}
		// The main player learns the mode last, after both layouts are set.
		mStreamView1.setVR(isVr);
	}

	@OnClick(R.id.con_roll_center)
	void roll_center (View v) {
		roll(v);
	}

	@OnClick(R.id.con_roll)
	void roll(View v) {
		// Arms the roll; holdRunnable disarms it after 4 s if no stick move triggered it.
		if (!online) {
			return;
		} else {
			isRoll = true;
			rollView.setImageResource(R.mipmap.bg_roll_press);
			con_roll_center.setImageResource(R.mipmap.bg_roll_press);
			mHandler.postDelayed(holdRunnable, 4000);
		}

	}

  @OnClick(R.id.con_return)
  void retrun(View view) {
    if (!online) return;
    // Return-to-home on both protocols; holdRunnable clears the flags and icon 1 s later.
    protocol1.rth();
    protocolGPS.setGpsRth();
    con_return.setImageResource(R.mipmap.btn_return_home);
    mHandler.removeCallbacks(holdRunnable);
    mHandler.postDelayed(holdRunnable, 1000);
  }

  @OnClick(R.id.con_face)
  void chooseMode(View view) {
    // Face/body choice needs a connection, a stream below 1920 and no fix mode.
    if (!online) return;
    if (MainApplication.STREAM_SIZE == 1920) {
      ToastUtils.show(R.string.nosupport);
      return;
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    // Face mode uses OpenCV mode 1, body mode 2; hand detection stops.
    followFaceMode = !followFaceMode;
    mDetectionHand = false;
    if (followFaceMode) {
      con_face.setImageResource(R.mipmap.bg_face);
      initOpencvMode(1);
    } else {
      initOpencvMode(2);
      con_face.setImageResource(R.mipmap.bg_body);
    }
    colorG = "R";
    // colorG is reset now and again 500 ms later, so a "G" the detection thread writes in between
    // is also cleared.
    rcHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        colorG = "R";
      }
    }, 500);
  }

  @OnClick(R.id.con_palm)
  void openPalmVideo(View view) {
    // Refused offline, at 1920 stream width, in fix mode and on camera 1.
    if (!online) return;
    if (MainApplication.STREAM_SIZE == 1920) {
      ToastUtils.show(R.string.nosupport);
      return;
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
      ToastUtils.show(R.string.isrear);
      return;
    }
    // Turns palm follow off, then toggles gesture shooting.
    setRectView();
    palmVideo = !palmVideo;
    palm_follow.setImageResource(R.mipmap.bg_palm);
    followPalm = false;
    // Turning on starts decoding and the hand loop if it is not already running.
    if (palmVideo) {
      mFuncNUm = 2;
      candete = true;
      mRectView.setLines(true);
      open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
      mRectView.setVisibility(View.VISIBLE);
      if (!mDetectionHand) {
        startDecode();
        startDetectionHand();
      }
    } else {
      // Turning off stops decoding and the hand loop.
      mFuncNUm = -1;
      mRectView.setVisibility(View.GONE);
      open_palmVideo.setImageResource(R.mipmap.bg_palm1);
      decodecRunning = false;
      mAvcDecoder.stopDecode();
      mDetectionHand = false;
    }
  }

  @OnClick(R.id.con_palm_follow)
  void setPalmFollow(View view) {
    // Refused offline, at 1920, while drawing a path, in fix mode, in VR and on camera 1.
    if (!online) return;
    if (MainApplication.STREAM_SIZE == 1920) {
      ToastUtils.show(R.string.nosupport);
      return;
    }
    if (drawline) {
      ToastUtils.show(R.string.huaxian);
      return;
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    if (isVr) {
      ToastUtils.show(R.string.VRMode);
      return;
    }
    if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
      ToastUtils.show(R.string.isrear);
      return;
    }
    setRectView();
    open_palmVideo.setImageResource(R.mipmap.bg_palm1);
    palmVideo = false;
    // On-screen rockers are switched off first, as follow drives the sticks.
    if (isRoker) {
      rockercon(null);
    }
    followPalm = !followPalm;
    // Turning on tells both protocols, shows the rectangle overlay without lines, starts decoding
    // and detection, and resets the view.
    if (followPalm) {
      protocol1.setPalmFollow(true);
      protocolHuiYuan.setPalmFollow(true);
      mRectView.setLines(false);
      palm_follow.setImageResource(R.mipmap.bg_palm_pre);
      mFuncNUm = 6;
      mRectView.setVisibility(View.VISIBLE);
      if (!mDetectionHand) {
        startDecode();
        startDetectionHand();
      }
      resetRS();
      if (isShowPtz) {
        showPtz();
      }
    } else {
      // Turning off clears palm follow in both protocols and stops detection.
      mFuncNUm = -1;
      protocol1.setPalmFollow(false);
      protocolHuiYuan.setPalmFollow(false);
      mRectView.setVisibility(View.GONE);
      palm_follow.setImageResource(R.mipmap.bg_palm);
      decodecRunning = false;
      mAvcDecoder.stopDecode();
      mDetectionHand = false;
    }

  }


  private void openAlbum(View view) {
    // The camera folder is scanned both ways before the album opens.
    FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), false);
    FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), true);
    AlbumListActivity.start(this, true);
  }

  private void visibleMusic(boolean visible) {
    // MV mode: black background when online, the flight controls hidden and the MV tools (filter,
    // files, music, rotate) shown.
    if (visible) {
      if (online) {
      hd_ac.setImageResource(R.color.black);
      }
      if (isRoker) {
        con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
      } else {
        con_hide.setBackgroundResource(R.mipmap.mv_game);
      }
      RenderImageThread.iSMVmode = true;
      RenderImageThread.isRev = true;
      hideMenu();
      con_menu.setVisibility(View.INVISIBLE);
      calibration.setVisibility(View.INVISIBLE);
      con_hide.setVisibility(View.VISIBLE);
      con_file.setVisibility(View.INVISIBLE);
      fileText.setVisibility(View.INVISIBLE);
      switchCamera2.setVisibility(View.GONE);
      flyText.setVisibility(View.INVISIBLE);
      mode_layout.setVisibility(View.INVISIBLE);
      con_rockercon.setVisibility(View.INVISIBLE);
      modeText.setVisibility(View.INVISIBLE);
      onText.setVisibility(View.INVISIBLE);
      con_music.setVisibility(View.INVISIBLE);
      con_backc.setVisibility(View.INVISIBLE);
      btn_speed.setVisibility(View.INVISIBLE);
      return_control.setVisibility(View.VISIBLE);

      con_filter.setVisibility(View.VISIBLE);
      con_file1.setVisibility(View.VISIBLE);
      con_music_select.setVisibility(View.VISIBLE);
      tvMusicName.setVisibility(View.VISIBLE);
      con_rotate.setVisibility(View.VISIBLE);
      ptz_layout.setVisibility(View.INVISIBLE);
    } else {

      // Leaving MV mode restores the flight controls and hides the MV tools.
      RenderImageThread.iSMVmode = false;
      RenderImageThread.isRev = false;
      hd_ac.setImageResource(R.mipmap.background_ctrl);
      con_menu.setVisibility(View.VISIBLE);
      calibration.setVisibility(View.VISIBLE);
      con_hide.setVisibility(View.GONE);
      con_file.setVisibility(View.VISIBLE);
      con_rockercon.setVisibility(View.VISIBLE);
      con_music.setVisibility(View.VISIBLE);
      con_backc.setVisibility(View.VISIBLE);
      btn_speed.setVisibility(View.VISIBLE);
      return_control.setVisibility(View.GONE);

      con_filter.setVisibility(View.GONE);
      con_file1.setVisibility(View.GONE);
      con_music_select.setVisibility(View.INVISIBLE);
      tvMusicName.setVisibility(View.INVISIBLE);
      con_rotate.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.con_hide)
  void hdRev(View view) {
    if (!online) {
      ToastUtils.show(R.string.pair_txt);
    }
    // A VGA stream needs the device's rear flip support; fix mode refuses.
    if (isVga && !isFix) {
      if (!mApplication.getDeviceDesc().isRear_flip_state()) {
        ToastUtils.show(R.string.rear_cmarea);
        return;
      }
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    // Marks the request so the FLIGHT_FLIP answer is applied.
    clickButton = true;
    DeviceClientCmd.getInstance().requstFlip();
  }

  @OnClick(R.id.con_nohead)
  void onHead(View view) {
    if (!online) {
      ToastUtils.show(R.string.pair_txt);
      return;
    }
    // Headless mode goes to all three protocols, both protocol1 forms included.
    nohead = !nohead;
    protocol1.noHead(nohead);
    protocol1.noHead_old(nohead);
    protocolHuiYuan.noHead(nohead);
    protocolGPS.setHeadness(nohead);
    if (nohead) {
      onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
    } else {
      onhead.setImageResource(R.mipmap.btn_headless_mode);
    }
  }

  @OnClick(R.id.con_menu)
  void setMenu(View view) {
    Dbug.i("连接test", "isConnected - " + ClientManager.getClient().isConnected());
    // The menu only opens in fly mode; in master mode it is marked closed.
    if (flyMode) {
      menuShow = !menuShow;
      if (menuShow) {
        showMenu();
      } else {
        hideMenu();
      }
    } else {
      menuShow = false;
    }
  }

  @OnClick(R.id.con_takeoff)
  void takeoff(View view) {
    if (!online) return;
    // GPS unlock first, takeoff 500 ms later; the buttons swap to land, and holdRunnable clears
    // the flags after 1 s.
    canLand = true;
    protocol1.setOneKeyFly(true);
    protocolHuiYuan.setOneKeyFly(true);
    protocolGPS.setGpsUnlock();
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        protocolGPS.setGpsTakeoff();
      }
    }, 500);
    con_takeoff.setVisibility(View.GONE);
    con_land.setVisibility(View.VISIBLE);
    flyText.setText(R.string.con_land);
    mHandler.removeCallbacks(holdRunnable);
    mHandler.postDelayed(holdRunnable, 1000);

  }

  @OnClick(R.id.con_land)
  void land(View view) {
    if (!online) return;
    // Landing flags go to all protocols; the buttons swap back to takeoff.
    canLand = false;
    protocol1.setOneKeyDown(true);
    protocolHuiYuan.setOneKeyDown(true);
    protocolGPS.setGpsLand();
    con_takeoff.setVisibility(View.VISIBLE);
    flyText.setText(R.string.take_off);
    con_land.setVisibility(View.GONE);

    mHandler.removeCallbacks(holdRunnable);
    mHandler.postDelayed(holdRunnable, 1000);
  }

  @OnClick(R.id.mode_layout)
  void setMode(View view) {
    // Mode change is refused at 1920, in fix mode, in VR, on camera 1 and while drawing a path.
    if (MainApplication.STREAM_SIZE == 1920) {
      ToastUtils.show(R.string.nosupport);
      return;
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    Dbug.i("HDManualCtrlActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());
    if (isVr) {
      ToastUtils.show(R.string.VRMode);
      return;
    }

    if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
      ToastUtils.show(R.string.isrear);
      return;
    }
    if (drawline) {
      ToastUtils.show(R.string.huaxian);
      return;
    }
    // Needs the agreement and storage permission; the OpenCV files are loaded before detection can
    // start.
    if (requestPermissions2()) {
      openCVJni.initOpencvFile();
      setRectView();
      // Palm modes are turned off before switching.
      if (followPalm) {
        setPalmFollow(null);
      }
      if (palmVideo) {
        openPalmVideo(null);
      }
      // Presses within 1 s of the last are ignored.
      if (!AppUtils.isFastDoubleClick(1000)) {

        // flyMode is toggled before the dialog; cancelling the dialog sets it back to true.
        flyMode = !flyMode;
        colorG = "R";
        // Back to fly mode: stop follow in both protocols and every detection loop, show the
        // flight controls, OpenCV mode 2.
        if (flyMode) {
          mRectView.setVisibility(View.GONE);
          btn_speed.setVisibility(View.VISIBLE);
          con_stop.setVisibility(View.VISIBLE);

          con_music.setVisibility(View.VISIBLE);
          protocol1.setFollow(false);
          protocolHuiYuan.setFollow(false);
          mDetectionFace = false;
          decodecRunning = false;
          mAvcDecoder.stopDecode();
          mDetectionHand = false;
          followPalm = false;
          palmVideo = false;
          showFlyMode();
          initOpencvMode(2);
          mode_layout.setImageResource(R.mipmap.btn_flight_mode);
          mHandler.removeMessages(24);
          modeText.setText(R.string.flight_mode);
          mFuncNUm = -1;
        } else {
          // Master mode needs confirmation; on confirm the flight controls hide and face detection
          // starts, with message 24 showing the overlay after 1.2 s.
          new MasterHelpDialog(this, new MasterHelpDialog.DeleteDialogListener() {

            @Override
            public void on_delete_dialog_listener(boolean flag) {
              if (flag) {
                if (isShowPtz) {
                  showPtz();
                }

                btn_speed.setVisibility(View.INVISIBLE);
                mRectView.setLines(false);
                con_music.setVisibility(View.GONE);
                btn_speed.setVisibility(View.INVISIBLE);
                hideFlyMode();
                hideMenu();
                menuShow = false;
                decodecRunning = false;
                mDetectionHand = false;
                followFaceMode = false;
                palmVideo = false;
                mode_layout.setImageResource(R.mipmap.btn_master_mode);
                con_menu.setVisibility(View.INVISIBLE);
                return_control.setVisibility(View.VISIBLE);
                con_music.setVisibility(View.GONE);
                initOpencvMode(1);
                startDecode();
                startDetectionFace();
                mHandler.sendEmptyMessageDelayed(24, 1200);
                modeText.setText(R.string.master_mode);
                resetRS();
                mFuncNUm = 4;
              } else {
                flyMode = true;
              }
            }
          }).show();
        }
      }
    }
  }

  @OnClick(R.id.con_calibration)
  void calibration(View view) {
    if (!online) return;
    // Calibration needs a connected client; holdRunnable restores the icon and flags after 940 ms.
    if (ClientManager.getClient().isConnected()) {
      if (!isRoker) {
        ToastUtils.show(R.string.cali_msg);
      }
      calibration.setImageResource(R.mipmap.calibra_nomall_pre);
      protocol1.calibration();
      protocolHuiYuan.calibration();
      protocolGPS.calibrateAccelerometer();
      mHandler.postDelayed(holdRunnable, 940);
    }
  }

  @OnClick(R.id.hd_con_vga2)
  void changeFix(View view) {
    // In fix mode this flips the camera shown and asks the device for the other side at 1280x720.
    if (isFix) {
      isFrontCamera = !isFrontCamera;
      DeviceClientCmd.getInstance().changeFixRTS(getRtsFormat(), 1280, 720, getVideoRate(0), getSampleRate(0));
      if (isFrontCamera) {
        mApplication.getDeviceSettingInfo().setCameraType(0);
      } else {
        mApplication.getDeviceSettingInfo().setCameraType(1);
      }
    }
  }

  @OnClick(R.id.con_face2)
  void openFix(View view) {
    // Fix mode is refused in portrait, master mode and VR; palm modes are turned off first.
    if (isPortrait) {
      ToastUtils.show(R.string.func_msg_warn);
      return;
    }
    if (!AppUtils.isFastDoubleClick(800)) {
      if (palmVideo) {
        openPalmVideo(null);
      }
      if (followPalm) {
        setPalmFollow(null);
      }
      if (!flyMode) {
        ToastUtils.show(R.string.ismastermode);
        return;
      }

      if (isVr) {
        ToastUtils.show(R.string.VRMode);
        return;
      }
      // The stream is closed, chooseFix toggled, and message 26 reopens it 100 ms later in the new
      // mode.
      closeRTS(6);
      timeR = 0;
      chooseFix = !chooseFix;
      isFrontCamera = true;
      mHandler.removeMessages(26);
      mHandler.sendEmptyMessageDelayed(26, 100);

    }
  }

  @OnClick(R.id.con_rockercon)
  void rockercon(View view) {
    if (isPortrait) {
      ToastUtils.show(R.string.func_msg_warn);
      return;
    }

    if (drawline) {
      ToastUtils.show(R.string.lineMode);
      return;
    }

    // Turning on the rockers leaves master mode and palm follow first.
    if (mDetectionFace && !flyMode) {
      setMode(null);
      return_control.setVisibility(View.GONE);

      con_menu.setVisibility(View.VISIBLE);
      con_music.setVisibility(View.VISIBLE);
    }
    if (followPalm) {
      setPalmFollow(null);
      return_control.setVisibility(View.GONE);
      con_menu.setVisibility(View.VISIBLE);
      con_music.setVisibility(View.VISIBLE);
    }
    // On starts the flight loop after 200 ms; off sends one neutral frame.
    isRoker = !isRoker;
    if (isRoker) {
      sendHandler.postDelayed(rcRunnable, 200);
      rokerOn();
    } else {
      if (clientGPS != null) clientGPS.setRockerData(protocol1.packageOf0());
      rokerOff();
    }
  }

    public void rokerOn() {
        // Portrait has no rockers; rokerOn does nothing there.
        if (isPortrait)
            return;
        onText.setText(R.string.off);
        isRokerSend = true;
        con_stop.setVisibility(View.VISIBLE);
        // Trim controls are shown only on devices without a rear view.
        if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
            boolean online = this.online;
            ll_trim.setVisibility(View.VISIBLE);
            trim1.setVisibility(View.VISIBLE);
            trim2.setVisibility(View.VISIBLE);
            trim3.setVisibility(View.VISIBLE);
        }
        // Tilt mode uses the manual view in motion mode; otherwise showFlyMode picks the
        // configured rockers.
        if (isMotion) {
            {
                rocker_hide.setVisibility(View.GONE);
                topRudder.setVisibility(View.VISIBLE);
                rl_manual.setVisibility(View.VISIBLE);
                manualView.setVisibility(View.VISIBLE);
                manualView.setRight(rightmode);
                manualView.setMotion(true);
                con_stop.setVisibility(View.VISIBLE);
            }
        } else {
            showFlyMode();
        }
        con_rockercon.setImageResource(R.mipmap.off);
        // The throttle rest value follows hold mode: 128 with hold, 0 without.
        manualView.setHold(!isHold);
        if (!isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    public void rokerOff() {
        onText.setText(R.string.on);
        // Sending stops and all rocker and trim views hide.
        isRokerSend = false;
        con_stop.setVisibility(View.INVISIBLE);
        con_roll_center.setVisibility(View.INVISIBLE);
        trim3.setVisibility(View.INVISIBLE);
        trim4.setVisibility(View.INVISIBLE);
        ll_trim.setVisibility(View.INVISIBLE);
        hideFlyMode();
        con_rockercon.setImageResource(R.mipmap.on);
    }

    @OnClick(R.id.con_drawline)
    void drawline(View v) {
        if (isPortrait) {
            ToastUtils.show(R.string.func_msg_warn);
            return;
        }
        // Path drawing is refused in portrait and while a detection loop runs.
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        drawline = !drawline;
        // Drawing needs the manual view with its right rocker used for the path; the flight loop
        // starts after 50 ms.
        if (drawline) {
            if (!isRoker)
                isRoker = true;
            if (isMotion)
                manualView.setMotionPress(false);

            sendHandler.postDelayed(rcRunnable, 50);
            hideFlyMode();
            manualView.setRight(rightmode);
            rocker_hide.setVisibility(View.GONE);
            manualViewInit();
            if (operationgMode == 1)
                topRudder.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);

            con_drawline.setImageResource(R.mipmap.bg_trail_pre);
            mFuncNUm = 10;
            manualView.setPosi();
            isRokerSend = true;
        } else {
            // Leaving path drawing restores the rockers and recentres the sticks through message
            // 1.
            if (isRoker) {
                hideFlyMode();
                rokerOn();
            }
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);

            con_drawline.setImageResource(R.mipmap.bg_trail);
            mFuncNUm = -1;
            workHandler.sendEmptyMessage(1);
        }
    }


    @OnClick(R.id.con_back)
    void back(View v) {
        // While recording, the record toggle stops it, the stream closes, and the screen finishes
        // 1 s later through message 11.
        if (isRecordPrepared) {
            takeVideo(takevideo);
            // 关闭视频流
            closeRTS(7);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HDManualCtrlActivity.this
                            .mHandler.obtainMessage(11).sendToTarget();
                }
            }, 1000);
        } else {
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
                return;
            }
            finish();
        }
    }

    @OnClick(R.id.con_rl_stop)
    void stop(View v) {
        if (!online)
            return;
        // Emergency stop on all protocols; the buttons return to takeoff.
        protocol1.stop();
        protocolHuiYuan.stop();
        protocolGPS.setGpsStop();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    private void sendControlCmd() {
        // Packs one frame into a single FLIGHT_CONTROL PUT, protocolHuiYuan when isQuanzhi is set.
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FLIGHT_CONTROL");
        cmd.setOperation("PUT");
        cmd.setParams("DRONE_DATA", MainApplication.isQuanzhi ? BufChangeHex.toHex(protocolHuiYuan.packaging()) : BufChangeHex.toHex(protocol1.packaging()));
        ClientManager.getClient().tryToPut(cmd, sendResponse);
    }

    @OnClick(R.id.con_video)
    void takeVideo(View v) {
        if (!online) {
            ToastUtils.show(R.string.pair_txt);
            return;
        }

        // Presses within 800 ms are ignored; message 2560 does the toggle on the UI thread.
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(2560);
            mHandler.sendEmptyMessage(2560);
        }
    }

    private void palm_takePhoto() {
        // Starts the gesture photo countdown through the receiver.
        Intent intent = new Intent();

        intent.setAction("gesture_take");
        sendBroadcast(intent);
    }

    @OnClick(R.id.con_take_photo)
    void takePhoto(View v) {
        if (!online) {
            ToastUtils.show(R.string.pair_txt);
            return;
        }
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        // With pixel reading and either a filter or a rotated rear camera, the photo is taken from
        // the GL view; otherwise the device takes it and a local capture follows 600 ms later
        // unless PHOTO_CTRL cancels it.
        if (!((isFilter || (mApplication.getDeviceDesc().getRear_rotation() != 0 && mApplication.getDeviceSettingInfo().getCameraType() == 1)) && MainApplication.hasReadPixel)) {
            ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    if (integer != 1) {
                        Dbug.i(tag, "ConnectionMSG:tryToTakePhoto - failed");
                    } else {
                        Dbug.i(tag, "ConnectionMSG:tryToTakePhoto - success :" + ClientManager.getClient().isConnected());
                    }
                }
            });
            if (mHandler != null) {
                mHandler.removeMessages(2561);
                mHandler.sendEmptyMessageDelayed(2561, 600);
            }
        } else {
            // GL capture: onBuffer saves the next rendered frame.
            ToastUtils.show("Taking...");
            initVideoViewRecord();
            isTakeOnMediaPhoto = true;
            mStreamView1.take();
        }
    }


    @OnClick(R.id.con_speed)
    void speed(View v) {
        // Cycles 0 → 1 → 2 → 0, setting key values and roll threshold: level 1 192/64/32, level 2
        // 255/0/64, level 0 165/85/20.
        if(speed == 0){
            btn_speed.setImageResource(R.mipmap.btn_speed_60);
            setSpeed(1);
            channel1 = 192;
            channel2 = 64;
            channel = 32;
            speed++;
        } else if(speed ==1){
            btn_speed.setImageResource(R.mipmap.btn_speed_100);
            setSpeed(2);
            channel1 = 255;
            channel2 = 0;
            channel = 64;
            speed++;
        } else if(speed == 2){
            btn_speed.setImageResource(R.mipmap.btn_speed_30);
            setSpeed(0);
            channel1 = 165;
            channel2 = 85;
            channel = 20;
            speed = 0;
        }
    }

    private void setSpeed(int value) {
        // Speed goes to the manual view and all three protocols.
        manualView.setSpeed(value);
        protocol1.setLocalSpeed(value);
        protocolHuiYuan.setLocalSpeed(value);
        protocolGPS.setSpeed(value);
        isSpeed = value;
    }

    public void net_lost() {
        // 取消遥控操作
        online = false;
        // Offline: background reset, master mode left, stream closed, flight loop and holdRunnable
        // cancelled, and the GPS link dropped.
        hd_ac.setImageResource(R.mipmap.background_ctrl);
        // 模式切换
        if (!flyMode)
            setMode(null);
        // 关闭视频流
        closeRTS(8);
        mStreamView1.setVisibility(View.GONE);
        if (sendHandler != null) {
            sendHandler.removeCallbacks(rcRunnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(holdRunnable);
        }
        Dbug.i(tag, "ConnectionMSG:net_lost_st");

        if (clientGPS != null)
            clientGPS.disconnectGpsUdp();
    }

    /**
     * 判断连接设备的名字
     *
     * @param ssid 连接信息
     * @return 是否为设备地址
     */
    private boolean ishd(String ssid) {
        // Returns true only when the string is exactly 192.168.80.1.
        if (ssid.equals("192.168.80.1")) {
            if (ssid.contains("wifi_720") || ssid.contains("WIFI_720") || ssid.contains("Wifi_camera")) {
                mApplication.WIFI_Name = 1;
            } else if (ssid.contains("WIFI_1080") || ssid.contains("wifi_1080")) {
                mApplication.WIFI_Name = 1;
            } else if (ssid.contains("M8_")) {
                // M8_ 设备保持当前值
            } else {
                mApplication.WIFI_Name = 0;
            }
            return true;
        } else {
            return false;
        }
    }


    public void sendCommandToService(int type) {
        // Sends a command code to the communication service through the application.
        Intent startServiceIntent = new Intent(this, CommunicationService.class);
        startServiceIntent.putExtra(KEY_SERVICE_CMD, type);
        mApplication.sendToService(this, startServiceIntent);
    }

    public void sendCommandToService(int type, String value) {
        Intent startServiceIntent = new Intent(this, CommunicationService.class);
        startServiceIntent.putExtra("service_command", type);
        if (!TextUtils.isEmpty(value))
            startServiceIntent.putExtra("connect_ip", value);
        mApplication.sendToService(this, startServiceIntent);
    }

    private void initClassicalBtn() {

        // Key codes: 0 throttle full (channel 3 255), 1 throttle zero, 2 and 3 channel 1 low/high,
        // 4 and 5 channel 2 high/low. Left and right sets share the codes.
        leftUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
                return true;
            }
        });
        leftDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
                return true;
            }
        });

        leftRLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
                return true;
            }
        });
        leftRRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
                return true;
            }
        });

        leftRUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
                return true;
            }
        });
        leftRDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRDown.setBackgroundResource(R.drawable.btn_under_the_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
                return true;
            }
        });

        rightUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
                return true;
            }
        });
        rightDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
                return true;
            }
        });
        rightLLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
                return true;
            }
        });
        rightLRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
                return true;
            }
        });
        rightLUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
                return true;
            }
        });
        rightLDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLDown.setBackgroundResource(R.drawable.btn_under_the_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
                return true;
            }
        });
    }

    /**
     * Touch event of Classical key
     * @param context  this activity
     * @param what type of key
     * @param event type of event
     */
    private void LongTouchSendCmd(Activity context, final int what, MotionEvent event){
        // Each ACTION_DOWN starts a new writer thread that repeats its channel write every 100 ms
        // while classicalSend is true. ACTION_UP only clears longPress, so the loop's else branch
        // is what ends the thread.
        // A newer press ends the older thread, and a cancelled touch counts as a release. The
        // release's reset and the thread's check and write hold the activity's lock, so no write
        // of a released key comes after the reset.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                longPress = true;
                classicalSend = true;
                final int press = ++classicalPress;
                // 按住期间每100ms重复写入对应通道，松开后摇杆回中
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // classicalSend is never cleared in this method. The loop exits only
                        // through a break: after longPress turns false, or once a newer press began.
                        while(classicalSend) {
                            synchronized (HDManualCtrlActivity.this) {
                                if (press != classicalPress)
                                    break;
                                if(longPress)
                                    switch (what) {
                                        case 0:
                                            protocol1.setChannel3(255);
                                            break;
                                        case 1:
                                            protocol1.setChannel3(0);
                                            break;
                                        case 2:
                                            protocol1.setChannel1(channel2);
                                            break;
                                        case 3:
                                            protocol1.setChannel1(channel1);
                                            break;
                                        case 4:
                                            protocol1.setChannel2(channel1);
                                            break;
                                        case 5:
                                            protocol1.setChannel2(channel2);
                                            break;
                                        default:
                                            break;
                                    }
                                else {
                                    if (rightmode)
                                        manualView.setLeftRudderPoint(new Point(128,128));
                                    else
                                        manualView.setRightRudderPoint(new Point(128,128));
                                    break;
                                }
                            }
                            // The sleep is outside the lock, so a release can take the lock
                            // between two writes.
                            SystemClock.sleep(100);
                        }
                    }
                }.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            // The reset matches the key: codes 0 and 1 only touch channel 3, the others recentre
            // channels 1 and 2.
            case MotionEvent.ACTION_UP:
                synchronized (this) {
                    longPress = false;
                    if (what == 0 || what == 1)
                        protocol1.setChannel3(128);
                    else {
                        protocol1.setChannel1(128);
                        protocol1.setChannel2(128);
                    }
                }
                // The on-screen rocker and every key background return to rest.
                if (rightmode)
                    manualView.setLeftRudderPoint(new Point(128,128));
                else
                    manualView.setRightRudderPoint(new Point(128,128));
                leftUp.setBackgroundResource(R.drawable.btn_on1);
                leftDown.setBackgroundResource(R.drawable.btn_under_the1);
                leftRLeft.setBackgroundResource(R.drawable.btn_left);
                leftRRight.setBackgroundResource(R.drawable.btn_right);
                leftRUp.setBackgroundResource(R.drawable.btn_on2);
                leftRDown.setBackgroundResource(R.drawable.btn_under_the);
                rightUp.setBackgroundResource(R.drawable.btn_on1);
                rightDown.setBackgroundResource(R.drawable.btn_under_the1);
                rightLLeft.setBackgroundResource(R.drawable.btn_left);
                rightLRight.setBackgroundResource(R.drawable.btn_right);
                rightLUp.setBackgroundResource(R.drawable.btn_on2);
                rightLDown.setBackgroundResource(R.drawable.btn_under_the);
                break;
        }
    }

    @Override
    public void onConnected(WifiInfo wifiInfo) {
        // A connection already in progress (state 2) is left to finish.
        String ssid = WifiHelper.formatSSID(wifiInfo.getSSID());
        Dbug.w(tag, "ConnectionMSG:ConnectdDevice- SSID=" + ssid);

        if (ClientManager.getClient().getState() == 2) {
            Dbug.w(tag, "ConnectdDevice- DEVICE_STATE_CONNECTING: it is connecting");
            return;
        }

        if (!TextUtils.isEmpty(ssid)) {
            String gw = mWifiHelper.getGateWay(mApplication);
            if (gw != null) {
                if (!TextUtils.isEmpty(gw)) {
                    boolean wifiOpened = mWifiHelper.isWifiOpened();
                    if (wifiOpened) {

                        if (gw.equals("192.168.80.1")) {
                            online = true;

                            connectDevice(gw);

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
        // Wi-Fi helper errors: 61172 closes the client; 61173 reconnects when the active network's
        // extra info has the camera prefix and is connected.
        switch (errCode) {
            case 61171: {
                SharedPreferences preferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
                String ssid = preferences.getString("current_wifi_ssid", "");
                Dbug.w("HDManualCtrlActivityTAG", "ConnectdDevice- ERROR_WIFI_PWD_NOT_MATCH: ssid=" + ssid);
                if (ssid != null) {
                    ssid.contains("wifi_camera_ac54_");
                }
                break;
            }
            case 61172: {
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

    private void mergeLocationVideo(Song song) {
        // The merged file gets a new REC_<millis>.mp4 name; recording is blocked until
        // VideoManager calls back.
        String outputVideoUrl = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, outputVideoUrl, false);
    }

    @OnClick(R.id.con_zhongli)
    void manualBtnClick(View view) {
        if (isPortrait) {
            ToastUtils.show(R.string.func_msg_warn);
            return;
        }
        // Tilt needs landscape. Mode 1 already shows the manual view, so only the other modes
        // build it here.
        isMotion = !isMotion;
        if (isMotion) {
            zhongliBtn.setImageResource(R.mipmap.bg_motion_press);
            mFuncNUm = 0;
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
            // Turning tilt off returns to the configured rockers.
            isManual = false;
            setZhongli();
            manualView.setMotion(false);
            rokerOn();
            zhongliBtn.setImageResource(R.mipmap.bg_motion);
            mFuncNUm = -1;
        }
        manualView.setMotionPress(isMotion);
    }


    private void setZhongli() {
        screenRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Applies the gray flag from isManual and then inverts isManual, so each call toggles.
        // manualBtnClick sets isManual true first, so the flag becomes true and isManual ends
        // false.
        if (isManual) {
            motionView.setGrayFlagr(isManual);
            isManual = false;
        } else {
            motionView.setGrayFlagr(isManual);
            isManual = true;
            if (rightmode) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
        }
        Dbug.i("HDManualCtrlActivityTAG", "isManual" + isManual);
    }

    public void showMode() {
        // The saved "flight" preference decides the starting mode: fly mode stops every detection,
        // master mode starts face detection.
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
            // Master mode needs storage permission; without it the mode UI is not set up.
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
            mHandler.sendEmptyMessageDelayed(24, 1500);
            startDecode();
            startDetectionFace();
        }
    }

    private void setEditor(boolean flight) {
        // Saves fly or master mode for the next start.
        editor.putBoolean("flight", flight);
        editor.commit();
    }

    private void getEditor() {
        // Defaults: fly mode, left-hand layout, operating mode 4, hold on, trims not saved.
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

    private void setTrim() {

        // All four trim controls are wired before saved positions are applied.
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);

        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        // Saved positions default to 128.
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

    private void showMenu() {
        // The menu opens as the function dialog.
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
        // Hides the dialog and every menu button.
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

    private void initFlyMode() {
        // All input sources are wired once; the hidden rockers only in mode 3.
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

    private void showFlyMode() {
        // Calls rokerOn when the rockers were off; rokerOn comes back here for non-tilt modes,
        // which stops because isRoker is already true.
        if (flyMode) {
            con_face.setVisibility(View.GONE);
        }
        if (!isRoker) {
            isRoker = true;
            rokerOn();
        }
        // Mode 0 shows the classic keys for the hand set by rightmode.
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
            // Mode 1 switches on tilt 500 ms later when isManual is set.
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
            // Mode 3 shows the hidden rocker layer, which places rockers under the finger.
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            topRudder.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.VISIBLE);
            rocker_hide.setVisibility(View.VISIBLE);
        }
    }


    private void hideFlyMode() {
        // Ends every classic-key writer thread.
        classicalSend = false;
        if (!mDetectionHand) {
            con_face.setImageResource(R.mipmap.bg_body);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            mFuncNUm = -1;
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        }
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

    public void fun_switchCamera() {
        // Flips between camera 0 and 1 and opens the stream.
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

    public boolean getMotionReady() {
        // Motion readiness of the rocker that tilt replaces: left in right-hand mode, right
        // otherwise.
        if (rightmode) {
            return manualView.getLeftMotionReady();
        }
        return manualView.getRightMotionReady();
    }


    private void syncRearCamera() {
        // Runs on the UI thread so notification threads can call it.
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

    private void pushData(boolean isVideo, String path) {
        // Missing files are ignored. Videos get their duration in seconds (ms / 1000) and go to
        // the record list, photos to the snapshot list.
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

    @Override
    public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
        // VideoManager callback. A merged file replaces the original, which is deleted; the output
        // is registered too.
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
        // On failure the unmerged recording is registered.
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        pushData(true, oldVideoUrl);
    }


    private void showOrHideSelectedMuisc(boolean isShow) {
        // The song cannot change during a recording. A 180 s song gives MAX_VID_DURATION 165,000
        // ms; a 90 s song keeps 90,000.
        if (isRecordPrepared) {
            return;
        }
        if (isShow) {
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
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10086 is the request code selsectMusic uses.
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            if (data == null)// 判断数据的合法性
                return;

            Object object = data.getParcelableExtra("data");
            if (object == null)
                return;
            song = (Song) object;

            showOrHideSelectedMuisc(true);
        }
    }

    /*
     * 视频时长计时器
     */
    private void startTimer() {
        // The countdown is created for each recording after cancelTimer cleared the old one, so it
        // uses the current duration.
        if (mCountdown == null)
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);

        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    /*
  * 视频时长计时器
  */
    private void cancelTimer() {

        if (mCountdown != null) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    /*
     * 下载图片创建路径
     */
    private void download(FileInfo info) {



        // The download folder is built once, when the device UUID is known.
        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(info), "Download", null);
        }
        String path = PathUtil.VERSION_PATH + File.separator + AppUtils.getLocalPhotoName("te");

        // A file not yet on the phone is queued for download; otherwise the viewer opens on the
        // downloaded photos.
        if (!AppUtils.checkFileExist(path)) {// 图片是否存在
            selectedList.add(info);
            fileOp = 163;
            // 开始添加下载任务
            handlerTaskList(false, path);

        } else {

            List<String> pictureList = new ArrayList<>();
            for (FileInfo f : photoInfoList) {
                if (f != null) {

                    String downloadPath = downloadDir + File.separator + AppUtils.getDownloadFilename(f);
                    if (AppUtils.checkFileExist(downloadPath)) {
                        pictureList.add(downloadPath);
                    }
                }
            }
            int position = pictureList.indexOf(path);

            if (pictureList.size() > 0) {
                Intent intent = new Intent(HDManualCtrlActivity.this, GenericActivity.class);
                intent.putExtra("key_fragment_tag", 7);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path_list", (ArrayList<String>) pictureList);
                bundle.putInt("position", position);
                bundle.putBoolean("uri_state", false);
                intent.putExtra("key_data", bundle);
                startActivity(intent);
            }
        }
    }


    private void handlerTaskList(boolean isSuccess, String dest) {
        // A stopped download task is replaced before the queue is handled.
        if (photoTask == null || photoTask.isInterrupted()) {
            Dbug.i("handlerTask", "handlerTaskList-null: ");
            photoTask = new MediaTask(HDManualCtrlActivity.this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();

        }
        if (selectedList != null) {
            int size = selectedList.size();
            // Success removes the head; failure keeps it for up to three attempts, then drops it.
            if (isSuccess) {
                if (size > 0) {
                    FileInfo fileInfo = selectedList.remove(0);
                    if (fileOp == 164) {
                        updateDeleteUI(fileInfo);
                    }

                }
                retryNum = 0;
            } else {

                retryNum++;
                if (retryNum > 2) {//重试3次,则取消该图片下载
                    retryNum = 0;
                    if (size > 0) {
                        selectedList.remove(0);
                    }
                }
            }

            // The next queued file starts at once, saved to dest.
            if (selectedList.size() > 0) {
                setSelectNum(selectedList.size());
                final FileInfo fileInfo = selectedList.get(0);
                if (fileInfo != null && photoTask != null) {
                    MediaTaskInfo info = new MediaTaskInfo();
                    info.setInfo(fileInfo);
                    info.setOp(fileOp);
                    photoTask.setSavePath(dest);
                    photoTask.tryToStartTask(info);
                }

            } else {
                setSelectNum(selectedList.size());
            }
        }

    }


/*
* 显示等待提示框
*/
    private void showWaitingDialog(String message) {
        // The dialog is created once; later calls only update the text and show it.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog();
            waitingDialog.setCancelable(false);
            waitingDialog.setNotifyContent(message);
            waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
                @Override
                public void onCancelDialog() {
                }
            });
        }


        if (!TextUtils.isEmpty(message)) {
            waitingDialog.updateNotifyContent(message);
        }
        if (!waitingDialog.isShowing())
            waitingDialog.showToastShort("wait_dialog");
    }


    /**
     * 释放资源
     */
    public void release() {
        // Clears the UI handler's queue and asks for garbage collection.
        if (mUIHandler != null)
            mUIHandler.removeCallbacksAndMessages(null);
        System.gc();

    }

    /*
     * 取消下载，删除正在下载的图片文件
     */
    private void cancelLoading() {
        // Deletes the partial file of the download in progress.
        if (selectedList != null && selectedList.size() > 0) {
            FileInfo fileInfo = selectedList.get(0);
            if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
                downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(fileInfo), "Download", null);
            }
            String path = downloadDir + File.separator + AppUtils.getDownloadFilename(fileInfo);
            if (AppUtils.checkFileExist(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }



    //点击事件
    @OnClick({R.id.choose_hd, R.id.con_body, R.id.con_file, R.id.ptz, R.id.con_panorama, R.id.con_file1, R.id.con_music,
            R.id.con_rotate, R.id.con_hide, R.id.con_bizhang, R.id.con_filter, R.id.con_light, R.id.test2, R.id.test, R.id.know, R.id.know1, R.id.con_music_select, R.id.tv_music_name, R.id.iv_add_music, R.id.iv_music_del, R.id.con_return_control})
    void onClick(View view) {

        // Clicks for the menu, music, filter, panorama, file and test buttons.
        switch (view.getId()) {
            //切换1080P/720P
            case R.id.choose_hd:

                // Toggles the 1080P choice icon.
                to1080P = !to1080P;
                if (to1080P)
                    choose_hd.setImageResource(R.mipmap.hd_1080p_press);
                else
                    choose_hd.setImageResource(R.mipmap.hd_720p);

                break;
            case R.id.tv_music_name:
            case R.id.iv_add_music:

                selsectMusic(null);
                break;
            // With a song selected this falls through to remove it; otherwise it does nothing.
            case R.id.con_music_select:
                if (!selectedMusic)
                    return;

            case R.id.iv_music_del:
                if (canRecord)
                    showOrHideSelectedMuisc(false);
                break;
            case R.id.know:
            case R.id.know1:
                mHandler.removeMessages(29);
                mHandler.sendEmptyMessage(29);
                break;

            case R.id.con_panorama: //全景

                pano();
                break;

            case R.id.con_file:
            case R.id.con_file1:

                openAlbum(view);

                break;

            // The rocker toggle here also sets the MV-mode rocker icon.
            case R.id.con_hide:  //手机遥感
                rockercon(null);
                if (!isRoker)
                    con_hide.setBackgroundResource(R.mipmap.mv_game);
                else
                    con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
                break;

            // MV mode is refused during detection, path drawing, VR and recording.
            case R.id.con_music: //拍照/视频键

                if (MainApplication.STREAM_SIZE == 1920)
                    ToastUtils.show(R.string.nosupport);
                if (followPalm || mDetectionHand||mDetectionFace){
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                if (drawline) {
                    ToastUtils.show(R.string.lineMode);
                    return;
                }

                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }

                if (isRecordPrepared)
                    return;

                isMVMode = true;
                visibleMusic(true);

                break;
            case R.id.con_return_control:
                returnCtrl();
                break;


            case R.id.con_body:
                setMode(null);
                break;

            case R.id.ptz:

                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }
                if (followPalm || mDetectionHand||mDetectionFace){
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                showPtz();
                break;


            // Rotate mode needs pixel reading and landscape.
            case R.id.con_rotate://旋转：

                if (!MainApplication.hasReadPixel) {

                    ToastUtils.show(R.string.recordtip);
                    return;
                }
                if (isPortrait) {
                    ToastUtils.show(R.string.func_msg_warn);
                    return;
                }
                setRotate();
                break;

            // Filters need pixel reading; the choice is applied to both players and marks
            // isFilter.
            case R.id.con_filter: //滤镜


                if (!MainApplication.hasReadPixel) {

                    ToastUtils.show(R.string.recordtip);
                    return;
                }

                RenderDialog fragment = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
                    @Override
                    public void onFilteSuccess(int number) {

                        filterNumber = number;

                        if (filterNumber != 0) {
                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
                            isFilter = true;
                        } else {

                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
                            isFilter = false;
                        }
                        mStreamView1.setFilter(filterNumber);
                        mStreamView.setFilter(filterNumber);

                    }

                    @Override
                    public void onSplitSuccess(int number) {
                        splitNumber = number;


                    }
                });
                fragment.show();
                break;


            case R.id.con_bizhang:
                bizhang();
                break;

            // Toggles the light on protocol1.
            case R.id.con_light:
                ToastUtils.show(R.string.func_mode_light_tip);
                isLightOn = !isLightOn;
                if (isLightOn)
                    con_light.setImageResource(R.mipmap.btn_light_on);
                else
                    con_light.setImageResource(R.mipmap.btn_light_off);
                protocol1.setLightState(isLightOn);

                break;
            case R.id.test2:
                String path1 = PathUtil.LOG_PATH + "/T" + System.currentTimeMillis() + ".mp4";
                String path = PathUtil.LOG_PATH + File.separator + "test.mp4";

                Uri uri = Uri.parse(PathUtil.LOG_PATH + File.separator + "test.jpg");

                String path2 = editText.getText().toString();


                break;

            case R.id.test:

                // Sends a device photo command directly, without the local capture takePhoto
                // schedules.
                ClientManager.getClient().tryToTakePhoto(sendResponse);

                break;
            default:
                break;
        }
    }


    private void pano() {

        // Panorama is refused offline, in fix mode, in VR, on the VGA stream and while one is
        // running.
        if (!online)
            return;
        if (isFix)
            return;
        if (isVr) {
            return;
        }
        if (isVga)
            return;
        if ((panoN > 0))
            return;
        //防抖动处理

        if (AppUtils.isFastDoubleClick(1000))
            return;
        // Asks for a speed from 0 to 50, 25 by default.
        EditDialog editDialog = new EditDialog(this);
        editDialog.setOnclickListener(getString(R.string.cancel), getString(R.string.submit), new EditDialog.OnclickListener() {
            @Override
            public void onNoClick() {
                isPanorama = false;
            }

            @Override
            public void onYesClick(String time) {
                // Starts the flight loop so the panorama yaw is sent.
                sendHandler.post(rcRunnable);

                isPanorama = true;

                if (isPanorama) { //全景


                    initVideoC();
                    mVideoCapture.setPano(true);

                    // An empty answer uses 25, giving panoSpeed 175.
                    if (time.isEmpty())
                        time = "25";
                    panoSpeed = Integer.parseInt(time) + 150;
                    // Message 35 starts the first step; 12 ticks of progress follow the 12
                    // pictures.
                    mHandler.sendEmptyMessage(35);

                    ToastUtils.show(R.string.pano_tip);

                    showDownload(12);


                } else {
                    if (mVideoCapture != null)
                        mVideoCapture.setPano(false);
                    OpencvStitcher.stitchImageRelease();//重启全景也要重启
                }

                Dbug.i("ggppptime", "onYesClick" + time + " , " + panoSpeed);


            }
        });
        editDialog.setTitle(getString(R.string.pano_camera));
        editDialog.setMessage("0 - 50");
        editDialog.setDefaultNum("25");
        editDialog.setRange(0, 50);
        editDialog.show();

    }


    //闭障
    private void bizhang() {

        // Obstacle detection needs camera 0.
        if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {

            ToastUtils.show(R.string.isrear);
            return;
        }
        // Starting needs confirmation; the dialog's choice decides.
        if (!mBiZhang) {

            GpsDialog gpsDialog = new GpsDialog(this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean choose) {

                    if (choose) {

                        // The flight loop is started when the rockers are off, since detection
                        // sends its own limits.
                        if (!isRoker) {
                            sendHandler.postDelayed(rcRunnable, 200);
                        }

                        // Other detection modes stop before decoding and obstacle detection start.
                        decodecRunning = false;
                        mDetectionHand = false;
                        followFaceMode = false;
                        palmVideo = false;
                        startDecode();
                        startDetectionBiZhang();
                        con_bizhang.setImageResource(R.mipmap.bizhang_pre);
                        mFuncNUm = 12;
                        protocolHuiYuan.setOV(true);
                    }
                }
            });
            gpsDialog.setdMessage(R.string.bz_msg);
            gpsDialog.show();

        }
        //关闭
        else {
            // Stopping clears every detection flag and the obstacle state in protocolHuiYuan.
            mFuncNUm = -1;

            mDetectionFace = false;
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            mBiZhang = false;
            mIsBiZhang = false;
            con_bizhang.setImageResource(R.mipmap.bizhang);
            tip_bizhang.setVisibility(View.GONE);
            protocolHuiYuan.setOV(false);

        }

    }


    //关闭模板拍照，，，直接回到主界面
    private void returnCtrl() {

        // Leaves master mode and palm follow, stops recording, clears MV features and restores the
        // flight controls.
        if (!flyMode)
            setMode(null);
        if(followPalm)
            setPalmFollow(null);
        boolean m = isRoker;
        if (isRecording || isRecordPrepared)
            stopLocalRecording();

        cancelMusicFun();

        visibleMusic(false);
    }

    /*
     * 关闭旋转、滤镜和选中音乐提示
     */
    private void cancelMusicFun() {

        // Rotate mode is ended with zoom 1 and angle 0.
        if (isRotate) {
            isRotate = false;
            mStreamView1.setSize(1, 1);
            scaleWidth = 1;
            videoScale = scaleWidth;
            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }

        // MV mode, filter and song are cleared, and the filter removed from the main player.
        isMVMode = false;
        isFilter = false;
        showOrHideSelectedMuisc(false);


        filterNumber = 0;
        splitNumber = 0;
        mStreamView1.setFilter(filterNumber);
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);

    }

    //打开虚拟云台
    private void showPtz() {

        // The gimbal zooms to 3x and resets the pan; off returns to 1x.
        isShowPtz = !isShowPtz;
        if (isShowPtz) {
            rudderLessX = 0;
            rudderLessY = 0;

            setScaleOfIjk(3.0f);
            ptz_picture.setVisibility(View.VISIBLE);
            tranRudder.setVisibility(View.VISIBLE);

        } else {
            setScaleOfIjk(1.0f);
            ptz_picture.setVisibility(View.INVISIBLE);
            tranRudder.setVisibility(View.INVISIBLE);

        }


    }

    /*
     * 旋转
     */
    private void setRotate() {

        // Rotate mode switches off the rockers and resets the view; the first time it shows tips
        // for 3 s.
        isRotate = !isRotate;

        if (isRotate) {

            if (isRoker) { //取消遥控
                isRoker = false;

                rokerOff();
                con_hide.setBackgroundResource(R.mipmap.mv_game);


            }
            //设置按钮动态背景
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);

            if (firstRotate) {
                firstRotate = false;
                mHandler.sendEmptyMessageDelayed(29, 3000);
            }
            resetRS();

        } else {

            mStreamView1.setSize(1, 1);
            scaleWidth = 1;
            videoScale = scaleWidth;
            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }

    }


    /*
     * 开启gps 上行 收取 端口，
     */
    private void startGpsUdp() {

        // The singleton UDP client is set up once with this listener.
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
            clientGPS.setUpdate(false);

        }
        // When connected the link starts and the flight loop follows after 200 ms; exceptions
        // leave the link as it was.
        if (ClientManager.getClient().isConnected()) {

            try {
                clientGPS.startGpsUdp(40);
                clientGPS.resume();
                sendHandler.postDelayed(rcRunnable,200);
            } catch (Exception e) {

            }

        }


    }

    /**
     * 关闭gps更新
     */
    private void closeGpsUdp() {

        // Stops updates, pauses, and drops the listener and client.
        if (clientGPS != null) {

            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);

            clientGPS.releaseListener();
            clientGPS = null;
        }

    }

    private class Countdown extends CountDownTimer {
        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {

            // Elapsed = MAX_VID_DURATION - remaining: with 165,000 and 120,000 left, 45,000 ms, so
            // progress 45 and frameTotalEnd 45000/40 = 1125.
            int msecond = (int) millisUntilFinished;
            int total = MAX_VID_DURATION - msecond;
            tvRecTime.setText(DateUtil.getTime(msecond));
            musicProgress.setProgress((int) Math.round(total / 1000f));

            String current_date =
                    Common.intToTime2((int) Math.round(total / 1000f));
            frameTotalEnd = (total / frameRateTime);
            current_time.setText(current_date + "");
        }

        @Override
        public void onFinish() {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            if (!isRotate)
                takeVideo(null);
            else
                takeVideo(null);
        }
    }

    private void unpackRXData(byte[] RXdataBuf) {
        // Frames shorter than 6 bytes are dropped; byte 3 is the command.
        if (RXdataBuf == null || RXdataBuf.length < 3 + 3) {
            return;
        }
        switch (BufChangeHex.byteToInt(RXdataBuf[3])) {
            case 100:
                if (RXdataBuf.length <= 3 + 14) {
                    break;
                }
                // Command 100 carries the controller ID in bytes 14-17 when byte 4 is 0x10; any
                // other value marks it unverified.
                if (RXdataBuf[3 + 1] == 0x10) {
                    protocolGPS.verify = true;
                    protocolGPS.rxID0 = RXdataBuf[3 + 11];
                    protocolGPS.rxID1 = RXdataBuf[3 + 12];
                    protocolGPS.rxID2 = RXdataBuf[3 + 13];
                    protocolGPS.rxID3 = RXdataBuf[3 + 14];
                    Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x64 100  true");
                } else {
                    protocolGPS.verify = false;
                    Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x64 100  false");
                }
                Dbug.i("ReceiveDataGps" + 0, "hw_Version= " + BufChangeHex.byteToInt(RXdataBuf[3 +
                        4], RXdataBuf[3 + 3]) +
                        ",checkSum_Version= " + BufChangeHex.byteToInt(RXdataBuf[3 + 6], RXdataBuf[3 + 5]) +
                        ",sw_devVersion= " + BufChangeHex.byteToInt(RXdataBuf[3 + 8], RXdataBuf[3 + 7]) +
                        " ,sw= " + BufChangeHex.toHex(new byte[]{RXdataBuf[3 + 10], RXdataBuf[3 + 9],
                        RXdataBuf[3 + 8], RXdataBuf[3 + 7]}));
                protocolGPS.needInitialized = false;
                protocolGPS.needNormalCmd = false;
                break;
            // Command 101 is plane data for the GPS protocol.
            case 101:
                protocolGPS.needInitialized = false;
                protocolGPS.setPlaneData(RXdataBuf);

                break;
            // Command 102 byte 6 is calibration status: 16 started, 17 succeeded, 18 failed.
            case 102:
                if (RXdataBuf.length <= 3 + 3) {
                    break;
                }
                switch (BufChangeHex.byteToInt(RXdataBuf[3 + 3])) {
                    case 16:
                        ToastUtils.show(mApplication.getString(R.string.calibration));
                        break;
                    case 17:
                        ToastUtils.show(mApplication.getString(R.string.calibration_success));
                        break;
                    case 18:
                        ToastUtils.show(mApplication.getString(R.string.calibration_fail));
                        break;

                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 48:
                    case 49:
                    case 50:
                    case 64:
                        break;
                    case 129:
                    case 130:
                    case 131:
                    case 132:
                    case 133:
                    case 134:
                    case 135:
                    case 136:
                    case 137:
                    case 138:
                    case 139:
                        break;
                    default:
                        break;
                }
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x66 ");
                break;


            case 107:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x6B ");
                break;


            case 109:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x6D ");
                break;
            case 108:

                break;
            case 110:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x6E ");
                break;

            case 112:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x70 ");
                break;
            case 113:
                if (RXdataBuf.length <= 3 + 3) {
                    break;
                }
                int hw = BufChangeHex.byteToInt(RXdataBuf[3 + 3]);

                break;
            // 0xA0 carries a key code in byte 6: 1 photo, 2 start video, 4 stop video.
            case 0xA0: //拍照/录像指令
                if (RXdataBuf.length <= 3 + 3) {
                    break;
                }
                int tackeEvent = BufChangeHex.byteToInt(RXdataBuf[3 + 3]);
                switch (tackeEvent) {
                    case 1:
                        takePhoto(null);
                        break;
                    case 2:
                        if(!isRecordPrepared) takeVideo(null);
                        break;
                    case 4:
                        if(isRecordPrepared)takeVideo(null);
                        break;
                }
                break;
        }


        // Frame length is the 16-bit value from bytes 5 and 4 plus 7: a length field of 10 puts
        // the next frame at offset 17.
        int dataLength = BufChangeHex.bytesToInt(new byte[]{
                RXdataBuf[3 + 2], RXdataBuf[3 + 1]}) + 3 + 4;
        // A chained frame is parsed only when at least its two header bytes fit in the buffer.
        if (dataLength <= 0 || dataLength + 1 >= RXdataBuf.length) {
            return;
        }

        // 后面还有一帧数据时继续解析
        if (RXdataBuf[dataLength] == 0x46 && RXdataBuf[dataLength + 1] == 0x48) {
            Dbug.i("HDManualCtrlActivityTAG", "unpack data RX dataLength = " + dataLength);
            byte[] tmpBuf = new byte[RXdataBuf.length - dataLength];
            System.arraycopy(RXdataBuf, dataLength, tmpBuf, 0, tmpBuf.length);
            unpackRXData(tmpBuf);
        }

    }

    private void initVideoViewRecord() {
        // GL frames of the main player arrive here while recording or a GL photo is armed.
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {

            @Override
            public void onBuffer(final IntBuffer intBuffer) {
                if (isRecordPrepared) {
                    // The encoder starts on the first frame at surface size, scaled to videoWidth
                    // x videoHeight.
                    if (!recording) {
                        String currentTimeMillis = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis()
                                + ".mp4";
                        oldVideoUrl = currentTimeMillis;
                        mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(
                                currentTimeMillis,
                                mStreamView1.getSurfaceWidth(),
                                mStreamView1.getSurfaceHeight(),
                                videoWidth, videoHeight, 12441600, false, null, HDManualCtrlActivity.this));
                        mRecordEncoder.setTextureId(0);
                        recording = mRecordEncoder.isRecording();
                    }
                    // Up to two extra copies catch up the clock: at 25 fps after 10 s, 250 are
                    // due; at 220, the frame goes out three times (221, 222, 223).
                    int currentRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                    int timeFrames = 1000 / currentRate;
                    IntBuffer intBufferCopy = intBuffer.duplicate();
                    mRecordEncoder.frameAvailable(timeFrames, videoFPS, intBufferCopy);
                    videoFPS++;
                    // 帧数落后于录制时长时补帧
                    if (videoFPS < secondCount * currentRate) {
                        mRecordEncoder.frameAvailable(timeFrames, videoFPS, intBufferCopy);
                        videoFPS++;
                    }
                    if (videoFPS < secondCount * currentRate -20) {
                        mRecordEncoder.frameAvailable(timeFrames, videoFPS, intBufferCopy);
                        videoFPS++;
                    }
                    Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onBuffer videoFPS= " + videoFPS);
                } else if (recording) {
                    // The first frame after recording stops ends the GL recording and registers or
                    // merges the file.
                    mStreamView1.startRecordState(isRecordPrepared);
                    mRecordEncoder.stopRecording();
                    recording = false;
                    if (selectedMusic&&song!=null&&song.getPath()!=null) {
                        mHandler.removeMessages(28);
                        mHandler.sendEmptyMessageDelayed(28, 1000);

                    } else pushData(true, oldVideoUrl);

                }
                if (isTakeOnMediaPhoto) {
                    isTakeOnMediaPhoto = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Dbug.i("HDManualCtrlActivityTAG", " 拍照 onBuffer");
                            final String mTimeStamp = AppUtils
                                    .getLocalPhotoName();
                            String photoPath = AppUtils.getCameraPath()
                                    + File.separator
                                    + mTimeStamp;
                            savePathOfmpeg = photoPath;
                            Bitmap bitmap = Bitmap.createBitmap(mStreamView1.getSurfaceWidth(), mStreamView1.getSurfaceHeight(),
                                    Bitmap.Config.ARGB_8888);
                            intBuffer.rewind();
                            bitmap.copyPixelsFromBuffer(intBuffer);
                            bmp = BitmapUtil.getBitmapSizeByC(bitmap, 256, 144);

                            Bitmap newBM = null;
                            if (isFrontCamera)
                                newBM = BitmapUtil.adjustBitmapSizeByC(bitmap, MainApplication.PICTURE_WIDTH, MainApplication.PICTURE_HEIGHT, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            else
                                newBM = BitmapUtil.adjustBitmapSizeByC(bitmap, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            mHandler.sendEmptyMessage(38);
                            if (AppUtils.bitmapToFile(mApplication.getApplicationContext(), newBM, photoPath, mTimeStamp,
                                    99)) {
                                if (!newBM.isRecycled()) {
                                    newBM.recycle();
                                }
                            }
                            System.gc();
                            FileUtil.notifyUpdate(mApplication.getApplicationContext(),
                                    new File(photoPath),
                                    "image/jpeg");
                        }
                    }).start();

                }
            }

            @Override
            public void onError(String where) {
                if (where.contains("failed")) {
                    ToastUtils.show(R.string.recordtip);
                    waitting.setVisibility(View.GONE);
                }
                if (isRecordPrepared) stopLocalRecording();
                if(mHandler!=null)mHandler.sendEmptyMessage(25);
            }
        }, false);
    }

    private void initRecordFBO() {
        if (mRecordEncoder == null) {
            mRecordEncoder = new CameraRecordEncoder2();
            mRecordEncoder.setCallback(new RecordOpenGLCallback() {
                @Override
                public void onSuccess(String savePath) {
                    if (selectedMusic&&song!=null&&song.getPath()!=null) {
                        mHandler.removeMessages(28);
                        mHandler.sendEmptyMessageDelayed(28, 1000);

                    } else

                        pushData(true, savePath);

                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tip = getString(R.string.take_video_open_failed);
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                tip += "--" + getString(R.string.request_sdcard_permission);
                            }
                            ToastUtils.show(tip);
                            stopLocalRecording();
                        }
                    });
                }
            });
            recording = mRecordEncoder.isRecording();
        }
    }

    @Override
    public void onProgress() {

    }

    private void setSelectNum(int num){

    }
    private void showPicture() {

    }

    private void visibleTip() {

    }

    private void showFuncDialog() {
        if (gpsFuncDialog == null) {
            gpsFuncDialog = new GpsFuncDialog(HDManualCtrlActivity.this, new GpsDialogListener() {
                @Override
                public void on_gps_dialog_listener(int ret, int what) {
                    Dbug.i("HDManualCtrlActivityTAG", "gpsFuncDialog return= "+ret);
                    if(ret!=-1)mFuncNUm=-1;
                    switch (ret) {
                        case 0:
                            manualBtnClick(null);
                            break;
                        case 2:
                           openPalmVideo(null);
                            break;
                        case 3:
                            switchCamera(null);
                            break;
                        case 4:
                           setMode(null);
                            break;
                        case 5:
                           openFix(null);
                            break;
                        case 6:
                          setPalmFollow(null);
                            break;
                        case 7:
                           pano();
                            break;
                        case 8:
                            vr(null);
                            break;
                        case 9:
                           onHead(null);
                            break;
                        case 10:
                            drawline(null);
                            break;
                        case 11:
                          hdRev(null);
                            break;
                        case 12:
                         bizhang();
                            break;
                        case 13:
                            ToastUtils.show(R.string.func_mode_light_tip);
                            isLightOn = !isLightOn;
                            if (isLightOn) {
                                con_light.setImageResource(R.mipmap.btn_light_on);
                            } else {
                                con_light.setImageResource(R.mipmap.btn_light_off);
                            }
                            protocol1.setLightState(isLightOn);

                            break;

                    }
                   menuShow=false;
                }
            },1);
        }
        gpsFuncDialog.setRearExit(mApplication.getDeviceSettingInfo().isExistRearView() && mApplication.getDeviceDesc().isSwitch_rear_state());
        gpsFuncDialog.setPIPExit(hasFix && mApplication.getDeviceDesc().isPip_state());
        gpsFuncDialog.setPanoExit(mApplication.getDeviceDesc().isPano_state());
        gpsFuncDialog.setBodyFollowMode(mApplication.getDeviceDesc().isBody_state());
        gpsFuncDialog.setPalmFollowMode(mApplication.getDeviceDesc().isPlam_state());
        gpsFuncDialog.setPalmMode(mApplication.getDeviceDesc().isGesture_state());
        gpsFuncDialog.setBizhangMode(mApplication.getDeviceDesc().isBizhang_state());
        gpsFuncDialog.show(mFuncNUm);
    }
    private void updateDeleteUI(FileInfo selectInfo) {

    }

}

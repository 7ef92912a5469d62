package com.belrelin.rxdrone;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolCallback;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.ICommon;
import com.micro.util.CommandManager;
import com.micro.view.annotation.ViewInject;
import com.opencvstitcher.OpencvStitcher;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.PathView;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;
import com.belrelin.widget.TranRockerBgView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.jieli.lib.stream.util.Dbug;
import com.libyuv.util.YuvUtil;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.core.CvType;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.util.ZoomJpgThread;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.micro.ViewUtils;
import com.opencv.openCVJni;
import com.belrelin.service.CommunicationService;
import java.io.File;
import java.util.concurrent.Executors;
import org.opencv.android.Utils;
import org.opencv.imgproc.Imgproc;
import android.content.IntentFilter;
import com.fh.util.MsgCallback;
import android.content.res.Configuration;
import android.view.KeyEvent;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.micro.view.annotation.event.OnClick;
import com.belrelin.dialog.MasterHelpDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.daldanex.activity.AlbumListActivity;
import com.belrelin.dialog.EditDialog;
import android.app.Activity;
import android.os.Environment;
import com.fh.hdutil.BitmapUtil;
import com.fh.util.StorageUtil;
import android.content.Context;
import android.net.Uri;
import com.fh.hdutil.PathUtil;
import com.daldanex.utils.MusicControlUtils;
import java.util.Timer;
import java.util.TimerTask;
import android.os.CountDownTimer;
import com.fh.util.TimeFormate;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.utils.DateUtil;
import com.belrelin.bean.FileInfo;
import com.belrelin.dialog.RenderDialog;
import io.microshow.rxffmpeg.VideoUitls;
import android.content.BroadcastReceiver;
import com.jieli.lib.stream.beans.StateInfo;
import com.micro.util.PreferencesHelper;
import com.belrelin.widget.MyCountTimer;

/**
 * 手动控制界面
 *
 */
/*
 * Click handlers and helpers for the manual flight screen: palm and face
 * following, headless and return-home commands, speed selection, recording,
 * video and panorama capture.
 */
/**
 * 套件透传操作界面
 */
public class ManualCtrlActivity extends AppCompatActivity
        implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
	
	/**
	 * Container for the hidden-wheel rudders; showFlyMode shows it and hideFlyMode hides it only
	 * when operationgMode is 3.
	 */
	private LinearLayout hide_layout;
	/**
	 * Whether the extra-function menu is open; mMenu toggles it only in flight mode, and hideMenu,
	 * showMode and setMode clear it.
	 */
	private boolean menuShow;

	private LayoutInflater inflater;
	/**
	 * Second camera-switch button; vga2 forwards its click to vga, and visibleMusic hides it while
	 * MV mode is shown.
	 */
	@ViewInject(R.id.con_vga2)
	private ImageView switchCamera2;
	/**
	 * Public upper zoom bound; setScaleOfIjk clamps to the same value of 4 through its own literal
	 * rather than this constant.
	 */
	public static final float SCALE_MAX = 4.0f;
	private static final float SCALE_MIN = 0.2f;
	/**
	 * Scale animated by xuanRunnable, which bounces it between about 0.1 and 1.3 in steps of 0.07
	 * while the picture spins.
	 */
	private float scaleSelf;
	/**
	 * Spin angle in degrees advanced by xuanRunnable; viewTouch seeds it from the finger's angle
	 * around the screen centre, and it returns to 0 once it passes plus or minus 720.
	 */
	private int degreeSelf;

	/**
	 * Set by vga before it stops the stream, so that the close reply reopens the front stream at
	 * currentSizePosition instead of detaching the listener. A front-open reply whose third
	 * parameter is "1" clears it again.
	 */
	private boolean isSelectRTSLevel;

	private boolean sendFlag;
	/**
	 * Handler on sendThread's looper, created in onResume; rcRunnable reposts itself on it, so the
	 * 40 ms sending loop never runs on the main thread.
	 */
	private Handler sendHandler;


	/**
	 * Size index used when reopening the front stream: vga sets 0 with VGA on and 1 with it off,
	 * and the front-open reply uses it to choose the video and photo save sizes.
	 */
	private int currentSizePosition = 1;


	private boolean isInitData;


	/**
	 * Application object cast in onCreate; it holds the SD card state, the last stream state,
	 * device settings and the click sounds used across this screen.
	 */
	public MainApplication mApplication;

    // 广播，指令控制类
	private CommandHub mCommandHub;
	/**
	 * Motion buttons of the classic layout; both send code 6 through LongTouchSendCmd, which only
	 * sets motionPress while the finger stays down.
	 */
	@ViewInject(R.id.motion_left_ma)
	private Button leftmotion;
	@ViewInject(R.id.motion_right_ma)
	private Button rightmotion;
	/**
	 * Mode button; setMode toggles between flight and master mode and swaps this image to match.
	 */
	@ViewInject(R.id.mode_layout)
	private ImageView mode_layout;
	/**
	 * Layout behind the video; vr clears its background when VR starts.
	 */
	@ViewInject(R.id.h_ac)
	RelativeLayout h_ac;

	// 着陆按钮
	@ViewInject(R.id.con_land)
	private ImageView con_land;

	/**
	 * Label shown while a recording is merged with music or transcoded; message 17 hides it when
	 * the encoder or VideoManager reports back.
	 */
	@ViewInject(R.id.waitting)
	TextView waitting;
    /**
     * manual &motion
     */
    // 仿真摇杆
	@ViewInject(R.id.manualView_ma)
	private ManualView manualView;
	/**
	 * Original file name of the last job given to startZoomJpegThread; a repeat of the same name
	 * is dropped so each picture is scaled once.
	 */
	private String lastFileName;
	/**
	 * Camera folder path under external storage, built and created by initFile.
	 */
	String recordDir;
    // 手指画
	private RectView mRectView;
    //相机现在使用的模式
    private int mState = 0;

	private static final int DEFAULT_INTERVAL_TIME = 600;
	private static final String TAG = "PreviewActivityTAG";
	/** 定义各种功能常量 */
	private static final int MSG_TAKE_VIDEO = 0xABC0;
	/**
	 * Photo request message; like MSG_TAKE_VIDEO, the receiver posts it again once a status 0001
	 * reply shows the mode switch this request asked for has completed.
	 */
	private static final int MSG_TAKE_PHOTO = 0XABC1;
	private static final int MSG_BROWSE_FILE = 0XABC2;
	/**
	 * Handled by mHandler, which only reads its int payload and does nothing else with it.
	 */
	private static final int MSG_UPDATE_RECORDING_UI = 0XABC3;
	/**
	 * Digit table for appendHex; a nibble value from 0 to 15 indexes its character.
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Equals 104,857,600 bytes: 50 * 1024 * 1024 is formed in int as 52,428,800, well inside
	 * range, and the long 2 widens the final product.
	 */
	private static final long DEFAULT_VIDEO_SIZE = 50 * 1024 * 1024 * 2L;

	public static long PBStartTime;
	public static long PBStopTime;

    /**
     * Reconnect message code; handlerCallback skips it together with message 14.
     */
    private final int MSG_NET_RECONNECT = 241;
	private PackageInfo info;
	/** 右手模式和左手模式切换标志变量 */
	private boolean rightmode;
    // 左摇杆背图
	@ViewInject(R.id.classic_left_layout_ma)
	private RelativeLayout classicLeft;
    // 右摇杆背图
	@ViewInject(R.id.classic_right_layout_ma)
	private RelativeLayout classicRight;
	
	/**
	 * Touch area for the left hidden wheel in layout mode 3; hideRockerInit routes its touches to
	 * rudderLTouch.
	 */
	@ViewInject(R.id.left_layout_hide)
	private View left_layout_hide;
    // 左摇杆
	private RockerBgView leftRudder_hide;
	
	/**
	 * Touch area for the right hidden wheel; hideRockerInit routes its touches to rudderRTouch.
	 */
	@ViewInject(R.id.right_layout_hide)
	private View right_layout_hide;
    // 右摇杆
	private RockerBgView rightRudder_hide;
	/**
	 * Left classic pad used in right-hand mode; showFlyMode shows this pair instead of classicLeft
	 * and classicRight when rightmode is set.
	 */
	@ViewInject(R.id.righthand_classic_left_layout_ma)
	private RelativeLayout rightClassicLeft;
    // 右手摇杆背图
	@ViewInject(R.id.righthand_classic_right_layout_ma)
	private RelativeLayout rightClassicRight;

	// 左右方向遥感控制
    // 顶部摇杆
	@ViewInject(R.id.topRudder_ma)
	private LeftRockerBgView topRudder;
	// 微调控制
    // 微调
	@ViewInject(R.id.trim_1)
	private MicroTrimView trim1;
	/**
	 * The trim sliders; setTrim attaches trim1CB to trim4CB and restores saved positions when
	 * issave is set.
	 */
	@ViewInject(R.id.trim_2)
	private MicroTrimView trim2;
	@ViewInject(R.id.trim_3)
	private MicroTrimView trim3;
	@ViewInject(R.id.trim_4)
	private MicroTrimView trim4;
	// 云台拖拽控制屏幕
    @ViewInject(R.id.tranRudder)
    private TranRockerBgView tranRudder;//虚拟摇杆

	// 云台方向控制
	@ViewInject(R.id.roll_left_img_ma)
	private ImageView leftRLeft;
	/**
	 * Gimbal buttons of the left layout; LongTouchSendCmd codes 2 and 3 move channel 1, codes 4
	 * and 5 move channel 2.
	 */
	@ViewInject(R.id.roll_right_img_ma)
	private ImageView leftRRight;
	@ViewInject(R.id.pitch_up_img_ma)
	private ImageView leftRUp;
	@ViewInject(R.id.pitch_down_img_ma)
	private ImageView leftRDown;

	// 左手控制按钮（前后左右）
	@ViewInject(R.id.left_up_img_ma)
	private ImageView leftUp;
	/**
	 * Sends code 1, which holds channel 3 at 85 while pressed; leftUp above sends code 0, which
	 * holds it at 165.
	 */
	@ViewInject(R.id.left_down_img_ma)
	private ImageView leftDown;
	@ViewInject(R.id.roll_left_imgr_ma)
	private ImageView rightLLeft;
	@ViewInject(R.id.roll_right_imgr_ma)
	private ImageView rightLRight;
	@ViewInject(R.id.pitch_up_imgr_ma)
	private ImageView rightLUp;
	@ViewInject(R.id.pitch_down_imgr_ma)
	private ImageView rightLDown;

	// 右手控制按钮（前后左右）
	@ViewInject(R.id.left_up_imgr_ma)
	private ImageView rightUp;
	@ViewInject(R.id.left_down_imgr_ma)
	private ImageView rightDown;

	/**
	 * Hold mode from the "hold_mode" extra, true by default. While it is set, workHandler's
	 * recentre messages leave the channels as they are, and onResume and rokerOn start channel 3
	 * at 0 instead of 128.
	 */
	private boolean isHold;

    //发送命令标示
    private boolean isCmdSend = false;

	/**
	 * Recording size for the non-VGA encoder; onCreate chooses 1920x1080 when VIDEO_SIZE is 1920
	 * and 1280x720 for every other value.
	 */
	private int videoWidth = 1280;
	private int videoHeight = 720;
	private boolean isFill = true;
	private int mTransMode = 1;

	private int languageMode;
	/**
	 * Display metrics filled by motionViewInit before the sensor starts.
	 */
	private DisplayMetrics dm;
    // 录像、录屏处理类
	private AVIStreamer mAVIStreamer;
	/**
	 * Main-thread handlers for the recording clock and the blinking record marker, created once in
	 * onResume.
	 */
	private Handler hRecTime;
	private Handler hRecFlag;
	/**
	 * Channel state that rcRunnable packs and sends; touch handlers, the tilt callback, classic
	 * button threads and the tracking threads all write into it.
	 */
	private Protocol1 protocol1 = new Protocol1();              //飞行控制协议1
	/**
	 * Second protocol object; rcRunnable copies protocol1's four channels into it before sending
	 * when isQuanzhi is set or the device reports protocol version "2".
	 */
	private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
	/**
	 * True while the on-screen rudder drives the channels; setZhongli flips it together with tilt
	 * mode, and onDestroy stops the sensor only when it is false.
	 */
	private boolean isManual = true;
	ProtocolCallback pcb = new ProtocolCallback();

	/**
	 * Vertical screen centre computed from the first frame; sendFollowData measures vertical
	 * offsets from it with a 30-pixel dead band on each side.
	 */
	private float initWidth;
	private float initHeight;

	// 记录舵机在view中的位置
	private float xLeftEvent;
	/**
	 * With xLeftEvent, the top-left corner of the left hidden wheel from the touch that placed it;
	 * later moves are handed to the wheel as offsets from this corner.
	 */
	private float yLeftEvent;
	/**
	 * With yRightEvent, the same corner for the right hidden wheel, set by rudderRTouch on
	 * finger-down.
	 */
	private float xRightEvent;
	private float yRightEvent;

	/**
	 * Editor over the "data" preferences, obtained in getEditor; the trim callbacks commit through
	 * it when issave is set.
	 */
	private SharedPreferences.Editor editor;

	// 调整界面标志
	private boolean issave;

	/**
	 * Half the screen width from the first frame; sendFollowData treats 80 pixels either side of
	 * it in flight mode, or 70 in master mode, as centred.
	 */
	private float pScreenWidth;

	// 定义数学计算变量
	private double twoPointDistance;// 两点之间的距离
	private double move2CenterDistance;// 移动点到中心点的距离
	private double down2CenterDistance;// 按下点到中心点的距离
    /**
     * Colour letter of the followed box: "G" once the native detector marks a box green, after
     * which non-green boxes are no longer drawn; mode changes, chooseMode and masterRunnable put
     * it back to "R".
     */
    String colorG = "R";
	/**
	 * Created on the first panorama shot and reused; saveMergePicture adds frames to it and
	 * finishes the stitch.
	 */
	private OpencvStitcher opencvStitcher;                     //拼图工具
	/**
	 * Fix button; showMenu shows it only when WIFI_Name is not 1 and hasFix is set, and hideMenu
	 * hides it.
	 */
	@ViewInject(R.id.con_fix)
	private Button con_fix;

	@ViewInject(R.id.con_filter)
	private ImageView con_filter;

    //是否有校准
	private boolean hasFix = false;

	/**
	 * Control layout from the "operateMode" preference, 4 by default: 0 classic buttons with the
	 * top rudder, 1 adds tilt control, 2 the plain rudder view, 3 floating hidden wheels; 4
	 * matches none of these branches.
	 */
	private int operationgMode;
	/**
	 * Panorama shots taken so far; panoImage refuses to start while it is above 0, and
	 * saveMergePicture resets it after stitching.
	 */
	private int panoN;                                  //全景拍照照片数量
	/**
	 * Channel 4 value held during each panorama turn: 150 plus the dialog's 0 to 100, so 180 for
	 * the default of 30.
	 */
	private int panoSpeed;
	@ViewInject(R.id.con_panorama)
	ImageView con_panorama;
	/**
	 * Arms the next panorama shot: message 35 sets it, and the next video frame clears it, takes
	 * the shot and schedules the following message 35.
	 */
	private boolean isPanoramaA;

	/**
	 * Decode options, ARGB_8888, created in onCreate and used for every frame decode in onVideo.
	 */
	private BitmapFactory.Options mOptions;
	// Written by the stream thread and read by the detection threads, which wait for it in a loop.
	private volatile Bitmap mBitmap;
	/**
	 * Button shown in master and MV modes; returnControl leaves those modes when it is pressed.
	 */
	@ViewInject(R.id.con_return_control)
	private ImageView return_control;
	@ViewInject(R.id.con_rl_stop)
	private RelativeLayout con_stop;
	@ViewInject(R.id.con_music_select)
	private ImageView con_music_select;

	/**
	 * Four-channel frame buffer sized from the first frame; startDetectionFace waits until it
	 * exists before converting.
	 */
	private Mat mMat;
	private MatOfRect mObject;
	
	/**
	 * Single-channel copy of mMat whose native address is handed to the face detector on each
	 * pass.
	 */
	private Mat mMatGray;
    //当前时间
	@ViewInject(R.id.current_time)
	TextView current_time;
    //总时间
	@ViewInject(R.id.total_time)
	TextView total_time;
	/**
	 * Counter raised by timerunnable on each of its one-millisecond reposts.
	 */
	int time;
	/**
	 * Counts tilt messages that carry no step flag while the motion rudder is pressed; channel 2
	 * recentres on every 70th.
	 */
	int mStep;
	// 灰度标记
	private boolean grayFlag;
	@ViewInject(R.id.con_takephoto)
	private ImageView takephoto;
	@ViewInject(R.id.con_time)
	private ImageView tv_time;
	@ViewInject(R.id.con_rockercon)
	private ImageView con_rockercon;

	@ViewInject(R.id.con_takeoff)
	private ImageView con_takeoff;
    // 身体跟随
	@ViewInject(R.id.con_body)
	private ImageView con_body;
	@ViewInject(R.id.con_menu)
	private ImageView con_menu;
	@ViewInject(R.id.con_hide)
	private ImageView con_hide;
	@ViewInject(R.id.con_back)
	private ImageView con_back;
	@ViewInject(R.id.con_file_ma)
	private ImageView con_file;
	@ViewInject(R.id.con_file1)
	private ImageView con_file1;

	@ViewInject(R.id.con_drawline)
	private ImageView con_drawline;
	/**
	 * Trail-drawing mode; while it is set, rockercon and setMode refuse to act and the plain
	 * rudder view stays shown.
	 */
	private boolean drawline;

	@ViewInject(R.id.gesture_thum)
	private ImageView gesture_thum;

	@ViewInject(R.id.con_video)
	private ImageView takevideo;
	/**
	 * Progress bar found in initView and driven step by step by downloadRunnable.
	 */
	private MyProgressBar download_progress;
	@ViewInject(R.id.con_zhongli)
	private ImageView motionBtn;
	@ViewInject(R.id.motionView)
	private MotionView motionView;
	@ViewInject(R.id.con_return)
	private ImageView con_return;
	@ViewInject(R.id.con_music)
	private ImageView con_music;

	@ViewInject(R.id.con_rev)
	private ImageView con_rev;
	@ViewInject(R.id.con_roll)
	private ImageView rollView;


	/**
	 * True from the panorama dialog's confirm until stitching ends; downloadRunnable stops
	 * reposting itself while it is set and advances once per shot instead.
	 */
	private boolean isPanorama;                         //判断是否开启全景拍照

    //倒计时
	private Countdown mCountdown;

	/**
	 * Handler on sendThread's looper running handlerCallback; onDestroy empties and nulls it,
	 * which sendFollowData checks before use.
	 */
	private Handler workHandler; 


	/**
	 * Largest pan offsets for the current zoom, recomputed by the pan pad on each report and used
	 * by setSelfPivot to clamp.
	 */
	float maxH;
	float maxW;

	/**
	 * Song picked in the music library; its path and duration drive MV recording, the countdown
	 * and the later merge.
	 */
	Song song;
    // 无人机云台
	@ViewInject(R.id.ptz_layout)
	private RelativeLayout ptz_layout;
    @ViewInject(R.id.ptz_picture)
    private ImageView ptz_picture;//虚拟摇杆背景
    //选择的音乐
	@ViewInject(R.id.tv_music_name)
	private TextView tvMusicName;
	
	/**
	 * Folder and file name of the last local snapshot; startZoomJpegThread shows the name in a
	 * toast when its job succeeds.
	 */
	private String savePhotoName;
	private String savePhotoPath;
	/**
	 * Screen pixels per frame pixel on each axis, set from the first frame; detection boxes are
	 * multiplied by them and master-mode touches divided by them.
	 */
	private float mWidthRatio;
	private float mHeightRatio;
    //音乐删除
	@ViewInject(R.id.iv_music_del)
	private ImageView ivMusicDel;
    //歌曲进度条
	private SeekBar musicProgress;

    // 无头模式
	@ViewInject(R.id.con_nohead)
	private ImageView onhead;

    // 切换摄像头
	@ViewInject(R.id.con_vga)
	private ImageView switchCamera;

	@ViewInject(R.id.con_rotate)
	private ImageView con_rotate;

	/**
	 * True while vga has selected the VGA stream; it blocks mode changes and panoramas and makes
	 * takeVideo encode 1280x720 at 25 fps.
	 */
	private boolean isVga;

	/**
	 * Both values are kept as strings so they can be sent to the device as they are. They start at
	 * "0" and "5".
	 */
    //打开实时流命令中发送给设备的尺寸值
	private String deviceRTSize = "0";// 图传清晰度
    //打开实时流命令中发送给设备的清晰度值
	private String deviceDefinition = "5";// 视频清晰度

    //是否是按720P设置的宽高
	private boolean is720PFirst = false;

    //是否已按设备返回的非默认帧率设置帧率
	private boolean is25RFirst = false;

	/**
	 * VR button; vr toggles the second view and the menu shows this button in flight mode.
	 */
	@ViewInject(R.id.con_vr)
	private ImageView vr;

	
	
    //是否VR双画面显示
    private boolean isVr = false;
    // 掌上视频
	@ViewInject(R.id.con_palm)
	private ImageView open_palmVideo;
    // 掌上跟随
	@ViewInject(R.id.con_palm_follow)
	private ImageView palm_follow;
	@ViewInject(R.id.con_ll_trim)
	private LinearLayout ll_trim;
	@ViewInject(R.id.con_calibration)
	private ImageView calibration;

    // 录像任务进行中
	private boolean isVideoTask = false;// 判断是否执行视频操作
    // 拍照任务进行中
	private boolean isPhotoTask = false;// 判断是否执行拍照操作
	private boolean isRTSVoiceOpen = false;// 判断图传语音是否开启

	/**
	 * Set by onPhoto when the device delivers a picture; the next video frame then only re-sizes
	 * the views on the main thread and is not drawn or recorded.
	 */
	private boolean isPhotoStyle = false;// 判断是否为拍照模式，拍照模式：isPhotoStyle =
											// true；否则为录像模式

	
	private boolean cameraType = true;

	private boolean isRecOn = false;
    // 点亮
	@ViewInject(R.id.text_on)
	private TextView onText;
	@ViewInject(R.id.con_tips)
	RelativeLayout con_tips;
	@ViewInject(R.id.tip_text1)
	TextView tip_text1;
	@ViewInject(R.id.tip_text2)
	TextView tip_text2;
	@ViewInject(R.id.tip_text3)
	TextView tip_text3;
	@ViewInject(R.id.tip_image1)
	ImageView tip_image1;
	@ViewInject(R.id.tip_image2)
	ImageView tip_image2;
	@ViewInject(R.id.con_tips1)
	RelativeLayout con_tips1;

	// 录像的时间,只用于显示
	private int secondCount = 0;
	/**
	 * Times of the last two finger-downs on the video; viewTouch treats a gap under 300 ms as a
	 * double tap.
	 */
	private long mCurTime;
	private long mLastTime;
	/**
	 * Time of the last back press that showed the exit hint; onKeyDown compares against it.
	 */
	private long mExitTime;

    // 第一视角
	@ViewInject(R.id.con_face)
	private ImageView con_face;

    /**
     * Set back to true by followRunnable after its one-second sleep.
     */
    boolean shace = true;

	/**
	 * Receiver registered on the application context in registerBroadcastReceiver and unregistered
	 * the same way in onDestroy.
	 */
	private DeviceBroadcastReceiver mReceiver;

	@ViewInject(R.id.con_speed)
	private ImageView btn_speed;
	/**
	 * Step counter of the speed button; speed() raises it before use and sets it to -1 after the
	 * top step so the next press gives 0.
	 */
	private int speed;
	int mvalue;
	private SharedPreferences sp;
    // 点亮视图
	@ViewInject(R.id.rl_manualview_ma)
	private RelativeLayout rl_manual;
	/**
	 * Steps of the progress bar: ten steps of 750 ms for a plain timer, or one step per panorama
	 * shot, the last being the tenth.
	 */
	int totalTimeD = 10;

	/**
	 * Delay in milliseconds between self-posted progress steps; showDownload sets it back to 750.
	 */
	private int downloadSpeed = 750;

    /**
     * Main-thread handler; the receiver, panorama and encoder callbacks post numbered messages
     * here so their UI and device work runs in order on one thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            // Fetched again on demand in case a message arrives before the field was assigned.
            if (mCommandHub == null) {
                mCommandHub = CommandHub.getInstance();
            }
            switch (msg.what) {
                // take video
                case MSG_TAKE_VIDEO: {
                    // Video request. With status 0001 already "0", status 0027 decides between
                    // sending 0014, sending 0015, or asking for 0027 again. Otherwise 0001 "0" is
                    // sent and isVideoTask makes the receiver post this message again once the
                    // device confirms the switch.
                    String devMode = mCommandManager.getDeviceStatus("0001");
                    Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                    if ("0".equals(devMode)) {
                        String devState = mCommandManager.getDeviceStatus("0027");
                        Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                        if ("0".equals(devState)) {
                            mCommandHub.sendCommand("1", "0014", "1");
                        } else if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                            mCommandHub.sendCommand("1", "0015", "1");
                        } else {
                            // An empty or "-1" state is unknown, so it is requested again instead
                            // of guessing which command to send.
                            mCommandHub.requestStatus("1", "0027");
                        }
                    } else {
                        mCommandHub.sendCommand("1", "0001", "0");
                        isVideoTask = true;
                    }
                    break;
                }
                // take photo
                case MSG_TAKE_PHOTO: {
                    // Photo request mirroring the video one with 0001 "1", 0009 and 0013; a 0009
                    // state of "1" sends nothing, and the isPhotoTask path reposts this message
                    // after the mode switch.
                    String devMode = mCommandManager.getDeviceStatus("0001");
                    Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode);
                    if ("1".equals(devMode)) {
                        String devState = mCommandManager.getDeviceStatus("0009");
                        Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                        if ("0".equals(devState)) {
                            mCommandHub.sendCommand("1", "0013", "1");
                        } else if ("1".equals(devState)) {
                        } else {
                            mCommandHub.requestStatus("1", "0009");
                        }
                    } else if ("0".equals(devMode) && "1".equals(mCommandManager.getDeviceStatus("0027"))) {
                        // Mode "0" while status 0027 is "1" leaves the device as it is and sends
                        // nothing.
                        return false;
                    } else {
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                    }
                    break;
                }
                // Hides the waiting label; the encoder, VideoManager callbacks and panorama code
                // send this when their work ends.
                case 17:
                    waitting.setVisibility(View.GONE);
                    break;
                // One panorama step ends: channel 4 returns to 128, any duplicate step is dropped,
                // this thread waits 300 ms, and then the next frame in onVideo is armed to take a
                // shot.
                case 35:
                    protocol1.setChannel4(128);
                    mHandler.removeMessages(35);
                    SystemClock.sleep(300);
                    isPanoramaA = true;
                    break;
                case MSG_UPDATE_RECORDING_UI:
                    int status = (int) msg.obj;
                    break;
                case 29:
                    con_tips.setVisibility(View.GONE);
                    con_tips1.setVisibility(View.GONE);
                    tip_text3.setVisibility(View.GONE);
                    break;
                // Posted 100 ms after the encoder saves while music is selected, so the merge
                // starts here on the main thread.
                case 28:
                    mergeLocationVideo(song);
                    break;
            }
            return false;
        }
    });

    private int mCount = 0;
	private AVPlayer mAVPlayer;
    private boolean candete = true;
	private boolean sendData = true;
	private long aa, bb;
	@ViewInject(R.id.record_flag)
	private ImageView record_flag;
	@ViewInject(R.id.con_pathview)
	private PathView pathview;
    // 摇杆模式显示界面
	@ViewInject(R.id.rocker_hide)
	private RelativeLayout rocker_hide;
	boolean stop;
    //记录生成前的路径名
	String oldVideoUrl;
    private boolean isNeedZoomImg = false;
	private boolean isFlagShow;
	// 起飞降落状态文字
	@ViewInject(R.id.text_fly)
	private TextView flyText;
	// 加速调档文字
    // 显示模式
	@ViewInject(R.id.text_mode)
	private TextView modeText;
	@ViewInject(R.id.text_file)
	private TextView fileText;
    //SD状态，没有正常挂载，不能录像
	private boolean noCardRecording = false;
    //SD状态，没有正常挂载，不能拍照
	private boolean noCardTaking = false;
	@ViewInject(R.id.scale_num)
	TextView scale_num;
	@ViewInject(R.id.rl_rec_time)
	private RelativeLayout rl_rec_time;
	@ViewInject(R.id.tvRecTime)
	private TextView tvRecTime;
	private TextView tvFPS;
	private View view;
	@ViewInject(R.id.jpegview)
	private MjpegView mjpegView;// 视频控件
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;   //视频配置
    private int frameCount = 0;
    private int addFrameCount = 0;
    private boolean zoomRecording = false;
    /**
     * Receives scaled frames from ZoomImageThread and appends them to the AVI file as video, type
     * 2; a failed append is logged and leaves frameCount unchanged.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo streamInfo) {
            if (streamInfo != null) {
                if (mAVIStreamer != null) {
                    boolean result = mAVIStreamer.addData(2, streamInfo.getData(), streamInfo.getData().length);
                    if (!result) {
                        Dbug.i("PreviewActivityTAG", "zoom add data failed : " + frameCount + ", type : " + streamInfo.getType() + ", data size : " + streamInfo.getData().length);
                        return;
                    }
                    // Frames written so far; startZoomImgThread resets it to 0.
                    frameCount++;
                    ToastUtils.show(R.string.wait);
                    zoomRecording = true;
                }
                Dbug.i("PreviewActivityTAG", "zoom image success.seq : " + frameCount + ", type : " + streamInfo.getType() + ", data size : " + streamInfo.getData().length);
            } else {
                Dbug.i("52gggg", "stopRecording: ");
            }
        }

        @Override
        public void onError(int error, String msg) {
            Dbug.e("PreviewActivityTAG", "zoom image failed. code : " + error + ", message : " + msg);
            // Error code 1580 while the streamer is recording ends the recording and reports it as
            // saved.
            if (error == 1580 && mAVIStreamer != null && mAVIStreamer.isRecording()) {
                ToastUtils.show(R.string.savesuccess);
                Dbug.e("PreviewActivityTAG", "停止录像");
                zoomRecording = false;
                mAVIStreamer.stopRecording();
            }
        }
    };
    /**
     * Loop flag of runnable_save_video; the loop sets it on entry and onDestroy clears it.
     */
    private boolean Recording = false;
    /**
     * Frame queue capped at 1000 entries and drained by runnable_save_video.
     */
    private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<>(1000);
    /**
     * Writer loop started by saveVideo. With noCardRecording off it drains everything queued to
     * the streamer or the zoom worker, stops the streamer and leaves the loop. With it on it moves
     * frames only in batches of 30, and it sleeps 450 ms whenever fewer than 30 wait.
     */
    private Runnable runnable_save_video = new Runnable() {
        public void run() {
            Recording = true;
            while (Recording) {
                if (!noCardRecording) {
                    while (!mBufList.isEmpty()) {
                        // Without a streamer the queued frames have nowhere to go, so they are
                        // discarded.
                        if (mAVIStreamer == null) {
                            mBufList.clear();
                            break;
                        }
                        Recording = false;
                        // Zoomed recording goes through ZoomImageThread, whose output returns
                        // through mIActionListener into the streamer.
                        if (isNeedZoomImg) {
                            StreamInfo streamInfo = new StreamInfo();
                            streamInfo.setData(mBufList.poll());
                            streamInfo.setType(2);
                            addZoomData(streamInfo);
                        } else {
                            byte[] frame = mBufList.poll();
                            boolean result = mAVIStreamer.addData(2, frame, frame.length);
                            if (!result) {
                                com.fh.util.Dbug.e("PreviewActivityTAG", "Write video failed");
                            }
                        }
                    }
                    Recording = false;
                    mAVIStreamer.stopRecording();
                } else {
                    // A batch moves only when 30 or more frames wait, so up to 29 can stay queued
                    // between passes.
                    if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                        for (int i = 0; i < 30; i++) {
                            if (isNeedZoomImg) {
                                StreamInfo streamInfo = new StreamInfo();
                                streamInfo.setData(mBufList.poll());
                                streamInfo.setType(2);
                                addZoomData(streamInfo);
                            } else if (mAVIStreamer != null) {
                                byte[] frame = mBufList.poll();
                                mAVIStreamer.addData(2, frame, frame.length);
                            }
                        }
                    }
                }
                if (mBufList.size() < 30) {
                    try {
                        SystemClock.sleep(450);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Frame callbacks from AVPlayer, attached when the receiver sees a stream open; every view
     * change made here is posted through mHandler.
     */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {

        @Override
        public void onVideo(byte[] data, int streamType, int streamId) {

            // The first frame after start, or after a vga switch, fixes the geometry. With a
            // 1920x1080 screen and a 1280x720 frame the ratios are 1.5, initHeight is 540,
            // cBodyWidth is 7680 / 13 = 590, cPalmWidth is 192 and pScreenWidth is 960.
            if (mFirst) {
                mFirst = false;
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                Display display = ManualCtrlActivity.this.getWindowManager().getDefaultDisplay();

                Point point = new Point();
                display.getSize(point);
                // A frame that does not decode is dropped here.
                if (mBitmap == null) {
                    return;
                }
                int dataWidth = mBitmap.getWidth();
                int dataHeight = mBitmap.getHeight();
                MainApplication.screenHeight = point.y;
                MainApplication.screenWidth = point.x;
                mWidthRatio = point.x / (dataWidth + 0.0f);
                mHeightRatio = point.y / (dataHeight + 0.0f);
                initHeight = MainApplication.screenHeight / 2.0f;
                cBodyWidth = (point.x * 4) / 13;
                cPalmWidth = point.x / 10;
                pScreenWidth = point.x / 2;
                // The OpenCV buffers take this frame's size, so Utils.bitmapToMat in the face
                // thread gets matching dimensions.
                mMat = new Mat(dataHeight, dataWidth, CvType.CV_8UC4);
                mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                // These are the locals from the decoded frame, not the dataWidth and dataHeight
                // fields, because the block's declarations shadow them.
                mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
            }

            // One-off timing probe for the NV12 conversion, run only when yuvtest is set; its
            // buffer is sized from the fields.
            if (yuvtest) {
                yuvtest = false;
                long oldtime = System.currentTimeMillis();
                byte[] pixels1 = new byte[dataWidth * dataWidth * 3 / 2];
                YuvUtil.ARGBToNV12(data, pixels1, dataWidth, dataWidth, dataHeight);
                Dbug.i("yuv耗时测试", "onVideo: " + (System.currentTimeMillis() - oldtime));
            }

            if (isPanoramaA) {
                // One frame per panorama step: it sets channel 4 to panoSpeed and schedules
                // message 35 one second later to centre it again and arm the next step.
                isPanoramaA = false;
                mHandler.sendEmptyMessageDelayed(35, 1000);
                protocol1.setChannel4(panoSpeed);
                // The shot is decoded from a copy into bmp, the field thumRunnable later recycles,
                // and passed to saveMergePicture, which on the tenth shot also removes the step
                // message posted just above.
                byte[] data1 = new byte[data.length];
                System.arraycopy(data, 0, data1, 0, data.length);
                bmp = BitmapFactory.decodeByteArray(data1, 0, data1.length, mOptions);

                saveMergePicture(bmp);

            }
            // While either detector runs, every frame is decoded and replaces mBitmap, so the
            // detection threads always read the newest picture.
            if (mDetectionHand || mDetectionFace) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
            }


            // After a device picture, one frame is spent re-sizing both views on the main thread
            // and is then skipped.
            if (isPhotoStyle) {
                isPhotoStyle = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);

                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }

            // add data to AviStreamer
            if (noCardRecording) {
                // Local recording works on a copy of the frame; in zoom mode it goes to
                // ZoomImageThread, otherwise straight into the AVI streamer.
                byte[] data1 = new byte[data.length];
                System.arraycopy(data, 0, data1, 0, data.length);
                if (isNeedZoomImg) {
                    // 先将data添加到zoom缓存队列
                    StreamInfo streamInfo = new StreamInfo(2, dataWidth, dataHeight, data1);
                    addZoomData(streamInfo);
                } else {
                    if (mAVIStreamer != null && data != null) {
                        mAVIStreamer.addData(2, data1, data1.length);
                    }
                }
            }
            // front stream
            if (mAVPlayer.isFrontStreamPlaying() && streamId == 1) {
                // Front stream types: 4 draws only the main view, 5 and 2 draw both views; a
                // change between 4 and 5 flips cameraType and hides then shows the main view on
                // the main thread.
                switch (streamType) {
                    case 4: {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cameraType) {
                                    cameraType = true;
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                        }
                        break;
                    }
                    case 5: {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraType) {
                                    cameraType = false;
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                    case 2: {
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                }

            // rear stream
            } else if (2 == streamId && mAVPlayer.isRearStreamPlaying()) {
                // Rear stream types 6 and 7 are drawn on both views.
                switch (streamType) {
                    case 6: {
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                    case 7: {
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                }
            }
        }

        // Audio goes into the AVI file as type 1 during local recording, and to the main view's
        // player when isRTSVoiceOpen is set.
        @Override
        public void onAudio(byte[] data) {
            // add data to AviStreamer
            if (noCardRecording) {
                if (mAVIStreamer != null) {
                    mAVIStreamer.addData(1, data, data.length);
                }
            }

            if (isRTSVoiceOpen) {
                if (mjpegView != null) {
                    mjpegView.writeAudioData(data);
                }
            }
        }

        // A device picture marks photo style, which makes the next video frame re-size the views,
        // and is shown as a thumbnail.
        @Override
        public void onPhoto(byte[] data) {
            if (!isPhotoStyle) {
                isPhotoStyle = true;
            }
            if (mjpegView != null) {
                mjpegView.drawThumbnail(data);
            }
        }
    };
    private boolean mRefreshData = false;
    Lock lock_Gesture = new ReentrantLock();

	/**
	 * Sleeps one second on whatever thread runs it, then sets shace back to true.
	 */
	Runnable followRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			shace = true;
		}
	};

	/**
	 * Progress steps done; showDownload resets it and saveMergePicture sets it to the shot index
	 * before each step.
	 */
	int downTIme = 0;
	// 下载任务计时更新UI
	Runnable downloadRunnable = new Runnable() {
		// Each run counts one step. At totalTimeD the bar hides, a saved notice shows and the
		// thumbnail is cleared. Otherwise it reposts after downloadSpeed unless a panorama runs,
		// so a plain run takes 10 steps of 750 ms, about 7.5 s.
		public void run() {
			downTIme++;
			if (downTIme >= totalTimeD) {
				mHandler.removeCallbacks(downloadRunnable);
				download_progress.setVisibility(View.GONE);
				ToastUtils.show(R.string.savesuccess);
				// 隐藏缩略图
				mHandler.removeCallbacks(thumRunnable);
				mHandler.post(thumRunnable);
			} else {

				download_progress.setProgress(downTIme);
				if (isPanorama) {
				} else {
					mHandler.postDelayed(downloadRunnable, downloadSpeed);
				}

			}
		}

	};
	/**
	 * Spin direction chosen by the fling in viewTouch; true adds to the angle, false subtracts.
	 */
	private boolean rotationSense = true;

	private boolean scaleSense = false;

	/**
	 * Spin animation reposted every 60 ms: the angle moves by 2 + 3 * rotationSpeed, so a speed of
	 * 2 gives 8 degrees per step and 90 steps to reach 720. Past plus or minus 720 the view
	 * returns to angle 0 and scale 1 and the loop stops.
	 */
	private Runnable xuanRunnable = new Runnable() {
		public void run() {
			if (rotationSense) {
				// The compound assignment truncates the double sum back to int, so from 10 a step
				// of 6.5 gives 16.
				degreeSelf += 2 + 3 * rotationSpeed;
			} else {
				degreeSelf -= 2 + 3 * rotationSpeed;
			}
			if (-720 < degreeSelf && degreeSelf < 720) {

				// Reverses the scale drift at the bounds, so the picture shrinks and grows in turn
				// while it spins.
				if (scaleSelf < 0.1) {
					scaleSense = true;
				} else if (scaleSelf > 1.3) {
					scaleSense = false;
				}
				if (scaleSense) {
					scaleSelf += 0.07;
				} else {
					scaleSelf -= 0.07;
				}

				setScaleOfIjk(scaleSelf);
				mjpegView.setRotation(degreeSelf);
				mHandler.postDelayed(xuanRunnable, 60);
			} else if (degreeSelf >= 720) {
				mHandler.removeCallbacks(xuanRunnable);
				degreeSelf = 0;
				mjpegView.setRotation(degreeSelf);
				setScaleOfIjk(1);
			} else if (degreeSelf <= -720) {
				mHandler.removeCallbacks(xuanRunnable);
				degreeSelf = 0;
				mjpegView.setRotation(degreeSelf);
				setScaleOfIjk(1);
			}
		}
	};
	/**
	 * Posted one second after a one-shot command such as take-off, landing, roll, return,
	 * calibration, arm or stop; it calls the clear methods on both protocol objects and restores
	 * the button images.
	 */
	Runnable holdRunnable = new Runnable() {
		public void run() {
			protocol1.clearFlag1();
			protocol1.clearFlag2();
			protocolHuiYuan.clearFlag1();
			calibration.setImageResource(R.mipmap.calibra_nomall);
			rollView.setImageResource(R.mipmap.bg_roll_nomall);
			con_return.setImageResource(R.mipmap.btn_return_nomall);
		}
	};
	private boolean yuvtest;
	/**
	 * Main-thread handler for holdRunnable, created once in onResume.
	 */
	private Handler holdHandler;

    /**
     * Callback of workHandler, so it runs on sendThread's looper next to rcRunnable. Messages 7,
     * 8, 10, 14 and MSG_NET_RECONNECT pass through untouched.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            int i = msg.what;
            // 14 and MSG_NET_RECONNECT are ignored here
            if (i != 14 && i != MSG_NET_RECONNECT) {
                if (i != 7 && i != 8 && i != 10) {
                    switch (i) {
                        case 1:
                            // Message 1 recentres all four channels to 128 unless hold mode is on;
                            // touch releases, trail drawing, onStop and tracking pulses post it.
                            if (!isHold) {
                                protocol1.setChannel1(128);
                                protocol1.setChannel2(128);
                                protocol1.setChannel3(128);
                                protocol1.setChannel4(128);
                            }
                            break;
                        case 2:
                            Dbug.i("PreviewActivityTAG", "ConnectionMSG:SERVICE_CMD_DISCONNECT_CTP-HD");
                            if (mApplication != null) {
                                mApplication.CloseSocket();
                            }
                            break;
                        // Reads the connection state and discards the result.
                        case 9: {
                            ClientManager.getClient().isConnected();
                            break;
                        }
                        case 11:
                            finish();
                            break;
                        // Messages 20 to 23 recentre channels 1 to 4 one at a time, so
                        // sendFollowData can end each axis's pulse on its own delay.
                        default:
                            // reset a single channel to its centre value
                            switch (i) {
                                case 20:
                                    if (!isHold) {
                                        protocol1.setChannel1(128);
                                    }
                                    break;
                                case 21:
                                    if (!isHold) {
                                        protocol1.setChannel2(128);
                                    }
                                    break;
                                case 22:
                                    if (!isHold) {
                                        protocol1.setChannel3(128);
                                    }
                                    break;
                                case 23:
                                    if (!isHold) {
                                        protocol1.setChannel4(128);
                                    }
                                    break;
                            }
                    }
                }
            }
            return false;
        }
    };

    private boolean bFirstFrame_video = true;

	// 在线时每40ms发送一次遥控通道数据
	Runnable rcRunnable = new Runnable() {

		// Chooses the packet per device: Quanzhi devices or protocol version "2" get
		// protocolHuiYuan with protocol1's channels copied in; others get protocol1's own packet.
		// Both go out as type "3", command "0139", in hex from toHex.
		@Override
		public void run() {
			if (online && sendData) {
				if (MainApplication.isQuanzhi
						|| MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
					protocolHuiYuan.setChannel1(protocol1.getChannel1());
					protocolHuiYuan.setChannel2(protocol1.getChannel2());
					protocolHuiYuan.setChannel3(protocol1.getChannel3());
					protocolHuiYuan.setChannel4(protocol1.getChannel4());
					mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
				} else {
					mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
				}

			}
			// Reposted even when nothing was sent, so clearing online or sendData pauses the sends
			// without ending the loop; onDestroy removes it from sendHandler.
			sendHandler.postDelayed(rcRunnable, 40);

		}

	};
    //保存的视频宽高
	private int videoSaveWidth = 1280;
	/**
	 * Video save size chosen by the front-open reply from the stream size and currentSizePosition.
	 */
	private int videoSaveHeight = 720;
    //保存的拍照图片宽高
	private int photoSaveWidth = 1280;
	/**
	 * Photo save size; the front-open reply replaces it with MainApplication's picture size, and
	 * takePhoto scales snapshots to it.
	 */
	private int photoSaveHeight = 720;

	/**
	 * Cache of device status values by code, read by the photo and video requests and by
	 * syncDeviceStatus.
	 */
	private CommandManager mCommandManager;
	/**
	 * Pool of five threads made on first use by startZoomJpegThread.
	 */
	private ExecutorService mExecutorService;
	/**
	 * Zoom worker started by startZoomImgThread; null when none runs.
	 */
	private ZoomImageThread mZoomImageThread;
	/**
	 * Level passed to the views with the frame size; set from the sixth front-open parameter and
	 * from status 0057 replies between 0 and 16.
	 */
	private int light = 0;
	/**
	 * Frames per second derived from the device's frame interval in microseconds: 66666 gives 15,
	 * 40000 gives 25.
	 */
	private int frameRate = 15;

	/**
	 * Size budget in units of 100 MiB: 30 means 3,145,728,000 bytes. With 1,073,741,824 bytes
	 * free, startNoCardRecording lowers it to 1,073,741,824 / 5 * 4 / 104,857,600 = 8.
	 */
	private int noCardRecordMax = 30;  //录像参数

	private int deviceVideoTime;
	/**
	 * Posted 1.5 s after entering master mode: resets the followed colour, switches the native
	 * detector to mode 2 and shows the box view and face button.
	 */
	private Runnable masterRunnable = new Runnable() {

		@Override
		public void run() {
			colorG = "R";
			initOpencvMode(2);
			mRectView.setVisibility(View.VISIBLE);
			con_face.setVisibility(View.VISIBLE);

		}
	};
	private boolean isViewMode = false;

	/**
	 * Clears the thumbnail and recycles bmp; posted 1.8 s after a photo and when the progress bar
	 * finishes.
	 */
	private Runnable thumRunnable = new Runnable() {

		@Override
		public void run() {
			gesture_thum.setImageBitmap(null);
			gesture_thum.setVisibility(View.GONE);
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
	};
    //是否开启闪光灯拍照
	private boolean isOpenFlash = false;

	/**
	 * Bitmap shared by the panorama shot and the photo thumbnail; thumRunnable and onDestroy
	 * recycle it.
	 */
	private Bitmap bmp;

	/**
	 * Gesture detector obtained and initialised in onCreate and used by the palm thread in
	 * startDetection.
	 */
	private ZHThinkjoyGesture mGesture;

	/**
	 * Headless flag toggled by onHead and passed to both protocol objects.
	 */
	private boolean nohead = false;
	private boolean isRev;
	/**
	 * From the "online" extra; most flight buttons return early when it is false, and rcRunnable
	 * sends only while it is true.
	 */
	private boolean online;
	/**
	 * Value passed to protocol1.setLock by setArm.
	 */
	private boolean arm;

	/**
	 * Loaded from the "flight" preference and read by showMode; flyMode holds the live state that
	 * setMode toggles.
	 */
	private boolean flightMode = true;// true为摇杆；false为体感

	private float cPalmWidth;// 掌平测试左右手掌开度差值百分比
	private float cBodyWidth;// 体感测试左右手掌开度差值百分比

    //数据解码显示的宽高
	private int dataWidth = 1280;
	/**
	 * With dataWidth, the frame size reported by the device; the front-open reply sets both and
	 * the rear-open branch can set the height, and the pan pad uses them for its bounds.
	 */
	private int dataHeight = 720;
    //上面两个值会因为实际值而改变

	private HandlerThread sendThread; // 信号发送线程

	/**
	 * Encoder created per recording in takeVideo and stopped on the following press.
	 */
	private AvcEncoder avcCodec;

	private int serialHandle;

	/**
	 * Pixels per millisecond of the fling: 500 px in 100 ms gives 5, a spin step of 17 degrees.
	 */
	private double rotationSpeed;//角度变换递增(加减)	

    /**
     * Result list reused by gestureDetect, cleared before each call on the palm thread.
     */
    List<GestureInfo> mGestureInfos = new ArrayList<>();
    /**
     * Boxes from one face pass, rebuilt on the face thread and handed to mRectView.
     */
    List<Rect> mRects = new ArrayList<>();
    Rect mRect = new Rect();
    /**
     * Copy of the palm box passed to sendFollowData.
     */
    Rect palmRect = new Rect(0, 0, 0, 0);
    /**
     * Loop flags of the palm and face threads; clearing one ends its loop after the current pass,
     * and onVideo decodes mBitmap only while one is set.
     */
    private boolean mDetectionHand = false;
    private boolean mDetectionFace = false;
    /**
     * True until the first frame fixes the geometry; vga sets it again so the next stream size is
     * measured afresh.
     */
    private boolean mFirst = true;
    /**
     * Colour letter of the last face box, passed with mRects to the view.
     */
    String color = "";
    /**
     * Touch listeners that forward to the handlers below and consume every event.
     */
    View.OnTouchListener onRectTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rectTouch(view, motionEvent);
            return true;
        }
    };
    View.OnTouchListener onRudderLTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rudderLTouch(view, motionEvent);
            return true;
        }
    };

    View.OnTouchListener onRudderRTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rudderRTouch(view, motionEvent);
            return true;
        }
    };
    View.OnTouchListener viewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v, event);
            return true;
        }
    };
    private int isTracker = 0;
    /**
     * Fingers on the video as counted by viewTouch: 1 on down, raised and lowered by pointer
     * events, 0 on up.
     */
    private int point_num = 0;
    /**
     * Where the first finger went down; the fling test and the double-tap flip use it.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Set by a double tap; the following finger-up snaps the rotation to 0 or 180.
     */
    private boolean resetRotaton = false;
    /**
     * Half the hidden wheel's width, 636 until onWindowFocusChanged measures it; wheel placement
     * and its edge margins use it.
     */
    private int mWheelRadius = 636;

    private Handler timeHandler = new Handler();
    /**
     * Raises time and reposts itself every millisecond; onDestroy clears timeHandler.
     */
    Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            time++;
            timeHandler.postDelayed(timerunnable, 1);
        }
    };
    /**
     * Shows the elapsed recording time once a second; secondCount is post-incremented, so the
     * first display is 0 seconds, and hideVideoUI resets it.
     */
    Runnable recTimeThread = new Runnable() {
        @Override
        public void run() {
            int temp = secondCount++;
            String time = Common.intToTime(temp);
            tvRecTime.setText(time);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };
    /**
     * Blinks the record marker by swapping its background every 300 ms.
     */
    Runnable recFlagThread = new Runnable() {
        @Override
        public void run() {
            if (isFlagShow) {
                record_flag.setBackgroundResource(0);
            } else {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };
    //是否允许降落
    boolean canLand = false;
    private final int face_model = 1;
    private final int body_model = 2;
    private final int unknow_model = -1;
    private final int plam_model = 4;
    private final int v_plam_model = 5;
    /**
     * Live mode, true for flight and false for master; setMode toggles it, and sendFollowData uses
     * it to choose gains and dead bands.
     */
    private boolean flyMode = false;
    /**
     * 手掌跟踪模式
     */
    private boolean followPalm = false;
    /**
     * Chosen by chooseMode: true selects native detector mode 1, false mode 2, and in master mode
     * sendFollowData then uses the palm width and centre.
     */
    private boolean followFaceMode = false;
    /**
     * True between the two takeVideo presses that start and stop a recording.
     */
    private boolean isRecording = false;
    /**
     * False from stopping a recording until the encoder or VideoManager reports back; the album,
     * music and record buttons wait on it.
     */
    private boolean canRecord = true;
    /**
     * In right-hand mode this slider stores "trim2" and sets trim 1; otherwise it stores "trim1"
     * and sets trim 4, on protocol1 only.
     */
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim2", nTrim);
                } else {
                    editor.putInt("trim1", nTrim);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim1(nTrim);
            } else {
                protocol1.setTrim4(nTrim);
            }
        }
    };

    /**
     * Mirrors trim1CB: "trim1" and trim 4 in right-hand mode, "trim2" and trim 1 otherwise,
     * written to both protocol objects.
     */
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim1", nTrim);
                } else {
                    editor.putInt("trim2", nTrim);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim4(nTrim);
                protocolHuiYuan.setTrim4(nTrim);
            } else {
                protocol1.setTrim1(nTrim);
                protocolHuiYuan.setTrim1(nTrim);
            }
        }
    };
    /**
     * trim3 and trim4 share the key "trim4" and both set trim 2, so setTrim restores both sliders
     * to the same stored value.
     */
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            if (issave) {
                editor.putInt("trim4", nTrim);
                editor.commit();
            }
            Dbug.i("trimT", "trim3CB == " + issave + ", pos = " + nTrim);
            protocol1.setTrim2(nTrim);
        }
    };

    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            if (issave) {
                editor.putInt("trim4", nTrim);
                editor.commit();
            }
            protocol1.setTrim2(nTrim);
            protocolHuiYuan.setTrim2(nTrim);
        }
    };


    private boolean booleanConnect = false;
    /**
     * True while a classic button is held; LongTouchSendCmd clears it inside pressLock on release.
     */
    private boolean longPress = false;
    /**
     * Set while a motion button (code 6) is held; the tilt callback writes channels 1 and 2 only
     * then.
     */
    private boolean motionPress = false;
    // Counts the button presses, so that only the latest press's send thread writes.
    private volatile int pressCount = 0;
    // Held by a send thread from its check of longPress to its write, and by a release.
    private final Object pressLock = new Object();
    /**
     * Values held on a channel while a classic button is pressed: 0xA5 is 165, 37 above the 128
     * centre, and 0x55 is 85, 43 below it.
     */
    private int channel1 = 0xA5;
    private int channel2 = 0x55;
    /**
     * Keeps the classic button threads looping; each press sets it, while hideFlyMode and
     * onDestroy clear it to end them all.
     */
    private boolean classicalSend = true;
    /**
     * Recording length in milliseconds taken from the selected song; the countdown runs for this
     * long and then ends the recording.
     */
    public int MAX_VID_DURATION = 0;
    /**
     * True while a song is selected; takeVideo and the video UI switch to the merge and countdown
     * paths.
     */
    boolean selectedMusic = false;
    /**
     * Zoom at the start of the current gesture; oldScaleWidth below holds the last applied zoom
     * and is copied in when a gesture begins.
     */
    float scaleWidth = 1.0f;
    float oldScaleWidth = 1.0f;
    /**
     * Last finger angle about the screen centre, applied as the picture rotation in rotate mode.
     */
    float oldAngleWidth = 0.0f;
    /**
     * Current filter and split choices from RenderDialog, handed back to it the next time it
     * opens.
     */
    private int filterNumber = 0;
    private int splitNumber = 0;
    /**
     * 手掌识别的方式
     */
    private boolean palmVideo = false;
    private boolean isFilter = false;
    /**
     * Music-video mode set by toMVmode; onResume shows the music controls again while it is set,
     * and returnControl clears it.
     */
    private boolean isMVMode = false;
    /**
     * Rotate mode from selectRotate; it enables one-finger zoom and spin in viewTouch and disables
     * pinch zoom.
     */
    private boolean isRotate = false;
    //第一次旋转的监听
    boolean firstRotate = true;
    /**
     * True while the pan pad is shown; showPtz toggles it and several modes close it.
     */
    private boolean isShowPtz = false;
    /**
     * Stored pivot, which stays 0 here, so setSelfPivot clamps only the offsets it is given.
     */
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private float pivotoldX = 0.0f;
    private float pivotoldY = 0.0f;
    /**
     * Speed step from 0 to 2 used to scale tilt input in the motion callback.
     */
    private int isSpeed = 0;
    /**
     * Pan offsets accumulated from the pan pad and clamped to maxW and maxH.
     */
    private float rudderLessX = 0.0f;
    private float rudderLessY = 0.0f;
    //摇杆状态
    private boolean isRoker = false;
    boolean isfull = true;


	/**
	 * Starts a ten-step progress run: reset the count, show the bar and post the first step after
	 * 750 ms.
	 */
	private void showDownload() {
		downTIme = 0;
		download_progress.setVisibility(View.VISIBLE);
		download_progress.setMax(totalTimeD);
		download_progress.setProgress(0);
		downloadSpeed = 750;
		mHandler.postDelayed(downloadRunnable, downloadSpeed);
	}

	/**
	 * Applies an SD state from the device: "1" marks the card present and shows a notice, "0"
	 * marks it absent, and "-1" or any other value changes nothing.
	 */
	public void onMountState(String state, String message) {
		switch (state) {
			case "-1":
				TextUtils.isEmpty(message);
				break;
			case "0":
				mApplication.setSdcardExist(false);
				break;
			case "1":
				mApplication.setSdcardExist(true);
				ToastUtils.show(mApplication.getString(R.string.sdcard_online));
				break;
			default:
				break;
		}
	}

	/**
	 * Remembers which streams play so syncDeviceStatus asks about the same streams after the next
	 * resume.
	 */
	private void savePlayState() {
		if (mAVPlayer != null) {
			mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
			mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
		}
	}

	/**
	 * Queues one JPEG scaling job per new original name on the shared pool; an empty name, or the
	 * same name as the last job, is ignored.
	 */
	private void startZoomJpegThread(byte[] data, String fileName, String orignFileName, int width, int height) {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(5);
		}
		if (TextUtils.isEmpty(orignFileName)) {
			return;
		}
		if (orignFileName.equals(lastFileName)) {
			return;
		}
		lastFileName = orignFileName;
		// A shut-down pool skips the job without notice.
		if (!mExecutorService.isShutdown()) {
			mExecutorService.submit(new ZoomJpgThread(data, fileName, orignFileName, width, height, new IActionListener<String>() {
				@Override
				public void onSuccess(String filePath) {
					Dbug.w("PreviewActivityTAG", "zoom jpeg ok. save file path : " + filePath);
					FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(filePath), "image/jpeg");
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), savePhotoName, Toast.LENGTH_LONG).show();
							}
						});
					}
					try {
						if (!TextUtils.isEmpty(filePath)) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					Dbug.e("PreviewActivityTAG", "zoom jpeg failed. code : " + errorCode + ", message : " + message);
				}
			}));
		}
	}
	/**
	 * Restarts the zoom worker with fresh counters; stopping first leaves mZoomImageThread null,
	 * so a new worker is created on every call.
	 */
	private void startZoomImgThread(int returnWidth, int returnHeight) {
		stopZoomImgThread();
		if (mZoomImageThread == null) {
			mZoomImageThread = new ZoomImageThread(returnWidth, returnHeight, mIActionListener);
			frameCount = 0;
			addFrameCount = 0;
			mZoomImageThread.start();
		}
	}


	/**
	 * Hands a frame to the zoom worker; addFrameCount counts only frames it accepts, and without a
	 * worker the frame is dropped.
	 */
	private void addZoomData(StreamInfo info) {
		if (info == null || info.getData() == null) {
			return;
		}
		if (mZoomImageThread != null) {
			if (mZoomImageThread.addData(info)) {
				addFrameCount ++;
			}
			Dbug.w("PreviewActivityTAG", "zoom addZoomData : addFrameCount =" + addFrameCount);
		}
	}

	private void stopZoomImgThread() {
		if (mZoomImageThread != null) {
			mZoomImageThread.stopThread();
			mZoomImageThread = null;
		}
	}

	/**
	 * Starts the writer loop unless Recording is already set.
	 */
	public void saveVideo() {
		if (!Recording) {
			new Thread(runnable_save_video).start();
		}
	}
	//手掌检测
	private void startDetection() {
		// Starts one palm thread that runs gestureDetect on the newest mBitmap until
		// mDetectionHand is cleared. Only the first result's type drives actions: 1 follows and
		// may start a video countdown, 2 only follows, 3 draws and may start a photo countdown,
		// others clear the box. Box corners are scaled to the screen, so a frame x of 400 with a
		// ratio of 1.5 becomes 600.
		if (!mDetectionHand) {
			mDetectionHand = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (mDetectionHand) {
						// Waits here until onVideo has decoded a frame.
						if (mBitmap == null) {
							continue;
						}
						mGestureInfos.clear();
						mGesture.gestureDetect(mBitmap, mGestureInfos);
						if (mGestureInfos.size() > 0) {

							GestureInfo information = mGestureInfos.get(0);
							for (int j = 0; j < mGestureInfos.size(); j++) {
								GestureInfo info = mGestureInfos.get(j);
								Dbug.i("akakak", mGestureInfos.size() + "=" + j + ",type:" + info.type+",xy:"+info.gestureRectangle[0].x+" "+info.gestureRectangle[0].y);
								if (info.type == 1||info.type==3) {
										Dbug.i("akakak", "gogo--" + j);
								}
							}
						switch (information.type) {
							case 0:
								mRect.set(0, 0, 0, 0);
								break;

							case 1:
								mRect.set((int) (information.gestureRectangle[0].x * mWidthRatio)
										, (int) (information.gestureRectangle[0].y * mHeightRatio)
										, (int) (information.gestureRectangle[1].x * mWidthRatio)
										, (int) (information.gestureRectangle[1].y * mHeightRatio));
								// Triggers once per countdown: candete is cleared here and set
								// back by the countdown's finish broadcast, and the 1000 ms
								// double-click check limits repeats.
								if (palmVideo && candete && !AppUtils.isFastDoubleClick(1000)) {
									candete = false;
									Intent intent = new Intent();
									intent.setAction("gesture_takevideo");
									sendBroadcast(intent);
								}
								if (followPalm) {
									// Drops a pending full recentre so this follow pulse is not
									// cut short right away.
									workHandler.removeMessages(1);
									palmRect.set(mRect);
									sendFollowData(palmRect);
								}
								break;

							case 2:
								if (followPalm) {
									mRect.set((int) (information.gestureRectangle[0].x * mWidthRatio)
											, (int) (information.gestureRectangle[0].y * mHeightRatio)
											, (int) (information.gestureRectangle[1].x * mWidthRatio)
											, (int) (information.gestureRectangle[1].y * mHeightRatio));
									palmRect.set(mRect);
									sendFollowData(palmRect);
								}
								break;

							case 3:
								if (!followPalm) {
									mRect.set((int) (information.gestureRectangle[0].x * mWidthRatio)
											, (int) (information.gestureRectangle[0].y * mHeightRatio)
											, (int) (information.gestureRectangle[1].x * mWidthRatio)
											, (int) (information.gestureRectangle[1].y * mHeightRatio));
								}

								if (palmVideo && candete && !AppUtils.isFastDoubleClick(1000)) {
									candete = false;
									Intent intent = new Intent();
									intent.setAction("gesture_take");
									sendBroadcast(intent);
								}
								break;

							case 4:
								mRect.set(0, 0, 0, 0);
								break;
							default:
								mRect.set(0, 0, 0, 0);
								break;
						}

					} else {
							mRect.set(0, 0, 0, 0);
						}
						// Pushes the box to the view on the main thread after each pass.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mRectView.setValue(mRect);
							}
						});
					}
					// After the loop ends the box is cleared so no stale outline stays on screen.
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

	//人脸检测
	private void startDetectionFace() {
		// Starts one face thread that works only while the camera type is 0 and both mBitmap and
		// mMat exist; other camera types are rechecked every 2 s. Each pass converts the frame to
		// gray, hands its native address to DeteFaceAndPlam and parses boxes "x:y:w:h:C" joined by
		// "---". For "100:50:80:80:G" and ratios of 1.5 the box is (150, 75, 270, 195).
		if (!mDetectionFace) {
			mDetectionFace = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (mDetectionFace) {
						if (mBitmap == null){
							SystemClock.sleep(10);
							continue;
						}
						if(mApplication.getDeviceSettingInfo().getCameraType()!=0){
							SystemClock.sleep(2000);
							continue;
						}
						if (mMat == null){
							SystemClock.sleep(10);
							continue;
						}
						// Reuses the Mats made on the first frame, so the frame must keep that
						// size.
						Utils.bitmapToMat(mBitmap, mMat);
						//四通道图像转换单通道图像
						Imgproc.cvtColor(mMat,mMatGray, Imgproc.COLOR_BGRA2GRAY);//灰度图
						long matAddr = mMatGray.nativeObj;
						String dete = openCVJni.DeteFaceAndPlam(matAddr);

						// A null reply skips the pass without sleeping.
						if (dete==null){
							continue;
						}else {
							mRects.clear();
							if (!dete.isEmpty()) {
								Dbug.i("Rects", "Rects-" + dete);
								String[] faces = dete.split("---");
								for (int i=0 ; i<faces.length ; i++) {
									String[] xywh = faces[i].split(":");
									Rect rect = new Rect();
									rect.set((int) (Integer.parseInt(xywh[0]) * mWidthRatio)
											,(int) (Integer.parseInt(xywh[1]) * mHeightRatio)
											,(int) ((Integer.parseInt(xywh[0]) +Integer.parseInt(xywh[2])) * mWidthRatio)
											,(int) ((Integer.parseInt(xywh[1]) +Integer.parseInt(xywh[3])) * mHeightRatio));

									Dbug.i("Rects", "Rects--" + rect.toString());
									color = xywh[4];

									//每个矩形显示不同颜色的框，跟随绿色框
									if(color.equals("G")){
										// A green box is the followed target: it is kept, recorded
										// in colorG and sent to sendFollowData.
										colorG ="G";
										mRects.add(rect);
										sendFollowData(rect);
									}else{
										// Other boxes are drawn only until a green one has been
										// seen; afterwards each schedules a full recentre 10 ms
										// later.
										if(! colorG.equals("G")) {
											mRects.add(rect);
										}else{
											workHandler.sendEmptyMessageDelayed(1,10);
										}
									}

								}
							} else {
								//没有检测到人脸
								workHandler.sendEmptyMessageDelayed(1,180);
								// No face found: recentre after 180 ms and draw an empty box.
								mRects.add(new Rect(0,0,0,0));
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRectView.setValue(mRects,color);
								}
							});
						}

					}
					// Once the loop ends the view gets an empty box.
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

	/**
	 * Asks the communication service to open the socket, command 1, unless CommandHub already
	 * reports itself active.
	 */
	public void initSocket() {
		if (!CommandHub.getInstance().isActive()) {
			sendCommandToService(1);
		}
	}

	/**
	 * Sends a numbered command to CommunicationService through MainApplication.
	 */
	public void sendCommandToService(int command) {
		Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
		intent.putExtra("service_command", command);
		MainApplication.sendToService(this, intent);
	}

	/**
	 * The order below matters: window features before setContentView, injection before any view
	 * use, mCommandHub before initComm, and sendThread with workHandler before onResume builds
	 * sendHandler on the same looper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏Activity的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏显示
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕一直亮着
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_ctrl);
		// Adds this screen to the application's activity stack.
		MainApplication.getApplication().pushActivity(this);


		ViewUtils.inject(this);// 初始化注解
		// Loads rightmode, operationgMode, issave and flyMode, which setTrim, showMode and
		// initFlyMode read later in this method and in onResume.
		getEditor();
		
		// Both launch extras decide behaviour for the whole screen: offline disables the flight
		// buttons, hold mode changes how channels recentre.
		online = getIntent().getBooleanExtra("online", false);
		isHold = getIntent().getBooleanExtra("hold_mode",  true);
		if (online)
			initSocket();

		mApplication = (MainApplication) getApplication();
		// 初始化手机与设备之间的通信接口
		mAVPlayer = new AVPlayer();
		Dbug.openOrCloseDebug(false);
		
		// Opens the stream socket; only on success is the player told to listen, otherwise a toast
		// reports the failure and no stream can arrive.
		boolean bCS = mAVPlayer.createSocket(2224, -1, "", 2);
		if(bCS) {
			mAVPlayer.setQueueMax(1, 30, 256);
			try {
				mAVPlayer.startListening();
			} catch (AVPlayerException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(getApplicationContext(),
					"初始化play失败", Toast.LENGTH_LONG).show();
		}
		// Must be set before initComm, which sends its status requests through it.
		mCommandHub = CommandHub.getInstance();//控制指令对象

		tvFPS = (TextView) findViewById(R.id.text_view);
		// initComm also registers the receiver, so device replies can arrive from this point on.
		initComm();
		playInit();
		// 其它初始化
		sendFlag = true;
		// Runs after injection because it attaches touch listeners to injected views.
		initView();
		visibleView();
		// Needs editor from getEditor, which the trim callbacks commit through.
		setTrim();

		AppUtils.isPad(this);// 测试是否平板

		// 初始化后台线程
		sendThread = new HandlerThread("sendData");
		sendThread.start();
		// workHandler runs handlerCallback on the sendData thread, the same looper rcRunnable
		// later uses.
		workHandler = new Handler(sendThread.getLooper(), handlerCallback);

		mGesture = ZHThinkjoyGesture.getInstance(this);
		mGesture.init();
		// Decode options must exist before frames arrive; the stream listener is attached only
		// when the receiver sees a stream open.
		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		initFile();
		visibleTip();
		tranRudderInit();

		// VIDEO_SIZE 1920 records at 1920x1080; 2048 and every other value use 1280x720.
		if (MainApplication.VIDEO_SIZE == 2048) {
			videoWidth = 1280;
			videoHeight = 720;
		}else if(MainApplication.VIDEO_SIZE == 1920){
			videoWidth = 1920;
			videoHeight = 1080;
		}else {
			videoWidth = 1280;
			videoHeight = 720;
		}

		mjpegView.setVr(false);
		// Wires the input set chosen by operationgMode.
		initFlyMode();
	}

	/**
	 * Passes the mode to the native detector; this class uses -1 in flight mode, 1 for faces and 2
	 * otherwise.
	 */
	public void initOpencvMode(int mode) {
		openCVJni.SetModel(mode);
	}
	/**
	 * In master mode a finger-down tells the native tracker where to start, in frame pixels: a
	 * touch at (600, 300) with ratios of 1.5 becomes (400, 200).
	 */
	public boolean rectTouch(View v, MotionEvent event) {

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!flyMode) {
					openCVJni.SetInixy((int) (event.getX() * 1.0 / mWidthRatio), (int) (event.getY() * 1.0 / mHeightRatio));
					Dbug.i("PreviewActivityTAG", "myTouch_one====: x:" + (int) (event.getX() * 1.0 / mWidthRatio) + ",y:" + (int) (event.getY() * 1.0 / mHeightRatio));
				}
				break;
			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "结束位置one：(" + event.getX() + "," + event.getY());
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Left hidden wheel. In layout mode 3 a finger-down places the wheel under the finger when it
	 * lies far enough from the edges; moves pass the finger position relative to the wheel's
	 * top-left corner; finger-up recentres the two channels that wheel drives and hides it.
	 */
	public boolean rudderLTouch(View v, MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Dbug.i("PreviewActivityTAG", "rudderLTouch_D: x:"+event.getX()+",y:"+event.getY());
			if(flyMode&&operationgMode==3){
				Dbug.i("PreviewActivityTAG", "rudderLTouch_D11: x:"+event.getX()+",y:"+event.getY());
				// With the default radius 636 the margin is 636 * 2 / 3 = 424 pixels, computed in
				// int.
				if(event.getY() > mWheelRadius*2/3
						&& event.getY() < MainApplication.screenHeight-mWheelRadius*2/3	&& event.getX() > mWheelRadius*2/3 
						&& event.getX() > mWheelRadius*2/3){
					Dbug.i("PreviewActivityTAG", "rudderLTouch_D111: x:"+event.getX()+",y:"+event.getY());
					setLeftWheelPosition(event.getX(),event.getY());
					// Keeps the wheel's top-left corner: with radius 100 and a touch at (300, 400)
					// it is (200, 300), so a move to (350, 400) is sent as (150, 100), 50 right of
					// the wheel's centre.
					xLeftEvent = event.getX() - mWheelRadius;
					yLeftEvent = event.getY() - mWheelRadius;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Dbug.d("ACTION_UP", "rudderLTouch_U："+"(" + event.getX() + "," + event.getY());
			
			// Same channel pairs the left wheel's listener writes: 1 and 2 in right-hand mode, 3
			// and 4 otherwise.
			if(rightmode){
				workHandler.sendEmptyMessage(20);
				workHandler.sendEmptyMessage(21);
			}else {
				workHandler.sendEmptyMessage(22);
				workHandler.sendEmptyMessage(23);
			}
			leftRudder_hide.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		// 第二个手指按下时与移动同样处理
		case MotionEvent.ACTION_POINTER_DOWN:
		// A second finger going down is handled like a move.
		case MotionEvent.ACTION_MOVE:
			Dbug.i("PreviewActivityTAG", "实时位置L："+"(" + event.getX() + "," + event.getY());
			leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY()	- yLeftEvent);
			break;

		default:
			break;
		}
		return true;
	}


    //region properties

    //endregion
    public boolean rudderRTouch(View view, MotionEvent event) {
        // Right hidden wheel; unlike the left one it also posts a full recentre on release, and
        // its x is shifted by half the screen width before the wheel is placed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Dbug.i("PreviewActivityTAG", "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode) {
                    if (operationgMode == 3) {
                        // Integer margin converted to float, 424 for the default radius.
                        float x0ffset = mWheelRadius * 2 / 3;
                        if (event.getY() > x0ffset && event.getY() < (MainApplication.screenHeight - x0ffset)) {
                            if ((event.getX() < (MainApplication.screenWidth - x0ffset)) && event.getX() > x0ffset) {

                                xRightEvent = event.getX() - mWheelRadius;
                                yRightEvent = event.getY() - mWheelRadius;
                                setRightWheelPosition(event.getX() + MainApplication.screenWidth / 2.0f, event.getY());
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置R：(" + event.getX() + "," + event.getY());
                rightRudder_hide.onTouchHide(event.getX() - xRightEvent, event.getY() - yRightEvent);
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() + "," + event.getY());
                // Full recentre first, then the per-channel messages for this wheel's pair.
                workHandler.sendEmptyMessage(1);
                if (rightmode) {//右手
                    workHandler.sendEmptyMessage(22);
                    workHandler.sendEmptyMessage(23);
                } else {
                    workHandler.sendEmptyMessage(20);
                    workHandler.sendEmptyMessage(21);
                }
                rightRudder_hide.setVisibility(View.INVISIBLE);

                break;
        }
        return true;
    }

    /**
     * Touch on the video: double taps reset or flip the picture, a fast vertical fling in rotate
     * mode starts the spin, one finger in rotate mode zooms and turns it, and two fingers
     * pinch-zoom outside rotate and rocker modes.
     */
    public boolean viewTouch(View view, MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                // Shifts the previous down time before storing the new one, so the 300 ms test
                // compares this tap with the last.
                mLastTime = mCurTime;
                // Distance from the screen centre at finger-down, the reference for one-finger
                // zooming.
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // A second tap within 300 ms resets zoom and rotation and flags the finger-up to
                // snap the angle.
                if (mCurTime - mLastTime < 300) {//判断按下时间间隔
                    if (point_num == 1) {
                        resetRotaton = true;
                    }
                    mjpegView.setSize(1, 1);
                    mjpegView.setRotation(0);
                    mHandler.removeCallbacks(xuanRunnable);
                } else {

                    Dbug.i("PreviewActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                long temp = System.currentTimeMillis() - mCurTime;
                double tempHeight = AppUtils.getDistance(event.getY(), downY);
                // A fling counts when it lasts under 200 ms and covers over a third of the screen
                // height, for example 400 px on a 1080-pixel screen in 150 ms.
                if (isRotate && (temp < 200 && tempHeight > (MainApplication.screenHeight / 3.0f))) {
                    // On the right half a downward fling spins one way and an upward one the
                    // other; on the left half the directions are reversed.
                    if (downX > MainApplication.screenWidth / 2.0f) {
                        if (event.getY() > downY) {//右手区域
                            rotationSense = true;
                        } else {
                            rotationSense = false;
                        }
                    } else {//左手区域
                        if (event.getY() > downY) {
                            rotationSense = false;
                        } else {
                            rotationSense = true;
                        }
                    }
                    scaleWidth = oldScaleWidth;
                    // Pixels per millisecond: 500 px in 100 ms gives 5, a spin step of 17 degrees.
                    rotationSpeed = tempHeight / temp;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    // The spin starts from the finger's current angle about the screen centre.
                    degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2.0f, MainApplication.screenHeight / 2.0f);
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                } else if (resetRotaton) {
                    // Double-tap release: the right half turns the picture upright, the left half
                    // turns it 180 degrees.
                    if (downX >= MainApplication.screenWidth / 2.0f) {
                        mjpegView.setRotation(0);
                    } else {
                        mjpegView.setRotation(180);
                    }

                    mjpegView.setSize(1, 1);
                    scaleWidth = 1;
                    oldScaleWidth = 1;
                    mHandler.removeCallbacks(xuanRunnable);
                }

                point_num = 0;
                downX = 0;
                downY = 0;
                break;
            // Second finger: record the starting spread and zoom; with no break it continues into
            // the move case.
            case MotionEvent.ACTION_POINTER_DOWN:
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = oldScaleWidth;
                point_num++;

            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());

                // One finger in rotate mode: zoom grows with the distance from centre, six times
                // the change over the screen width, so moving 320 px outward on a 1920-pixel
                // screen adds 1.0; the picture turns to the finger's angle.
                if (point_num == 1) {
                    if (isRotate) {
                        double currentDistance = AppUtils.spacingCenter(event);
                        setScaleOfIjk((float) (scaleWidth + 6 * (currentDistance - down2CenterDistance) / MainApplication.screenWidth));
                        oldAngleWidth = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2.0f, MainApplication.screenHeight / 2.0f);
                        mjpegView.setRotation(oldAngleWidth);
                    }
                } else if (point_num == 2) {
                    // VR disables two-finger zoom.
                    if (isVr) {
                        return false;
                    }
                    if (!isRotate && !isRoker) {
                        scale_num.setVisibility(View.VISIBLE);
                        double temp_tp = AppUtils.spacing(event);
                        // Pinch: three times the spread change over the screen width, so spreading
                        // 640 px more on 1920 adds 1.0. Only results of 1 or more apply, and the
                        // label shows tenths capped at 4.0, so 2.37 shows "2.3x".
                        float tempScale = (float) (scaleWidth + 3 * (temp_tp - twoPointDistance) / MainApplication.screenWidth);
                        if (tempScale >= 1) {
                            int i = (int) (tempScale * 10);
                            if (i >= 40) {
                                i = 40;
                            }
                            float tempSc = i / 10.0f;
                            scale_num.setText(tempSc + "x");
                            setScaleOfIjk(tempScale);
                            // Zooming recentres the picture.
                            mjpegView.setTranslate(0, 0);
                        }
                    }
                }
                break;
            // Lifting a finger hides the zoom label and lowers the finger count.
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Spread between the first two pointers; the event must carry at least two.
     */
    private double distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Clamps the factor to 0.2 through 4 and applies it to both axes; the applied value is kept in
     * oldScaleWidth, which the pan bounds read. Only NaN fails all three range tests and reaches
     * the last branch.
     */
    private void setScaleOfIjk(float scaledFactor) {
        float scale_cur;
        if (scaledFactor >= 0.2f && scaledFactor <= 4) {
            scale_cur = scaledFactor;
            mjpegView.setSize(scale_cur, scale_cur);
        } else if (scaledFactor < 0.2f) {
            scale_cur = 0.2f;
            mjpegView.setSize(scale_cur, scale_cur);
        } else if (scaledFactor > 4f) {
            scale_cur = 4;
            mjpegView.setSize(scale_cur, scale_cur);
        } else {
            scale_cur = scaledFactor;
            mjpegView.setSize(1, 1);
        }
        oldScaleWidth = scale_cur;
    }


    /**
     * Lays out a square twice the radius wide centred on (x, y): radius 100 at (300, 400) gives
     * (200, 300, 400, 500).
     */
    public void setLeftWheelPosition(float x, float y) {
        int left = (int) x - mWheelRadius;
        int top = (int) y - mWheelRadius;
        int right = (int) x + mWheelRadius;
        int bottom = (int) y + mWheelRadius;

        leftRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + leftRudder_hide.isShown());

        leftRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();

    }

    /**
     * Same placement for the right wheel, whose x already carries rudderRTouch's half-screen
     * shift.
     */
    public void setRightWheelPosition(float x, float y) {
        int left = (int) x - mWheelRadius;
        int top = (int) y - mWheelRadius;
        int right = (int) x + mWheelRadius;
        int bottom = (int) y + mWheelRadius;

        rightRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + rightRudder_hide.isShown());
        rightRudder_hide.layout(left, top, right, bottom);

        rocker_hide.invalidate();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

//region life cycle

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Handlers are created once and reused across resumes; sendHandler needs the thread started in
     * onCreate. Each resume checks device status again, redraws the mode and sets channel 3 for
     * hold mode.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (hRecTime == null) {
            hRecTime = new Handler();
        }
        if (hRecFlag == null) {
            hRecFlag = new Handler();
        }
        if (holdHandler == null) {
            holdHandler = new Handler();
        }
        if (sendHandler == null) {
            sendHandler = new Handler(sendThread.getLooper(), null);
        }
        syncDeviceStatus();


        // Both branches call showMode; MV mode also shows the music controls again.
        if (!isMVMode) showMode();
        else {
            showMode();
            visibleMusic(true);
        }
        manualView.setHold(isHold);
        // Hold mode starts channel 3 at 0 instead of the 128 centre.
        if (isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Widths are read once layout is done; the left wheel's value is assigned last and is the
        // one kept.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;

        Dbug.i("PreviewActivityTAG", "showFlyMode: "+rightRudder_hide.getWidth()+ " "+leftRudder_hide.getWidth());
    }

    /**
     * Requests the initial device statuses, creates the AVI streamer once with this screen as its
     * listener, and registers for device broadcasts.
     */
    private void initComm() {
        mCommandManager = CommandManager.getInstance();
        mCommandHub.requestStatus("1", "0056");
        mCommandHub.requestStatus("1", "0057");
        mCommandHub.requestStatus("1", "0052");
        mCommandHub.requestStatus("1", "0027");
        mCommandHub.requestStatus("1", "0009");
        mCommandHub.requestStatus("3", "0136");
        mCommandHub.requestStatus("1", "3100");

        if (mAVIStreamer == null) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.setOnRecordListener(this);
        }

        registerBroadcastReceiver();



    }


    // An empty status is treated as unknown ("-403"); unknown or failed states are requested again
    private void syncDeviceStatus() {
        // Mode "0" rechecks status 0027 and mode "1" status 0009; the SD state 0012 and status
        // 0054 are asked again when unknown; then stream status is asked for the streams that
        // played last, or for both when neither did.
        Dbug.i("PreviewActivityTAG", "syncDeviceStatus is start!");
        String deviceStatus = mCommandManager.getDeviceStatus("0001");
        if (TextUtils.isEmpty(deviceStatus)) {
            deviceStatus = "-403";
        }
        switch (deviceStatus) {
            case "0": {
                String subStatus = mCommandManager.getDeviceStatus("0027");
                if (TextUtils.isEmpty(subStatus)) {
                    subStatus = "-403";
                }
                switch (subStatus) {
                    case "0":
                    case "1":
                        break;
                    case "-403":
                        mCommandHub.requestStatus("1", "0027");
                        break;
                }
                break;
            }
            case "1": {
                String subStatus = mCommandManager.getDeviceStatus("0009");
                if (TextUtils.isEmpty(subStatus)) {
                    subStatus = "-403";
                }
                switch (subStatus) {
                    case "0":
                    case "1":
                        break;
                    case "-403":
                        mCommandHub.requestStatus("1", "0009");
                        break;
                }
                break;
            }
            case "-403":
            case "-1":
                mCommandHub.requestStatus("1", "0001");
                break;
        }

        String sdStatus = mCommandManager.getDeviceStatus("0012");
        if (TextUtils.isEmpty(sdStatus)) {
            sdStatus = "-403";
        }
        switch (sdStatus) {
            case "-403":
            case "-1":
                mCommandHub.requestStatus("1", "0012");
                break;
        }

        String status54 = mCommandManager.getDeviceStatus("0054");
        if (TextUtils.isEmpty(status54)) {
            status54 = "-403";
        }
        switch (status54) {
            case "0":
                break;
            case "1":
                break;
            case "-403":
            case "-1":
                mCommandHub.requestStatus("1", "0054");
                break;
        }
        mCommandHub.requestStatus("1", "0031");

        // Stream states saved by savePlayState before the last pause.
        boolean isFront = mApplication.getFrontLastState();
        boolean isRear = mApplication.getRearLastState();
        Dbug.w("PreviewActivityTAG", "-syncDeviceStatus- isFront : " + isFront + " , isRear : " + isRear);
        if (isRear) {
            mCommandHub.requestStatus("1", "0061");
        }
        if (isFront) {
            mCommandHub.requestStatus("1", "0050");
        }
        if (!isFront && !isRear) {
            mCommandHub.requestStatus("1", "0061");
            mCommandHub.requestStatus("1", "0050");
        }

    }

    //注册广播监听
    private void registerBroadcastReceiver() {
        // The receiver is made once; the filter covers device replies plus this screen's own
        // gesture and countdown actions.
        if (mReceiver == null) {
            mReceiver = new DeviceBroadcastReceiver();
        }
        IntentFilter mFilter = new IntentFilter("com.jieli.dv.running2_special_data");
        mFilter.addAction("com.jieli.dv.running2_device_language_changed");
        mFilter.addAction("com.jieli.dv.running2_init_ctp_socket_success");
        mFilter.addAction("com.jieli.dv.running2_sdcard_online");
        mFilter.addAction("com.jieli.dv.running2_sdcard_state");
        mFilter.addAction("com.jieli.dv.running2_generic_data");
        mFilter.addAction("com.jieli.dv.running2_modify_flash_setting");
        mFilter.addAction("com.jieli.dv.running2_device_connection_error");
        mFilter.addAction("com.jieli.dv.running2_flying_data");
        mFilter.addAction("gesture_take");
        mFilter.addAction("gesture_takevideo");
        mFilter.addAction("time_finish");
        mFilter.addAction("time_finish_video");
        // Registered on the application context, so onDestroy must unregister it the same way.
        getApplication().registerReceiver(mReceiver, mFilter);
    }
//endregion

    public void playInit() {
        setVideoShowRect(isFill);
    }

    public void viewInit() {
        rl_rec_time.setVisibility(View.GONE);
        manualViewInit();
    }

    /**
     * Shows the rudder view and maps its callback onto the channels; message 131078 carries the
     * four values, with Channel3 and Channel4 going into channels 4 and 3.
     */
    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);

        // The right rudder dot starts at the centre, (128, 128).
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131078) {
                    Bundle b = msg.getData();
                    protocol1.setChannel1(b.getInt("Channel1"));
                    protocol1.setChannel2(b.getInt("Channel2"));
                    protocol1.setChannel3(b.getInt("Channel4"));
                    protocol1.setChannel4(b.getInt("Channel3"));
                }
            }

            @Override
            public void onReset(Message msg) {

            }
        });
    }


    /**
     * Wires the hidden wheels: their touch areas go to rudderLTouch and rudderRTouch, and each
     * wheel writes its channel pair only while visible. In right-hand mode the left wheel drives
     * channels 1 and 2 and the right wheel 3 and 4; otherwise the pairs swap.
     */
    public void hideRockerInit() {

        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);

        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean isMoving) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point actionPoint) {
                Dbug.i("ddggpp","thread28:"+Thread.currentThread().getName()+" " + Thread.currentThread().getId()+",main:"+getMainLooper().getThread().getName()+" " + getMainLooper().getThread().getId());

                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        protocol1.setChannel2(actionPoint.y);
                        protocol1.setChannel1(actionPoint.x);
                    } else {
                        protocol1.setChannel3(actionPoint.y);
                        protocol1.setChannel4(actionPoint.x);
                    }

                }


            }
        });
        rightRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean isMoving) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point actionPoint) {
                Dbug.i("ddggpp","thread29:"+Thread.currentThread().getName()+" " + Thread.currentThread().getId()+",main:"+getMainLooper().getThread().getName()+" " + getMainLooper().getThread().getId());

                if (rightRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        protocol1.setChannel3(actionPoint.y);
                        protocol1.setChannel4(actionPoint.x);
                    } else {
                        protocol1.setChannel2(actionPoint.y);
                        protocol1.setChannel1(actionPoint.x);
                    }
                }
            }
        });

    }

    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean isMoving) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point actionPoint) {
                System.out.println("toproker的位置"+actionPoint.x+"y的值"+actionPoint.y);
                Dbug.i("ddggpp","thread30:"+Thread.currentThread().getName()+" " + Thread.currentThread().getId()+",main:"+getMainLooper().getThread().getName()+" " + getMainLooper().getThread().getId());

                // The top rudder writes its x to channel 4, and only while it is visible.
                if (topRudder.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel4(actionPoint.x);
                }
            }
        });
    }

    /**
     * Starts the tilt sensor and turns its readings into channels 1 and 2. They drive the channels
     * only while a motion button is held in tilt mode. A reading flagged as a step instead sets
     * channel 2 to a band value and sends the packet 140 times in a row.
     */
    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {

            @Override
            public void onCallback(Message msg) {
                if (msg.what == MotionView.MSG_MOTION) {

                    Bundle b = msg.getData();
                    int rockerX=b.getInt("Channel1");
					int rockerY=b.getInt("Channel2");
                    int x = rockerX& 0xFF;
                    // Subtraction binds tighter than &, so this is (0xFF - rockerY) & 0xFF: a raw
                    // 55 gives 200, and 300 gives -45 & 255 = 211.
                    int y = 0xFF - rockerY & 0xFF;
                    int degreeCurrent = b.getInt("degreeCurrent");
                    boolean value = b.getBoolean("step");
                    protocol1.setData(degreeCurrent);
                    protocolHuiYuan.setData(degreeCurrent);
                    int vx = 128;
                    int vy = 128;

                    if (manualView.getMotionPress() && grayFlag) {

                        // Both axes are scaled by the current speed step before use.
                        vx = AppUtils.changeXonSpeed(x, isSpeed);
                        vy = AppUtils.changeXonSpeed(y, isSpeed);

                        if (rightmode) {
                            if (motionPress) {
                                protocol1.setChannel1(vx);
                                protocol1.setChannel2(vy);
                                manualView.setLeftRudderPoint(new Point(x, 0xFF - y));
                            }
                        } else {
                            if (motionPress) {
                                protocol1.setChannel1(vx);
                                protocol1.setChannel2(vy);
                                manualView.setRightRudderPoint(new Point(x, 0xFF - y));
                            }
                        }
                    }

                    Dbug.i("PreviewActivityTAG", "motionView,x: " + x + ",y:" + y + ",vx:" + vx + ",vy:" + vy);
                    // Without a step flag, channel 1 recentres on each message and channel 2 on
                    // every 70th.
                    if (!value) {
                        if (manualView.getMotionPress()) {
                            protocol1.setChannel1(128);
                            mStep++;
                            if (mStep == 70) {
                                mStep = 0;
                                protocol1.setChannel2(128);
                                System.out.println("跟随中值");
                            }
                        }
                    }

                    if (value) {
                        mStep = 0;
                        System.out.println("跟随的值==================="+y);
                        // Bands: above 190 gives 200, 171 to 190 gives 170, 0 to 50 gives 80,
                        // anything else 128.
                        if(y>190&&y<=255){
                            protocol1.setChannel2(200);
                        }else if(y>170&&y<=190){
                            protocol1.setChannel2(170);
                        }else if(y>=0&&y<=50){
                            protocol1.setChannel2(80);
                        }else{
                            protocol1.setChannel2(128);
                        }
                        //连续多次发送当前数据包
                        for (int i = 0; i < 140; i++) {
                            // These 140 sends happen inside the callback, apart from rcRunnable;
                            // here only isQuanzhi selects protocolHuiYuan, without the version
                            // check.
                            if (MainApplication.isQuanzhi) {
                                mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
                            } else {
                                mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
                            }
                        }
                    }


                }
            }

            @Override
            public void onReset(Message msg) {

            }
        });


    }

    public void setVideoShowRect(boolean isFill) {
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWindowManager().getDefaultDisplay().getWidth();
        rect.top = 0;
        rect.bottom = getWindowManager().getDefaultDisplay().getHeight();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoShowRect(isFill);
    }


    /**
     * Timestamp text in yyyyMMdd_HHmmss form using the default locale.
     */
    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sDateFormat.format(new Date());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back needs two presses within 2 s: the first shows a hint and is consumed, and a
                // second inside the window reaches the default handling.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
                    mExitTime = System.currentTimeMillis();
                    return true;
                }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Ends any recording before pausing, through the same takeVideo path as the button.
        if (noCardRecording||isRecording) {
            takeVideo(null);
        }
        boolean flightModeTemp = flyMode;

        // Filters and rotation are reset on pause so the picture comes back plain.
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
        mjpegView.setFilterMode(false);
        mjpegView.setFilter(0);
        filterNumber = 0;
        mHandler.removeCallbacks(xuanRunnable);

        mjpegView.setRotation(0f);
        mjpegView.setRotateMode(false);

        con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        isRotate = false;
        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Leaving the screen recentres all channels on the work thread, then turns off palm modes,
        // the rocker and trail drawing.
        workHandler.sendEmptyMessage(1);

        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.mipmap.bg_palm);

        onText.setText(R.string.off);
        modeText.setText(R.string.flight_mode);

        rokerOff();
        isRoker = false;
        drawline = false;
        manualView.setRightRoker(drawline);
        manualView.setDrawLineEnable(drawline);
        con_drawline.setImageResource(R.mipmap.bg_trail);
    }


    /**
     * Stops each loop by its flag (writer, button threads, sending, detectors), empties
     * sendHandler, holdHandler, workHandler and timeHandler, and recycles the bitmaps before
     * quitting the sendData looper.
     */
    @Override
    protected void onDestroy() {
        if (!isManual) {
            motionView.finishSensor();
        }

        tryToStop();
        classicalSend = false;
        Recording = false;
        sendFlag = false;
        sendData = false;
        mDetectionHand = false;
        mDetectionFace = false;
        classicalSend = false;
        // Must match registerBroadcastReceiver's application context.
        getApplication().unregisterReceiver(mReceiver);
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if(timeHandler!=null){
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler=null;
        }
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Quit last, after its handlers have been emptied.
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }


    @OnClick(R.id.con_zhongli)
    private void manualBtnClick(View v) {
        setZhongli();
    }

    /**
     * Toggles tilt mode: entering sets grayFlag so the sensor writes channels; leaving recentres
     * the rudder dot on the active side and reinitialises the rudder view. motionView receives
     * isManual before it flips.
     */
    private void setZhongli() {
        //设置手动模式还是重力模式
        if (isManual) {
            motionBtn.setImageResource(R.mipmap.bg_motion_press);
            grayFlag = true;
            motionView.setGrayFlagr(isManual);
            isManual = false;
        } else {
            grayFlag = false;
            motionView.setGrayFlagr(isManual);
            isManual = true;
            if (rightmode) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
            motionBtn.setImageResource(R.mipmap.bg_motion_press);
            manualViewInit();
        }
    }

    @OnClick(R.id.con_arm)
    private void setArm(View v) {
        // Sets the lock state, then clears it through holdRunnable after 1 s.
        protocol1.setLock(arm);
        holdHandler.postDelayed(holdRunnable,1000);
    }

    @OnClick(2131296370)
    private void stop(View v) {
        // Stop: both protocol objects stop, the UI returns to take-off, and holdRunnable clears
        // the command after 1 s.
        protocol1.stop();
        protocolHuiYuan.stop();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        holdHandler.postDelayed(holdRunnable,1000);

    }

    @OnClick(R.id.con_roll)
    private void roll(View v) {
        //翻滚
        if (!online) return;
        // Roll only while online; the button shows pressed until holdRunnable restores it.
        protocol1.roll();
        protocolHuiYuan.roll();
        rollView.setImageResource(R.mipmap.bg_roll_press);
        holdHandler.postDelayed(holdRunnable,1000);
    }

    @OnClick(R.id.con_land)
    private void land(View v) {
        //降落
        if(!online)return;
        // Clearing canLand makes visibleMusic show take-off rather than land when the controls
        // return.
        canLand=false;
        protocol1.setOneKeyDown(true);
        protocolHuiYuan.setOneKeyDown(true);
        con_takeoff.setVisibility(View.VISIBLE);
        con_land.setVisibility(View.GONE);
        flyText.setText("起飞");
        holdHandler.postDelayed(holdRunnable,1000);
    }

    /**
     * Mode toggle. Command 0129 is sent first, before any check. VGA, VR and trail drawing block
     * the change, and a 1 s double-click guard applies. Flight mode stops detection; master mode
     * asks in a dialog and on confirm turns off the rocker, palm and pan modes and starts face
     * detection, while cancel puts flyMode back to true.
     */
    @OnClick(R.id.mode_layout)
    private void setMode(View v) {
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());
        mCommandHub.sendCommand("3", "0129", "1");

        if (isVga) {
            ToastUtils.show(R.string.isrear);
            return;
        } else if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        } else if (drawline) {
            ToastUtils.show(R.string.huaxian);
            return;
        }
        if (!online) return;

        //FastClick
        if(!AppUtils.isFastDoubleClick(1000)){
            flyMode^=true;
            // Restarts the send loop one second after the change.
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable,1000);
            colorG = "R";
            if (flyMode) {
                mRectView.setVisibility(View.GONE);
                btn_speed.setVisibility(View.VISIBLE);
                con_music.setVisibility(View.VISIBLE);
                // Detector mode -1 in flight mode.
                initOpencvMode(-1);
                mDetectionFace = false;
                mDetectionHand = false;
                followPalm = false;
                palmVideo = false;
                showFlyMode();
                mRectView.setLines(true);
                mode_layout.setImageResource(R.mipmap.btn_flight_mode);
                modeText.setText(R.string.flight_mode);
                onText.setText(R.string.on);
                colorG = "R";
                mHandler.removeCallbacks(masterRunnable);
            } else {
                MasterHelpDialog mMasterHelpDialog = new MasterHelpDialog(ManualCtrlActivity.this, new MasterHelpDialog.DeleteDialogListener() {
                    @Override
                    public void on_delete_dialog_listener(boolean isSure) {
                        if (isSure) {
                            if (isShowPtz)
                                showPtz();
                            btn_speed.setVisibility(View.INVISIBLE);
                            // The detector mode goes to 2 and then 1 here, and masterRunnable sets
                            // 2 again after 1.5 s.
                            initOpencvMode(2);
                            mRectView.setLines(false);
                            hideFlyMode();
                            if (isRoker) {
                                rockercon(null);
                            }
                            if (followPalm) {
                                setPalmFollow(null);
                            }
                            if (palmVideo) {
                                openPalmVideo(null);
                            }
                            hideMenu();
                            menuShow = false;
                            mDetectionHand = false;
                            followFaceMode = false;
                            palmVideo = false;
                            startDetectionFace();
                            mode_layout.setImageResource(R.mipmap.btn_master_mode);
                            modeText.setText(R.string.master_mode);
                            onText.setText(R.string.off);
                            con_menu.setVisibility(View.INVISIBLE);
                            return_control.setVisibility(View.VISIBLE);
                            con_music.setVisibility(View.GONE);
                            initOpencvMode(1);
                            mHandler.postDelayed(masterRunnable, 1500);
                            return;
                        } else {
                            // Cancel undoes the toggle made before the dialog.
                            flyMode = true;
                            return;
                        }
                    }
                });
                mMasterHelpDialog.show();
            }
        }
    }
    @OnClick(R.id.con_calibration)
    private void calibration(View v) {
        // Calibration is sent at once as well as through the loop, then cleared after 1 s.
        if (!online) return;
        //校准
        protocol1.calibration();
        protocolHuiYuan.calibration();
        calibration.setImageResource(R.mipmap.calibra_nomall_pre);
        if(MainApplication.isQuanzhi){
            mCommandHub.sendCommand("3","0139",toHex(protocolHuiYuan.packaging()));
        }else{
            mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));
        }
        holdHandler.postDelayed(holdRunnable,1000);
    }
    @OnClick(R.id.con_menu)
    private void mMenu(View v) {
        //菜单
        if (!flyMode) {
            // The menu exists only in flight mode.
            menuShow = false;
            return;
        }
        menuShow = !menuShow;
        if (menuShow) {
            showMenu();
        } else {
            hideMenu();
        }
    }



    @OnClick(2131296363)
    private void rev(View btn) {
        if (isVga) {
            Toast.makeText(getApplicationContext(), R.string.rear_cmarea, Toast.LENGTH_SHORT).show();
            return;
        }
        mCommandHub.requestStatus("1", "3100");
        if (mState == 0) {
            mCommandHub.sendCommand("1", "3100", "1");
        } else {
            mCommandHub.sendCommand("1", "3100", "0");
        }
    }

    @OnClick(2131296365)
    private void rockercon(View btn) {
        // Rocker toggle, refused during trail drawing. On: sends 068 and 0129, enables sending and
        // starts the loop after 1 s. Off: sendData false pauses the sends while the loop keeps
        // ticking. If face detection runs, returnControl leaves master mode.
        if (drawline) {
            return;
        }
        isRoker = !isRoker;
        if (isRoker) {
            mCommandHub.sendCommand("3", "068", "1");
            mCommandHub.sendCommand("3", "0129", "1");
            sendData = true;
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 1000);
            rokerOn();
        } else {
            sendData = false;
            rokerOff();
        }
        if (mDetectionFace) {
            returnControl(null);
        }
    }

    public void rokerOn() {
        onText.setText(R.string.on);
        con_stop.setVisibility(View.VISIBLE);
        // Trim sliders appear only when WIFI_Name is 3.
        if (MainApplication.WIFI_Name == 3) {
            ll_trim.setVisibility(View.VISIBLE);
            trim1.setVisibility(View.VISIBLE);
            trim2.setVisibility(View.VISIBLE);
            trim3.setVisibility(View.VISIBLE);
        }
        showFlyMode();
        con_rockercon.setImageResource(R.mipmap.off);
        con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
        manualView.setHold(isHold);
        if (isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    public void rokerOff() {
        onText.setText(R.string.off);
        con_stop.setVisibility(View.INVISIBLE);
        trim3.setVisibility(View.GONE);
        ll_trim.setVisibility(View.GONE);
        hideFlyMode();
        con_rockercon.setImageResource(R.mipmap.on);
        con_hide.setBackgroundResource(R.mipmap.mv_game);
    }

    @OnClick(R.id.con_nohead)//
    private void onHead(View btn) {
        if(!online){
            return;
        }
        nohead = !nohead;
        if (nohead) {//无头模式
            onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
            protocol1.noHead(nohead);
            protocol1.noHead_old(nohead);
            protocolHuiYuan.noHead(nohead);

        } else {
            onhead.setImageResource(R.mipmap.btn_headless_mode);
            protocol1.noHead(nohead);
            protocol1.noHead_old(nohead);
            protocolHuiYuan.noHead(nohead);
        }
    }

    @OnClick(R.id.con_return)
    private void retrun(View btn) {
        if(!online){
            return;
        }
        // Return home: the pending holdRunnable is removed first, so the one-second window starts
        // from this press.
        protocol1.rth();
        con_return.setImageResource(R.mipmap.btn_return_home);
        holdHandler.removeCallbacks(holdRunnable);
        holdHandler.postDelayed(holdRunnable, 1000);
    }
    @OnClick(R.id.con_drawline)
    private void drawline(View btn) {//自动模式 设置 按钮
        // Trail-drawing toggle: on hides the normal controls and shows the rudder view in drawing
        // mode, with the top rudder in layout 1; off restores the controls and recentres.
        drawline = !drawline;
        if (drawline) {
            hideFlyMode();
            manualView.setRight(rightmode);
            rocker_hide.setVisibility(View.GONE);

            manualViewInit();

            if (operationgMode == 1) {
                topRudder.setVisibility(View.VISIBLE);
            }
            manualView.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);

            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.mipmap.bg_trail_pre);
            manualView.setPosi();
        } else {
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.mipmap.bg_trail);
            workHandler.sendEmptyMessage(1);
        }
    }


    @OnClick(R.id.con_speed)
    private void speed(View btn) {
        // Cycles three speeds: the counter goes 1, 2, then -1, so successive presses give 60, 100,
        // 30, 60 and so on; each step goes to the view, both protocol objects and isSpeed.
        speed++;
        if (speed == 0) {
            btn_speed.setImageResource(R.mipmap.btn_speed_30);
            manualView.setSpeed(0);
            protocol1.setLocalSpeed(0);
            protocolHuiYuan.setLocalSpeed(0);
            isSpeed = 0;
        } else if (speed == 1) {
            btn_speed.setImageResource(R.mipmap.btn_speed_60);
            manualView.setSpeed(1);
            protocol1.setLocalSpeed(1);
            protocolHuiYuan.setLocalSpeed(1);
            isSpeed = 1;
        } else if (speed == 2) {
            btn_speed.setImageResource(R.mipmap.btn_speed_100);
            manualView.setSpeed(2);
            protocol1.setLocalSpeed(2);
            protocolHuiYuan.setLocalSpeed(2);
            isSpeed = 2;
            speed = -1;
        }
    }

    @OnClick(R.id.back)
    private void back(View btn) {
        finish();
    }

    @OnClick(R.id.con_palm)
    private void openPalmVideo(View btn1) {//设置 手掌识别按钮
        if(!online){
            return;
        }
        if(mApplication.getDeviceSettingInfo().getCameraType() == 1){
            ToastUtils.show(R.string.isrear);
            return;
        }
        palmVideo = !palmVideo;
        palm_follow.setImageResource(R.mipmap.bg_palm);
        followPalm = false;
        modeText.setText(R.string.flight_mode);
        if (palmVideo) {//进入手掌识别模式
            mRectView.setLines(true);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
            mRectView.setVisibility(View.VISIBLE);
            if (!mDetectionHand) {
                startDetection();
            }
        } else {// 点击了关闭手掌识别模式
            mRectView.setVisibility(View.GONE);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
            // Clearing the flag ends the palm thread after its current pass.
            mDetectionHand = false;
        }
    }

    @OnClick(R.id.con_palm_follow)
    private void setPalmFollow(View btn) {//设置 手掌跟随 按钮
        if(!online){
            return;
        }
        if(mApplication.getDeviceSettingInfo().getCameraType() == 1){
            ToastUtils.show(R.string.isrear);
            return;
        }
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        palmVideo = false;
        followPalm = !followPalm;
        if (followPalm) {
            modeText.setText(R.string.hand_mode);
            mRectView.setLines(false);
            palm_follow.setImageResource(R.mipmap.bg_palm_pre);
            mRectView.setVisibility(View.VISIBLE);
            if (!mDetectionHand) {
                startDetection();
            }
            if (isShowPtz) {
                showPtz();
            }
        } else {//关闭手掌跟踪模式
            mRectView.setLines(true);
            modeText.setText(R.string.flight_mode);
            mRectView.setVisibility(View.GONE);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            mDetectionHand = false;
        }
    }

    @OnClick(R.id.con_face)
    private void chooseMode(View btn) {//设置 自动模式 按钮
        if(!online){
            return;
        }
        followFaceMode =  !followFaceMode;
        mDetectionHand = false;
        if (followFaceMode) {//进入人脸识别模式
            con_face.setImageResource(R.mipmap.bg_face);
            isTracker = 0;
            initOpencvMode(1);
        } else {
            isTracker = 0;
            initOpencvMode(2);
            con_face.setImageResource(R.mipmap.bg_body);
        }

        colorG = "R";
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                colorG = "R";
            }
        }, 500);


    }

    @OnClick(R.id.con_album)
    private void openAlbum(View btn) {
        // The album waits until any merge has finished.
        if(!canRecord){
            ToastUtils.show(R.string.wait);
            return;
        }
        AlbumListActivity.start(this, true);
    }


    @OnClick(R.id.con_vga2)
    private void vga2(View btn) {
        vga(btn);
    }

    @OnClick(R.id.con_vga)
    private void vga(View btn) {//设置 VGA 按钮
        Dbug.i("PreviewActivityTAG", "isFrontStreamPlaying: " + mAVPlayer.isFrontStreamPlaying() + ",isRearStreamPlaying:" + mAVPlayer.isRearStreamPlaying());
        if(!online){
            return;
        }
        if (!flyMode){
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        isSelectRTSLevel = true;
        isVga = !isVga;
        if (isVga) {
            currentSizePosition = 0;
        } else {
            currentSizePosition = 1;
        }
        mFirst = true;
        CommunicationService.isVga = isVga;
        tryToStop();
        mjpegView.setVisibility(View.GONE);
    }

    private void tryToStop() {
        // Sends the close command for each stream that plays and asks for its open status again.
        if (mAVPlayer.isFrontStreamPlaying()) {//检测到有信号
            System.out.println("关闭流");
            mCommandHub.sendCommand("1", "0051", "1");
            mCommandHub.requestStatus("1", "0050");
        }
        if (mAVPlayer.isRearStreamPlaying()) {
            System.out.println("关闭流1");
            mCommandHub.sendCommand("1", "0062", "1");
            mCommandHub.requestStatus("1", "0061");
        }
    }

    @OnClick(2131296379)
    private void vr(View btn) {
        if (!online) {
            return;
        }
        // VR shows the second view beside the first at zoom 1 with no pan, and closes the pan pad.
        isVr = !isVr;
        if (isVr) {
            mjpegView1.setVisibility(View.VISIBLE);
            mjpegView.setTranslate(0.0f, 0.0f);
            mjpegView1.setTranslate(0.0f, 0.0f);
            mjpegView1.setVr(true);
            mjpegView.setVr(true);
            mjpegView.clearCanvas();
            mjpegView1.clearCanvas();
            mjpegView.setBackground(null);
            mjpegView1.setBackground(null);
            h_ac.setBackground(null);
            if (isShowPtz) {
                showPtz();
            }
            mjpegView.setSize(1.0f, 1.0f);
            mjpegView1.setSize(1.0f, 1.0f);
        } else {
            mjpegView.setVr(false);
            mjpegView1.setVr(false);
            mjpegView1.setVisibility(View.GONE);
        }
    }

    /**
     * Hex text of a byte array, two upper-case digits per byte: {0x1F, (byte) 0xA0} gives "1FA0",
     * and null gives "".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuffer ret = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHex(ret, bytes[i]);
        }
        return ret.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift keeps negative bytes right: (byte) 0xA0 is -96, -96 >> 4 is -6,
        // and -6 & 0x0f is 10, which indexes 'A'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    @OnClick(R.id.con_video)
    private void takeVideo(View btn) {//设置 录像 按钮
        if(!online){
            return;
        }
        if(!canRecord){
            ToastUtils.show(R.string.wait);
            return;
        }
        if (!AppUtils.isFastDoubleClick(1500)) {
            if (isRecording) {//停止录像
                isRecording = false;
                avcCodec.StopThread();
                mjpegView.stopRecord();
                hideVideoUI();
                canRecord = false;
            } else {//准备录像
                isRecording = true;
                Dbug.i("PreviewActivityTAG", "mjpegView-startRecord frameRate: " + frameRate);
                if (!isVga) {
                    mjpegView.setRecordSize(videoWidth, videoHeight);
                    avcCodec = new AvcEncoder(videoWidth, videoHeight, 15, 9000000);

                } else {
                    mjpegView.setRecordSize(1280, 720);
                    avcCodec = new AvcEncoder(1280, 720, 25, 9000000 );
                }
                mjpegView.setVideoCallback(new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat op) {
                        // Frames reach the encoder through its Mat queue.
                        avcCodec.MATQueue.add(op);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {


                    }
                });
                avcCodec.setJpeg(true);
                avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        oldVideoUrl = s;
                        Dbug.i("rxffmpeg", "onSuccess: " + s);
                        // With music selected the saved notice waits for the merge instead.
                        if (!selectedMusic) {
                            ToastUtils.show(R.string.savesuccess);
                        }
                        mHandler.sendEmptyMessage(17);
                        // With a song, message 28 merges after 100 ms and recording stays blocked
                        // until VideoManager calls back; otherwise the file is listed at once and
                        // recording allowed again.
                        if (selectedMusic && song != null && song.getPath() != null) {

                            canRecord = false;
                            mHandler.sendEmptyMessageDelayed(28, 100);
                        }else{
                            pushData(true, s);
                            canRecord = true;
                        }
                    }

                    @Override
                    public void onFrame(byte[] bytes) {
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show("Save failed");
                    }

                    @Override
                    public void onRate() {

                    }
                });
                mjpegView.startRecord();
                avcCodec.StartThread();
                showVideoUI();
            }
            // The sound plays on both start and stop.
            mApplication.playSound();
        }

    }

    @OnClick(R.id.con_know1)
    private void knowIt1(View btn) {
        mHandler.removeMessages(29);
        // Removes a pending delayed 29 and hides the tips now.
        mHandler.sendEmptyMessage(29);
    }

    @OnClick(R.id.con_know)
    private void knowIt(View btn) {
        mHandler.removeMessages(29);
        mHandler.sendEmptyMessage(29);
    }

    @OnClick(R.id.con_pano)
    private void panoImage(View btn) {//设置 Pan 按钮
        if(!online){
            return;
        }
        if (AppUtils.isFastDoubleClick(1200)) {
            return;
        }
        if (isVr) {
            return;
        }
        if (isVga) {
            return;
        }
        if (panoN > 0) {
            return;
        }
        EditDialog editDialog = new EditDialog(this);
        editDialog.setOnclickListener(getString(R.string.cancel), getString(R.string.submit), new EditDialog.OnclickListener() {
            @Override
            public void onNoClick() {
                isPanorama = false;
            }

            @Override
            public void onYesClick(String s) {
                isPanorama = true;
                if (isPanorama) {
                    // An empty entry falls back to the default 30.
                    if (s.isEmpty()) {//没有更改默认
                        s = "30";
                    }
                    panoSpeed = Integer.parseInt(s) + 150;
                    mHandler.sendEmptyMessage(35);
                    ToastUtils.show(R.string.pano_tip);
                    showDownload();
                } else {
                    OpencvStitcher.stitchImageRelease();
                }
                com.fh.util.Dbug.i("ggppptime", "onYesClick" + panoSpeed);
            }
        });
        editDialog.setTitle("全景拍照");
        editDialog.setMessage("选择速度范围 0 - 100");
        editDialog.setDefaultNum("30");
        editDialog.setRange(0, 100);
        editDialog.show();
    }
    @OnClick(R.id.con_takeoff)//start Fly 起飞
    private void takeoff(View btn) {
        if(!online){
            return;
        }
        // Setting canLand makes visibleMusic show land when the controls return; flags are cleared
        // after 1 s.
        canLand = true;
        protocol1.setOneKeyFly(true);
        protocolHuiYuan.setOneKeyFly(true);
        con_takeoff.setVisibility(View.GONE);
        con_land.setVisibility(View.VISIBLE);
        flyText.setText(R.string.con_land);
        holdHandler.postDelayed(holdRunnable, 1000);
    }


	// 全景图片处理
	private void saveMergePicture(Bitmap image) {
		// Called from onVideo for each panorama shot. Calls one to nine add the frame to the
		// stitcher; the tenth stops the cycle, recentres all channels and stitches on a new
		// thread.
		if (opencvStitcher == null) {
			opencvStitcher = new OpencvStitcher();
		}
		// downTIme takes the old count and downloadRunnable adds one, so the bar shows the shots
		// taken.
		downTIme = panoN;
		panoN++;
		com.fh.util.Dbug.i("ggppptime", "全景图片数量" + panoN);
		mHandler.post(downloadRunnable);
		if (panoN >= 10) {
			// Removes the step that onVideo posted just before this call, ending the turns.
			mHandler.removeMessages(35);
			mHandler.sendEmptyMessage(17);
			workHandler.sendEmptyMessage(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
					String name = AppUtils.getQJPhotoName();
					String path = AppUtils.getCameraPath() + File.separator + name;
					Dbug.i("ggppptime", "MergePicture-pro: ");
					// The result is saved at quality 100 and announced to the media store; success
					// and failure both release the stitcher and reset panoN so another panorama
					// can start.
					Bitmap merged = opencvStitcher.finishStitcher(mApplication.getApplicationContext(), path, name, 0, 1, 10);
					if (merged != null) {
						AppUtils.bitmapToFile(mApplication.getApplicationContext(), merged, path, name, 100);
						FileUtil.notifyUpdate(mApplication.getApplicationContext(), new File(path), "image/jpeg");
						Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show("全景拍照保存成功");
							}
						});
						OpencvStitcher.stitchImageRelease();
						isPanorama = false;
						panoN = 0;
					} else {
						com.fh.util.Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show("合成失败");
							}
						});
						OpencvStitcher.stitchImageRelease();
						isPanorama = false;
						panoN = 0;
					}
					// Hides the waiting label on both paths.
					mHandler.sendEmptyMessage(17);
				}
			}).start();
		} else {
			opencvStitcher.setImage(image, 1.0F, true);
		}

	}

	private void stopNoCardRecording() {
		// Stops local recording: the zoom worker in zoom mode, otherwise the streamer.
		noCardRecording = false;
		if (mAVIStreamer != null) {
			if (mAVIStreamer.isRecording()) {
				if (isNeedZoomImg) {
					stopZoomImgThread();
				} else {
					mAVIStreamer.stopRecording();
				}
			}
		} else {
			Dbug.i("PreviewActivityTAG", "stopNoCardRecording Already stop recording=");
		}
	}

	private void initAVIStreamer(int frameRate, int width, int height, int duration) {
		Dbug.i("PreviewActivityTAG", "initAVIStreamer frameRate=" + frameRate);
		// Configures the streamer for a new file in the camera folder; it stops with a log when
		// there is no UUID or folder and throws if the folder cannot be made, since mkdir creates
		// one level only.
		if (TextUtils.isEmpty(mApplication.getDeviceUUID())) {
			Dbug.e("PreviewActivityTAG", "initAVIStreamer UUID is null");
			return;
		}
		Environment.getExternalStorageDirectory();
		String dirPath = AppUtils.getCameraPath() + File.separator;
		if (TextUtils.isEmpty(dirPath)) {
			Dbug.e("PreviewActivityTAG", "Record dir is null");
			return;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				throw new IllegalAccessError("Create " + dirPath + " failure.");
			}
		}
		Dbug.i("PreviewActivityTAG", "initAVIStreamer dirPath = " + dirPath);
		if (mAVIStreamer != null) {
			mAVIStreamer.configureAudio(8000, 16, 1);
			mAVIStreamer.configureVideo(frameRate, width, height);
			mAVIStreamer.setFilePath(dirPath);
			mAVIStreamer.setDuration(duration);
		}
	}

	private void startNoCardRecording() {
		// Starts local recording only with mounted storage and more than 52,428,800 bytes free.
		if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				long mSDCardFreeSize = StorageUtil.getSdCardFreeBytes();
				if (mSDCardFreeSize <=50*1024*1024)
					return;
				long byteCount = noCardRecordMax * 1024L * 1024 * 100;
				// Four fifths of the free space in 100 MiB units, with integer division
				// throughout.
				if (mSDCardFreeSize < byteCount)
					noCardRecordMax = (int) (mSDCardFreeSize / 5 * 4 / (1024 * 1024 * 100));
				Dbug.e("PreviewActivityTAG", "startNoCardRecording startRecording=");
				mAVIStreamer.startRecording();
				Dbug.i("52gggg", "startNoCardRecording22: ");
				noCardRecording = true;
				showVideoUI();
			}
		} else {
			Dbug.i("PreviewActivityTAG", "startNoCardRecording Already start recording=");
		}
	}

	@OnClick(R.id.btn_shot)
	private void takePhoto(View v) {
		// Shot button. The sound plays before the online check. With an SD card the device also
		// takes a photo. Unless noCardTaking is set, the view captures a frame; a new thread saves
		// it scaled to the photo size at quality 90, and the main thread shows a thumbnail for 1.8
		// s.
		mApplication.playSound1();
		if (!online)
			return;
		if (mApplication.isSdcardExist() && mHandler != null) {
			mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
		}

		if (noCardTaking) {
			Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
		} else {
			mjpegView.setPhotoCallback(new IActionListener<Bitmap>() {
				@Override
				public void onSuccess(final Bitmap bmp) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = AppUtils.getCameraPath();
							if (TextUtils.isEmpty(path)) {
								Dbug.e("PreviewActivityTAG", "Record dir is null");
								return;
							}
							// The thumbnail copy is kept in bmp so thumRunnable can recycle it
							// later.
							ManualCtrlActivity.this.bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
							savePhotoPath = path;
							savePhotoName = "JPG_" + TimeFormate.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
							final String photoPath = ManualCtrlActivity.this.savePhotoPath + File.separator + savePhotoName;
							if (AppUtils.bitmapToFile(getApplicationContext(), BitmapUtil.getBitmapSizeByC(bmp, photoSaveWidth, photoSaveHeight), savePhotoPath, savePhotoName, 90)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (ManualCtrlActivity.this.bmp != null) {
											gesture_thum.setVisibility(View.VISIBLE);
											gesture_thum.setImageBitmap(ManualCtrlActivity.this.bmp);
											mHandler.removeCallbacks(thumRunnable);
											mHandler.postDelayed(thumRunnable, 1800);
											ToastUtils.show(photoPath);
										}
									}
								});
								FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(photoPath), "image/jpeg");
							}
						}
					}).start();
				}

				@Override
				public void onError(int errorCode, String message) {

				}
			});
			mjpegView.startShot();
		}
	}

	/**
	 * Prepares a local photo name when storage is mounted with over 50 MiB free, then sets
	 * noCardTaking; the flash setting is only logged.
	 */
	private void startNoCardTaking() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // sd card
			if (StorageUtil.getSdCardFreeBytes() <= 50 * 1024 * 1024) {// 小于50M不允许拍照
				Toast.makeText(getApplicationContext(), R.string.phone_space_inefficient, Toast.LENGTH_LONG).show();
				return;
			}
			Environment.getExternalStorageDirectory();
			String path = AppUtils.getCameraPath() + File.separator;
			if (TextUtils.isEmpty(path)) {
				Dbug.e("PreviewActivityTAG", "Record dir is null");
				return;
			}
			File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdir()) {
					throw new IllegalAccessError("Create " + path + " failure.");
				}
			}
			savePhotoPath = path;
			savePhotoName = "JPG_" + TimeFormate.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
			Dbug.i("52gggg", "savePhotoPath: " + savePhotoPath);
			noCardTaking = true;
			Dbug.w("PreviewActivityTAG", "-startNoCardTaking- isOpenFlash = " + isOpenFlash);
			if (isOpenFlash) {

			}
		} else {
			Toast.makeText(getApplicationContext(), "no sdcard", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds each classic button to a LongTouchSendCmd code and shows its pressed image; the
	 * release path restores every button image.
	 */
	private void initClassicalBtn() {
		leftmotion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				LongTouchSendCmd(ManualCtrlActivity.this, 6, motionEvent);
				return true;
			}
		});
		rightmotion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				LongTouchSendCmd(ManualCtrlActivity.this, 6, motionEvent);
				return true;
			}
		});
		leftUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 0, motionEvent);

				return true;
			}
		});
		leftDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				leftDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 1, motionEvent);
				return true;
			}
		});
		leftRLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 2, motionEvent);
				return true;
			}
		});
		leftRRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 3, motionEvent);
				return true;
			}
		});
		leftRUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 4, motionEvent);

				return true;
			}
		});
		leftRDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				leftRDown.setBackgroundResource(R.drawable.btn_under_the_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 5, motionEvent);
				return true;
			}
		});
		rightUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 0, motionEvent);
				return true;
			}
		});
		rightDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				rightDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 1, motionEvent);
				return true;
			}
		});
		rightLLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 2, motionEvent);
				return true;
			}
		});
		rightLRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 3, motionEvent);
				return true;
			}
		});
		rightLUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 4, motionEvent);

				return true;
			}
		});
		rightLDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				rightLDown.setBackgroundResource(R.drawable.btn_under_the_pre);
				LongTouchSendCmd(ManualCtrlActivity.this, 5, motionEvent);
				return true;
			}
		});
	}
 /**
	 *长按方式控制发送指令
	 *
	 * @param activity
	 * @param cmd
	 * @param event
	 */
	private void LongTouchSendCmd(Activity activity, final int cmd, MotionEvent event) {
		// A finger-down starts a thread that writes the button's channel every 100 ms while held;
		// release recentres under the same lock. Codes 0 and 1 drive channel 3 to 165 and 85, 2
		// and 3 channel 1 to 85 and 165, 4 and 5 channel 2 to 165 and 85, and 6 sets motionPress.
		Dbug.i("ddggpp", "thread38:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// This press's number; threads of older presses stop writing once it exists.
				final int press = ++pressCount;
				longPress = true;
				classicalSend = true;
				new Thread() {
					@Override
					public void run() {
						super.run();
						// Ends when classicalSend drops in hideFlyMode or onDestroy, or after the
						// release clears longPress.
						while (classicalSend) {
							if (longPress) {
								// A release cannot come between the check and the write, and
								// once a newer press has begun only its thread writes.
								synchronized (pressLock) {
									if (longPress && press == pressCount) {
										switch (cmd) {
											case 0:
												Dbug.i("PreviewActivityTAG", "发送0");
												protocol1.setChannel3(channel1);
												break;
											case 1:
												Dbug.i("PreviewActivityTAG", "发送1");
												protocol1.setChannel3(channel2);
												break;
											case 2:
												Dbug.i("PreviewActivityTAG", "发送2");
												protocol1.setChannel1(channel2);
												break;
											case 3:
												Dbug.i("PreviewActivityTAG", "发送3");
												protocol1.setChannel1(channel1);
												break;
											case 4:
												Dbug.i("PreviewActivityTAG", "发送4");
												protocol1.setChannel2(channel1);
												break;
											case 5:
												Dbug.i("PreviewActivityTAG", "发送5");
												protocol1.setChannel2(channel2);
												break;
											case 6:
												Dbug.i("PreviewActivityTAG", "发送6");
												motionPress = true;
												break;
											case 7:
												Dbug.i("PreviewActivityTAG", "发送7");
												break;
										}
									}
								}
								SystemClock.sleep(100);
							} else {
								// Release seen: motionPress drops and the rudder dot returns to
								// the centre before the thread exits.
								motionPress = false;
								if (rightmode) {
									manualView.setLeftRudderPoint(new Point(128, 128));
								} else {
									manualView.setRightRudderPoint(new Point(128, 128));
								}
								break;
							}
						}
					}
				}.start();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				motionPress = false;
				// longPress is cleared inside the lock, so no thread can write after the reset
				// below. Codes 0 and 1 reset channel 3; every other code resets channels 1 and 2.
				synchronized (pressLock) {
					longPress = false;
					if (cmd == 0 || cmd == 1) {
						protocol1.setChannel3(128);
					} else {
						protocol1.setChannel1(128);
						protocol1.setChannel2(128);
					}
				}
				// Recentres the dot on the side used by the current hand mode.
				if (rightmode) {
					manualView.setLeftRudderPoint(new Point(128, 128));
				} else {
					manualView.setRightRudderPoint(new Point(128, 128));
				}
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
	}

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    private void setEditor(boolean isflight) {
        editor.putBoolean("flight", isflight);
        editor.commit();
    }

    /**
     * Reads the "data" preferences with defaults of left hand, layout mode 4, the app language
     * from AppUtils, no trim saving and flight mode; flyMode starts as a copy of the flight
     * setting.
     */
    private void getEditor() {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sp.edit();
        rightmode = sp.getBoolean("right", false);
        operationgMode = sp.getInt("operateMode", 4);
        languageMode = sp.getInt("languageMode", AppUtils.getAppLanguage());
        issave = sp.getBoolean("saveparam", false);
        flightMode = sp.getBoolean("flight", true);
        flyMode = flightMode;
    }

    /**
     * Shows the tip for the layout mode and hides it after 4 s through message 29.
     */
    private void visibleTip() {
        con_tips.setVisibility(View.VISIBLE);
        if (operationgMode == 0) {
            tip_image1.setImageResource(R.mipmap.tips_top);
            tip_text1.setText(R.string.tips1);
        } else if (operationgMode == 1) {
            tip_image1.setImageResource(R.mipmap.tips_top);
            tip_text1.setText(R.string.tips1);
            tip_text3.setVisibility(View.VISIBLE);
        } else if (operationgMode == 2) {
            tip_text1.setVisibility(View.GONE);
            tip_image1.setVisibility(View.GONE);
        } else if (operationgMode == 3) {
            tip_image1.setImageResource(R.mipmap.tips_top3);
            tip_text1.setText(R.string.tips4);
        }
        mHandler.sendEmptyMessageDelayed(29, 4000);
    }

    /**
     * Attaches the trim callbacks, then restores saved positions when issave is set, with 128 for
     * a missing key, and sets the rudder view's hand.
     */
    private void setTrim() {
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);

        // 读取缓存值
        if (issave) {
            if (trim1 != null) {
                int trimvalue1 = sp.getInt("trim1", 128);
                trim1.setPosition(trimvalue1);
                int trimvalue2 = sp.getInt("trim2", 128);
                trim2.setPosition(trimvalue2);
                int trimvalue3 = sp.getInt("trim4", 128);
                trim3.setPosition(trimvalue3);
                int trimvalue4 = sp.getInt("trim4", 128);
                trim4.setPosition(trimvalue4);
            }
        }

        if (rightmode) {//设置左右手模式
            manualView.setRight(true);
        }
    }

    private void showMenu() {
        // Extra menu items depend on WIFI_Name: any value but 3 adds palm follow, body, camera
        // switch and hides the mode button.
        if (MainApplication.WIFI_Name != 3) {
            palm_follow.setVisibility(View.VISIBLE);//掌上跟随
            mode_layout.setVisibility(View.GONE);
            con_body.setVisibility(View.VISIBLE);// 身体跟随
            switchCamera.setVisibility(View.VISIBLE);// 切换摄像头
            if (MainApplication.WIFI_Name != 1 && hasFix) {
                con_fix.setVisibility(View.VISIBLE);
            }
        }
        open_palmVideo.setVisibility(View.VISIBLE);// 掌上视频
        vr.setVisibility(View.VISIBLE);
        onhead.setVisibility(View.VISIBLE);// 无头模式
        con_rev.setVisibility(View.VISIBLE);
        con_drawline.setVisibility(View.VISIBLE);

    }

    private void hideMenu() {
        menuShow = false;
        open_palmVideo.setVisibility(View.GONE);
        con_fix.setVisibility(View.GONE);// 不显示
        con_body.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
        vr.setVisibility(View.GONE);
        onhead.setVisibility(View.GONE);
        con_return.setVisibility(View.GONE);
        palm_follow.setVisibility(View.GONE);
        con_rev.setVisibility(View.GONE);
        con_drawline.setVisibility(View.GONE);
    }

    /**
     * Draws the mode from the saved flightMode preference, not from flyMode, after sending 068 and
     * 0129; master mode hides the menus and starts face detection, with masterRunnable 1.5 s
     * later.
     */
    public void showMode() {
        mCommandHub.sendCommand("3", "068", "1");
        mCommandHub.sendCommand("3", "0129", "1");
        if (flightMode) {//for flight mode
            mDetectionFace = false;
            mDetectionHand = false;
            followPalm = false;    //关闭 掌上跟随功能
            palmVideo = false;
            mRectView.setLines(true);
            mRectView.setVisibility(View.GONE);
            mode_layout.setImageResource(R.mipmap.btn_flight_mode);// 飞行模式
            onText.setText(R.string.on);
            modeText.setText(R.string.flight_mode);
            con_music.setVisibility(View.VISIBLE);
            btn_speed.setVisibility(View.VISIBLE);
        } else {//for master mode
            menuShow = false;
            hideMenu();
            hideFlyMode();
            mRectView.setLines(false);
            palmVideo = false;
            mDetectionHand = false;
            followFaceMode = false;
            mode_layout.setImageResource(R.mipmap.btn_master_mode);      //切换到 主控模式
            modeText.setText(R.string.master_mode);
            con_music.setVisibility(View.GONE);
            btn_speed.setVisibility(View.INVISIBLE);
            initOpencvMode(1);
            mHandler.postDelayed(masterRunnable, 1500);
            startDetectionFace();
        }
    }

    /**
     * Binds inputs once per layout mode: 0 buttons and top rudder, 1 adds tilt, 2 nothing extra, 3
     * the hidden wheels.
     */
    private void initFlyMode() {
        manualViewInit();
        if (operationgMode == 0) {
            initClassicalBtn();
            topRudderInit();
        } else if (operationgMode == 1) {
            topRudderInit();
            initClassicalBtn();
            motionViewInit();
        } else if (operationgMode == 2) {
        } else if (operationgMode == 3) {
            hideRockerInit();
        }
    }

    /**
     * Shows the controls for operationgMode; layout 1 also schedules setZhongli one second later
     * on a Timer thread to enter tilt mode if still manual.
     */
    private void showFlyMode() {
        con_face.setVisibility(View.GONE);// 第一视角
        if (operationgMode == 0) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            if(rightmode){
                rightClassicLeft.setVisibility(View.VISIBLE);
                rightClassicRight.setVisibility(View.VISIBLE);
            }else {
                classicLeft.setVisibility(View.VISIBLE);
                classicRight.setVisibility(View.VISIBLE);
            }
        } else if (operationgMode == 1) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            if(rightmode){
                leftmotion.setVisibility(View.VISIBLE);
                rightmotion.setVisibility(View.GONE);
            }else {
                leftmotion.setVisibility(View.GONE);
                rightmotion.setVisibility(View.VISIBLE);
            }
            manualView.setRight(rightmode);
            manualView.setMotion(true);

            // 显示仿真飞控后将摇杆归为
            TimerTask task = new TimerTask() {
                public void run() {

                    if (isManual) {
                        setZhongli();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1000);
        } else if (operationgMode == 2) {
            rocker_hide.setVisibility(View.GONE);
            manualViewInit();
            topRudder.setVisibility(View.GONE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
        } else if (operationgMode == 3) {
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            topRudder.setVisibility(View.GONE);
            hide_layout.setVisibility(View.VISIBLE);
            rocker_hide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the flight controls and ends any classic button threads by clearing classicalSend.
     */
    private void hideFlyMode() {
        classicalSend = false;
        con_face.setImageResource(R.mipmap.bg_body);
        palm_follow.setImageResource(R.mipmap.bg_palm);
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        rl_manual.setVisibility(View.INVISIBLE);
        manualView.setVisibility(View.INVISIBLE);
        leftmotion.setVisibility(View.GONE);
        rightmotion.setVisibility(View.GONE);
        if (operationgMode == 0) {
            topRudder.setVisibility(View.INVISIBLE);
            rightClassicLeft.setVisibility(View.GONE);
            rightClassicRight.setVisibility(View.GONE);
            classicLeft.setVisibility(View.GONE);
            classicRight.setVisibility(View.GONE);
        } else if (operationgMode == 1) {
            topRudder.setVisibility(View.INVISIBLE);
            leftmotion.setVisibility(View.GONE);
            rightmotion.setVisibility(View.GONE);
            manualView.setMotion(false);
        } else if (operationgMode == 2) {
            topRudder.setVisibility(View.GONE);
        } else if (operationgMode == 3) {
            topRudder.setVisibility(View.GONE);
            rocker_hide.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.INVISIBLE);
        }
    }

    // 根据识别框位置计算跟随控制量并发送
    private void sendFollowData(Rect rect) {
        // Returns early while there is no workHandler (before onCreate makes it, after onDestroy).
        if (workHandler == null) return;
        // Turns a box into short channel pulses toward it, each undone by a timed recentre on
        // workHandler. Boxes under 20x20, or over three quarters of the screen on both axes, are
        // ignored. The horizontal offset sets channel 4, the vertical offset from initHeight sets
        // channel 3, and master mode without face mode also sets channel 2 from the box width
        // against cBodyWidth.
        Dbug.i("akaka", "sendFollowData: " + (System.currentTimeMillis() - aa));

        aa = System.currentTimeMillis();//获取系统当前时间


        int faceMid_x = 0;
        int faceMid_y = 0;
        int faceHeight = 0;
        int faceWidth = 0;
        int x = 0;
        int y = 0;
        float speed = 0;
        faceWidth = rect.right - rect.left;
        faceHeight = rect.bottom - rect.top;
        if (faceWidth < 20 && faceHeight < 20) {
            return;
        }
        if (faceWidth > 3 * MainApplication.screenWidth / 4.0f && faceHeight > 3 * MainApplication.screenHeight / 4.0f) {
            return;
        }
        // Cancels pending recentres so an earlier pulse's reset cannot cut this one short.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        faceMid_x = rect.left+faceWidth/2;//得到位置正中间
        Dbug.i("dgpdgp", "sendFollowData: " + rect.toString() + " " + faceWidth);
        if (!flyMode && !followFaceMode) {  //主控模式 控制量针对视频画面
            // Master mode aims 80 px above the box centre unless that lands under 50.
            faceMid_y = rect.top + faceHeight/2 - 80;//偏上 80
            if (faceMid_y < 50) {
                faceMid_y = rect.top + faceHeight / 2;
            }
            speed = cBodyWidth;
        } else {//手掌 飞行模式 控制量应该是中心位置
            faceMid_y = rect.top + faceHeight/2;
            speed = cPalmWidth;
        }
        if (flyMode) {
            // On a 1920-pixel screen pScreenWidth is 960, so centres from 880 to 1040 stay 128,
            // and a centre of 1300 gives 1300 * 256 / 1920 = 173.
            if (faceMid_x < pScreenWidth - 80 && faceMid_x > 0) {
                faceMid_x = (int) (faceMid_x * 256 / MainApplication.screenWidth);
            } else if (faceMid_x > pScreenWidth + 80 && faceMid_x < MainApplication.screenWidth) {
                faceMid_x = (int) (faceMid_x *256/ MainApplication.screenWidth);
            } else {
                faceMid_x = 128;// Reset
            }
            x = faceMid_x;
            protocol1.setChannel4(x, 7);
            // The flight pulse lasts 100 ms before message 1 recentres everything.
            workHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            if (faceMid_x < pScreenWidth - 70 && faceMid_x > 0) {
                faceMid_x = (int) (faceMid_x *256/ MainApplication.screenWidth);
            } else if (faceMid_x > pScreenWidth + 70 && faceMid_x < MainApplication.screenWidth) {
                faceMid_x = (int) (faceMid_x *256/ MainApplication.screenWidth);
            } else {
                faceMid_x = 128;// Reset
            }

            x = faceMid_x;
            protocol1.setChannel4(x, 6);

            // 根据目标宽度调节远近
            if (faceWidth < speed - 30 && faceWidth > 50) {
                // Width sets distance with speed 590: a 200-wide box gives (590 - 200) * 128 / 590
                // = 84, so 212; a 900-wide box gives 128 - 67.25, cast to 60. Widths within 30 of
                // speed stay 128, 50 or less give 255, and twice speed or more give 1.
                float f = (speed - faceWidth) * 128;
                y = (int) (f / speed);
                y += 128;
            } else if (faceWidth > speed + 30 && faceWidth < 2 * speed) {
                float f = (faceWidth - speed) * 128;
                y = (int) (128 - f / speed);
            } else if(faceWidth <= 50){
                y = 255;
            }else if (faceWidth >= 2 * speed){
                y = 1;
            }  else {
                y = 128;
            }
            protocol1.setChannel2(y, 7);
            // Channels 1, 2 and 4 recentre after 90, 180 and 120 ms.
            workHandler.sendEmptyMessageDelayed(20, 90);
            workHandler.sendEmptyMessageDelayed(21, 180);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }//if end


        // With initHeight 540 on a 1080 screen, 510 to 570 stays 128; a centre of 700 gives (1080
        // - 700) * 128 / 510 = 95, and 400 gives 256 - 400 / 510 * 128 = 155.
        if (faceMid_y > initHeight + 30 && faceMid_y < MainApplication.screenHeight) {
            faceMid_y = (int) ((MainApplication.screenHeight - faceMid_y) * 128
                    / (MainApplication.screenHeight - initHeight - 30));
        } else if (faceMid_y < initHeight - 30 && faceMid_y > 0) {
            faceMid_y = (int) (256 - faceMid_y / (initHeight - 30) * 128);
        } else {
            Dbug.i("gestureData上下Reset", faceMid_y + " " + (initHeight) + "= Reset");
            faceMid_y = 128;// Reset
        }
        protocol1.setChannel3(faceMid_y, 5);
        // Channel 3 recentres after 100 ms.
        workHandler.sendEmptyMessageDelayed(22, 100);
    }

    private void initView() {
        // Injects again, finds the views without annotations, and attaches the video and box touch
        // listeners.
        ViewUtils.inject(this);
        mRectView = (RectView) findViewById(R.id.rect_view_ma);

        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);

        musicProgress = (SeekBar) findViewById(R.id.music_player_progress);

        mjpegView.setOnTouchListener(viewTouch);
        mRectView.setOnTouchListener(onRectTouch);

        download_progress = (MyProgressBar) findViewById(R.id.download_progress);
    }

    private void visibleView() {
        // The switch is on the constant 8, so only the default branch runs: pan layout, trims and
        // roll button are hidden.
        switch (8) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 1:
                ptz_layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                ptz_layout.setVisibility(View.GONE);
                switchCamera.setVisibility(View.GONE);
                rollView.setVisibility(View.VISIBLE);
                mode_layout.setVisibility(View.GONE);
                rokerOff();
                isRoker = false;
                break;
            default:
                ptz_layout.setVisibility(View.GONE);
                trim1.setVisibility(View.GONE);
                trim2.setVisibility(View.GONE);
                trim3.setVisibility(View.GONE);
                rollView.setVisibility(View.GONE);
                modeText.setText(R.string.flight_mode);
                break;
        }
    }

    private void initFile() {
        File file;
        // The Camera folder under the storage root.
        recordDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Camera";
        // The Camera folder and any missing parents are created.
        file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Shows the recording UI; with music the bar tracks the song in seconds, the countdown starts
     * and the song plays instead of the elapsed clock.
     */
    private void showVideoUI() {
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            musicProgress.setMax(song.getDuration() / 1000);
            String time = Common.intToTime2(song.getDuration() / 1000);
            total_time.setText("" + time);
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(ManualCtrlActivity.this, song.path);
        }
    }

    private void startTimer() {
        // The countdown is built with MAX_VID_DURATION and 1 s ticks; cancelTimer nulls it, so the
        // next recording takes the new length.
        if (mCountdown == null) {
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);
        }
        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    private void hideVideoUI() {
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        // Reverses showVideoUI and resets the elapsed seconds.
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(ManualCtrlActivity.this);
        }
    }

    /**
     * Merges the recording with the song into a new DCIM file named "REC_" plus the current
     * milliseconds; VideoManager answers through onSuccess or onFailure here.
     */
    private void mergeLocationVideo(Song song) {
        // 新视频地址
        String newUrl = PathUtil.DCIM_PATH + "/" + "REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, newUrl, false);
    }

    /**
     * Like the merge, but re-encodes into a DCIM file whose name ends in "1080P".
     */
    private void videoChangeResolutionRatio(String inputPath) {
        // 新视频地址
        String newUrl = PathUtil.DCIM_PATH + "/" + "REC_" + System.currentTimeMillis() + "1080P" + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(inputPath, newUrl);
    }


    private void saveVideoToMP4(String mjpegUrl) {
        // Only a non-empty address is converted into a new DCIM mp4.
        if (!TextUtils.isEmpty(mjpegUrl)) {
            Uri uri = Uri.parse(mjpegUrl);
            Dbug.i("uri", "saveVideoToMP4: " + uri);
            // 新视频地址
            String newUrl = PathUtil.DCIM_PATH + "/" + "REC_" + System.currentTimeMillis() + "dp" + ".mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(uri, newUrl);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从音乐库返回
        if (resultCode == RESULT_OK && requestCode == 10086) {
            // Request 10086 is the music library opened by selsectMusic; a returned song is shown
            // and its length becomes the recording limit.
            if (null != data) {
                if (data.getParcelableExtra("data") != null) {
                    song = data.getParcelableExtra("data");
                    showOrHideSelectedMuisc(true);
                } else {
                    return;
                }

            }

        }
    }

    //倒计时开始
    private class Countdown extends CountDownTimer {

        /**
         * Countdown for music recording; onFinish ends the recording and onTick moves the bar.
         */
        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Dbug.v("rxffmpeg", "onFinish：");
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);

            tvRecTime.setText("00:00");
            // Time up ends the recording through takeVideo.
            takeVideo(null);
            if (isRotate) {
            }


        }

        @Override

        public void onTick(long millisUntilFinished) {
            Dbug.i("rxffmpeg", "onTick：" + millisUntilFinished);
            tvRecTime.setText(DateUtil.getTime((int) millisUntilFinished));
            // Elapsed milliseconds: with 180,000 total and 175,000 left, 5,000 ms, shown as 5
            // seconds.
            int mSeconds = (int) (MAX_VID_DURATION - millisUntilFinished);
            float progress1 = (float) mSeconds / 1000.0f;
            musicProgress.setProgress(Math.round(progress1));
            String progress_value = Common.intToTime2(Math.round(progress1));
            current_time.setText(progress_value + "");
        }
    }

    //取消倒计时
    private void cancelTimer() {
        // Hides the bar and discards the countdown so the next one starts fresh.
        if (null != mCountdown) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }


    //把文件加入列表并通知媒体库
    private void pushData(boolean isRecord, String oldVideoUrl) {
        // Lists a file: null or missing paths are skipped, recordings get a duration in seconds
        // and go to the app's record list, others to the snapshot list, and the media store is
        // told.
        if (oldVideoUrl == null) {
            return;
        }
        File file = new File(oldVideoUrl);
        if (!file.isFile()) {
            return;
        }
        String date = TimeFormate.formatYMD_HMS(file.lastModified());
        FileInfo fileInfo = new FileInfo(file.getName(), oldVideoUrl, isRecord, file.length(), date, 1, false, 1);
        if (isRecord) {
            fileInfo.setDuration((int) VideoUitls.getDuration(fileInfo.getPath()) / 1000);
            MainApplication.getApplication().record_list.add(fileInfo);
        } else {
            MainApplication.getApplication().snapshot_list.add(fileInfo);
        }
        FileUtil.notifyUpdate(this, new File(oldVideoUrl), "video/*");
    }

    @Override
    public void onSuccess(String videoUrl, String oldVideoUrl) {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (videoUrl != null) {
            Dbug.i("rxffmpeg", "视频删除");
            if (new File(videoUrl).isFile()) {
                FileUtil.deleteFileWithPath(this.oldVideoUrl);
                Dbug.i("rxffmpeg", "视频删除:" + this.oldVideoUrl);
                pushData(true, videoUrl);
            }

        }
        pushData(true, oldVideoUrl);
    }
    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
      pushData(true, oldVideoUrl);
    }
    @Override
    public void onProgress() {
        Dbug.i("rxffmpeg", "onProgress");
    }

    /**
     * MV mode swaps the flight controls for filter, rotate, album and music controls; leaving
     * restores them and shows land or take-off by canLand.
     */
    private void visibleMusic(boolean isVisibleMusic) {
        if (isVisibleMusic) {//显示
            hideMenu();
            con_menu.setVisibility(View.INVISIBLE);
            calibration.setVisibility(View.GONE);
            con_hide.setVisibility(View.VISIBLE);
            con_file.setVisibility(View.GONE);
            fileText.setVisibility(View.GONE);
            switchCamera2.setVisibility(View.GONE);
            //起飞降落控制
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.GONE);
            flyText.setVisibility(View.GONE);
            //模式控制
            mode_layout.setVisibility(View.GONE);
            modeText.setVisibility(View.GONE);
            onText.setVisibility(View.GONE);
            //摇杆模式控制
            con_rockercon.setVisibility(View.GONE);
            //降落
            con_land.setVisibility(View.GONE);
            // 速度
            btn_speed.setVisibility(View.INVISIBLE);
            con_music.setVisibility(View.INVISIBLE);
            // 返回键
            con_back.setVisibility(View.INVISIBLE);
            return_control.setVisibility(View.VISIBLE);
            con_filter.setVisibility(View.VISIBLE);
            con_file1.setVisibility(View.VISIBLE);
            con_music_select.setVisibility(View.VISIBLE);
            tvMusicName.setVisibility(View.VISIBLE);
            con_rotate.setVisibility(View.VISIBLE);
            ptz_layout.setVisibility(View.INVISIBLE);
            //如果有虚拟摇杆
            if (isShowPtz) {
                showPtz();
            }


        } else {//隐藏


            con_menu.setVisibility(View.VISIBLE);
            calibration.setVisibility(View.VISIBLE);
            con_hide.setVisibility(View.GONE);
            con_file.setVisibility(View.VISIBLE);
            fileText.setVisibility(View.VISIBLE);
            //起飞降落控制
            if (canLand) {
                con_land.setVisibility(View.VISIBLE);
            } else {
                con_takeoff.setVisibility(View.VISIBLE);
            }
            flyText.setVisibility(View.VISIBLE);
            //模式控制
            onText.setVisibility(View.VISIBLE);
            //摇杆模式控制
            con_rockercon.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
            // 返回键
            con_back.setVisibility(View.VISIBLE);
            // 速度
            btn_speed.setVisibility(View.VISIBLE);
            return_control.setVisibility(View.GONE);
            con_filter.setVisibility(View.GONE);
            con_file1.setVisibility(View.GONE);
            con_music_select.setVisibility(View.GONE);
            tvMusicName.setVisibility(View.GONE);
            con_rotate.setVisibility(View.GONE);




        }
    }

    private void selsectMusic(View v) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    /**
     * 显示或者隐藏所选音乐
     *
     * @param flag true 显示 false 隐藏
     */
    private void showOrHideSelectedMuisc(boolean flag) {
        // Music changes are ignored during local recording.
        if (noCardRecording)
            return;
        if (flag) {
            if (null != song) {
                selectedMusic = true;
                // The song's duration in milliseconds becomes the recording limit.
                MAX_VID_DURATION = song.duration;
                tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
                tvMusicName.setSelected(true);
                con_music_select.setVisibility(View.GONE);
                ivMusicDel.setVisibility(View.VISIBLE);
            } else {
                return;
            }
        } else {
            selectedMusic = false;
            tvMusicName.setText(R.string.select_music);
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);
        }
    }

    //进入MV模式
    @OnClick(R.id.con_play)
    private void toMVmode(View view) {
        // MV mode needs VIDEO_SIZE 1280 and no recording, merge, detection, trail drawing or VR.
        if (MainApplication.VIDEO_SIZE != 1280) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isRecording || !canRecord) {
            ToastUtils.show(mApplication.getString(R.string.wait_process));
            return;
        }
        if (followPalm || mDetectionHand || mDetectionFace) {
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

        if (isRoker) {
        }

        isMVMode = true;
        ToastUtils.show("Mobile phone performance affects video fluency and video recording");
        visibleMusic(true);

    }

    @OnClick(R.id.con_return_control)
    private void returnControl(View view) {
        // Leaves master and MV modes: master returns through setMode, any recording stops, and
        // rotation, filters and music are reset.
        if (!flyMode){
            setMode(null);
        }

        if (followPalm) {
        } else {
        }
        if (isRoker) {
        } else {

        }

        //去除MV模式
        if (isRecording) {
            takeVideo(null);
        }
        if (isRotate) {
            isRotate = false;
            mHandler.removeCallbacks(xuanRunnable);
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
            resetRotaton = true;
            mjpegView.setSize(1.0F,1.0F);
            mjpegView.setRotation(0.0F);
            mHandler.removeCallbacks(xuanRunnable);
        }

        mjpegView.setRotateMode(false);
        mjpegView.setFilterMode(false);
        isMVMode = false;
        showOrHideSelectedMuisc(false);
        visibleMusic(false);
        filterNumber = 0;
        splitNumber = 0;
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);

    }

    @OnClick(R.id.con_rotate)
    private void selectRotate(View view) {
        // Rotate toggle; the first use shows a tip for 3 s, and turning it off resets zoom and
        // angle.
        boolean isRotate = this.isRotate ^ true;
        this.isRotate = isRotate;
        if (isRotate) {
            this.con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);
            this.mjpegView.setRotateMode(true);
            if (this.firstRotate) {
                this.firstRotate = false;
                this.con_tips1.setVisibility(View.VISIBLE);
                this.mHandler.sendEmptyMessageDelayed(29, 3000);
            }
        } else {
            this.mjpegView.setSize(1.0F, 1.0F);
            this.scaleWidth = 1.0F;
            this.mHandler.removeCallbacks(this.xuanRunnable);
            this.mjpegView.setRotation(0.0F);
            this.mjpegView.setRotateMode(false);

            this.con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }
    }
    /**
     * 滤镜设置
     *
     * @param view
     */
    @OnClick(R.id.con_filter)
    private void selectFilter(View view) {
        // Opens the filter dialog seeded with the current choices; choosing filter 0 switches
        // filter mode off.
        isFilter = isFilter ^ true;
        RenderDialog renderDialog = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {

            @Override
            public void onSplitSuccess(int index) {
                splitNumber = index;
            }

            @Override
            public void onFilteSuccess(int index) {
                filterNumber = index;
                if (filterNumber != 0) {
                    con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
                    mjpegView.setFilterMode(true);
                } else {
                    con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
                    mjpegView.setFilterMode(false);
                }
                Dbug.i("RenderGL", "onFilteSuccess: " + filterNumber);
                mjpegView.setFilter(index);
            }
        });

        renderDialog.show();
    }
    /**
     * 打开相册
     *
     * @param v
     */
    @OnClick(R.id.con_file1)
    private void openFile(View v) {
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
            return;
        }
        openAlbum(v);
    }
    @OnClick(R.id.con_body)
    private void conbody(View v) {
        setMode(null);
    }
    //切换摇杆并更新按钮图标
    @OnClick(R.id.con_hide)
    private void conHide(View v) {
        // Rocker toggle whose icon follows isRoker after the change.
        rockercon(null);
        if (isRoker) {
            con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
        } else {
            con_hide.setBackgroundResource(R.mipmap.mv_game);
        }


    }
    //进去音乐库
    @OnClick(R.id.con_music_)
    private void toMusicAc(View v) {
        if (isRecording) {
            return;
        }
        selsectMusic(null);
    }

    @OnClick(R.id.con_music_select)
    private void selectMusic(View v) {
        if (isRecording) {
            return;
        }
        selsectMusic(null);
    }
    //删除音乐
    @OnClick(R.id.iv_music_del)
    private void deleteMusic(View v) {
        if (isRecording) {
            return;
        }
        if (!canRecord) {
            return;
        }
        showOrHideSelectedMuisc(false);
    }
    @OnClick(R.id.ptz)
    private void showPtz(View v){
        // The pan pad is refused in VR and while any detection runs.
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (followPalm || mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        showPtz();
    }
    private void showPtz() {
        // Showing the pad zooms to 2x so there is room to pan and clears the offsets; hiding
        // returns to 1x and recentres.
        boolean z = this.isShowPtz ^ true;
        this.isShowPtz = z;
        if (z) {
            this.rudderLessX = 0.0F;
            this.rudderLessY = 0.0F;
            setScaleOfIjk(2.0F);
            this.ptz_picture.setVisibility(View.VISIBLE);
            this.tranRudder.setVisibility(View.VISIBLE);
        } else {
            setScaleOfIjk(1.0F);
            setSelfPivot(0.0F, 0.0F);
            this.ptz_picture.setVisibility(View.INVISIBLE);
            this.tranRudder.setVisibility(View.INVISIBLE);
        }
    }

    private void tranRudderInit() {
        // Each report adds (value - 128) / 4 in int, so an x of 200 moves the offset by 18,
        // reversed on x and not on y. Offsets clamp to half the extra size: 1280 wide at 2x gives
        // 640, and 720 high gives 360.
        this.tranRudder.setRudderListener(new RudderListener() {
            public void onTouch(boolean touchFlag) {
            }

            public void onSteeringWheelChanged(int action, Point point) {
                if (ManualCtrlActivity.this.tranRudder.getVisibility() == View.VISIBLE) {
                    com.fh.util.Dbug.i("ttta", "onSteeringWheelChanged:x- " + point.x + "-y-" + point.y);
                    float addedX = (float) ((point.x - 128) / 4);
                    float addedY = (float) ((point.y - 128) / 4);
                    rudderLessX = ManualCtrlActivity.this.rudderLessX - addedX;
                    rudderLessY = ManualCtrlActivity.this.rudderLessY + addedY;
                    com.fh.util.Dbug.i("lawwingLog", "viewTouch-lessX: " + rudderLessX + " y:" + rudderLessY);
                    maxW = (((float) dataWidth) * oldScaleWidth - ((float) dataWidth)) / 2.0F;
                    maxH = (((float) dataHeight) * oldScaleWidth - ((float) dataHeight)) / 2.0F;
                    if (rudderLessX > maxW) {
                        rudderLessX = maxW;
                    } else if (rudderLessX < -maxW) {
                        rudderLessX = -maxW;
                    } else {
                        rudderLessX = rudderLessX;
                    }
                    if (rudderLessY > maxH) {
                        rudderLessY = maxH;
                    } else if (rudderLessY < -maxH) {
                        rudderLessY = -maxH;
                    } else {
                        rudderLessY = rudderLessY;
                    }
                    setSelfPivot(ManualCtrlActivity.this.rudderLessX, ManualCtrlActivity.this.rudderLessY);
                }
            }
        });
    }

    private void setSelfPivot(float addedX, float addedY) {
        // Adds the stored pivot, which stays 0, clamps to the zoom bounds and moves the picture.
        float newX = pivotX + addedX;
        float newY = pivotY + addedY;
        if (newX <= -maxW) {
            pivotoldX = -maxW;
        } else if (newX > maxW) {
            pivotoldX = maxW;
        } else {
            pivotoldX = newX;
        }
        if (newY <= -maxH) {
            pivotoldY = -maxH;
        } else if (newY > maxH) {
            pivotoldY = maxH;
        } else {
            pivotoldY = newY;
        }
        Dbug.i("lawwingLog", "setSelfPivot00: " + pivotoldX + "++" + pivotoldY);
        this.mjpegView.setTranslate(pivotoldX, pivotoldY);

    }
    /**
     * OnRecordListener callbacks are left empty.
     */
    @Override
    public void onStart(String file) {
    }

    @Override
    public void onError(int errorCode, String msg) {
    }
    @Override
    public void onCompletion(String file, boolean isImage, boolean isaudio) {

    }


    // 设备状态广播接收
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered without a handler, so replies run on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Gesture countdowns run 3050 ms in 1 s ticks; the last argument is false here and
                // true in the photo case.
                case "gesture_takevideo": {
                    // 手势录像倒计时
                    new MyCountTimer(ManualCtrlActivity.this, 3050L, 1000L, tv_time, "", false).start();
                    break;
                }

                case "time_finish_video": {
                    // 倒计时结束，开始录像
                    candete = true;
                    // Re-arms the gesture triggers before starting the recording.
                    takeVideo(takevideo);
                    MjpegView.setIsGesture(false);
                    break;
                }

                case "time_finish": {
                    // 倒计时结束，开始拍照
                    candete = true;
                    takePhoto(takephoto);
                    MjpegView.setIsGesture(false);
                    break;
                }

                case "gesture_take": {
                    // 手势拍照倒计时
                    new MyCountTimer(ManualCtrlActivity.this, 3050L, 1000L, tv_time, "", true).start();
                    break;
                }

                case "com.jieli.dv.running2_init_ctp_socket_success": {
                    //套接字连接成功
                    Dbug.i("PreviewActivityTAG", "ACTION_INIT_CTP_SOCKET_SUCCESS:");
                    Dbug.i("52123", "ACTION_INIT_CTP_SOCKET_SUCCESS: ");
                    // A new socket resets the local task flags and syncs the device state again.
                    noCardRecording = false;
                    isPhotoTask = false;
                    isVideoTask = false;
                    //同步设备信息
                    CommandHub.getInstance().requestStatus("1", "0056");
                    CommandHub.getInstance().requestStatus("1", "0057");
                    CommandHub.getInstance().requestStatus("1", "0052");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");

                    syncDeviceStatus();
                    break;
                }

                case "com.jieli.dv.running2_generic_data": {          // 普通状态批量返回广播
                    // Only 3100 replies act here, updating the camera mode; an unparsable value
                    // keeps the old mode.
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                    if (stateInfo == null) {
                        Dbug.e("PreviewActivityTAG", "error:stateInfo is null");
                    } else {
                        String[] params = stateInfo.getParam();
                        String param1 = params != null && params.length > 0 ? params[0] : null;
                        // 记录设备状态
                        String cmdResult = stateInfo.getCmdNumber();
                        if ("3100".equals(cmdResult)) {
                            // 更新本地的相机模式
                            try {
                                mState = Integer.valueOf(param1);
                            } catch (NumberFormatException e) {
                                Dbug.e("PreviewActivityTAG", "error:invalid camera mode " + param1);
                            }
                        }
                        Dbug.i("PreviewActivityTAG", "ACTION_GENERIC_DATA:stateInfo cmdResult=" + stateInfo.getCmdNumber() + ", param1=" + param1);
                        if (TextUtils.isEmpty(cmdResult)) {
                            cmdResult = "-403";
                        }
                        switch (cmdResult) {
                            case "1000":
                            case "1003":
                            case "1004":
                            case "2000":
                            case "1005":
                            default:
                                break;
                        }
                    }
                    break;
                }
                case "com.jieli.dv.running2_sdcard_state": {          // SD卡状态返回
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    Dbug.i("52123", "ACTION_SDCARD_STATE: " + stateInfo);
                    // Up to two parameters are read, "-403" standing for a missing first one; the
                    // error markers start a new photo or video.
                    String param1 = "-403";
                    String param2 = null;
                    if (stateInfo != null && stateInfo.getParam() != null) {
                        if (stateInfo.getParam().length >= 2) {
                            param1 = stateInfo.getParam()[0];
                            param2 = stateInfo.getParam()[1];
                        } else if (stateInfo.getParam().length == 1) {
                            param1 = stateInfo.getParam()[0];
                        }
                    }

                    if (null != param2 && param2.equals("PHOTO_SD_found_wrong")) {
                        takePhoto(takephoto);
                    }
                    if (null != param2 && param2.equals("VIDEO_SD_found_wrong")) {
                        takeVideo(takevideo);
                    }
                    onMountState(param1, param2);
                    break;
                }
                case "com.jieli.dv.running2_device_language_changed":
                    // 设备语言改变后，重新请求设备状态
                    CommandHub.getInstance().requestStatus("1", "0001");
                    break;
                // The SD card is back, so local photo and recording flags are cleared.
                case "com.jieli.dv.running2_sdcard_online":
                    if (noCardRecording) {
                        noCardRecording = false;
                    }
                    if (noCardTaking) {
                        noCardTaking = false;
                    }
                    break;

                case "com.jieli.dv.running2_special_data": {
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    // Each reply carries a command number and parameters; only replies with at
                    // least one parameter are handled.
                    String[] strings = stateInfo != null ? stateInfo.getParam() : null;
                    if (strings != null && strings.length > 0) {
                        String param1 = strings[0];
                        String cmdResult = stateInfo.getCmdNumber();
                        Dbug.i("52123", "ACTION_GENERIC_DATA11:stateInfo cmdResult=" + stateInfo.getCmdNumber() + ",stateInfo: " + stateInfo.toString() + ",cmdResult: " + cmdResult);

                        String cmd = cmdResult;
                        if (TextUtils.isEmpty(cmd)) {
                            cmd = "-403";
                        }
                        switch (cmd) {
                            //根据param1判断任务是否已完成
                            case "0001":
                                // Status 0001: "0" with isVideoTask reposts MSG_TAKE_VIDEO, "1"
                                // with isPhotoTask reposts MSG_TAKE_PHOTO, and any answer other
                                // than "-1" clears the local flags.
                                if (!"-1".equals(param1)) {
                                    switch (param1) {
                                        case "0":   // 视频录制结束
                                            if (isVideoTask) {
                                                isVideoTask = false;
                                                if (mHandler != null) {
                                                    mHandler.sendEmptyMessage(MSG_TAKE_VIDEO);
                                                }
                                            }
                                            break;
                                        case "1":   // 拍照任务结束
                                            if (isPhotoTask) {
                                                isPhotoTask = false;
                                                if (mHandler != null) {
                                                    mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (noCardRecording) {
                                        noCardRecording = false;
                                    }
                                    if (noCardTaking) {
                                        noCardTaking = false;
                                    }
                                }
                                break;
                            case "0012":
                                switch (param1) {
                                    case "0":
                                    case "1":
                                    case "2":
                                    case "3":
                                    case "4":
                                    default:
                                        break;
                                }
                                break;
                            // 拍照结果
                            case "0013":
                                // "0" shows the second parameter as it is; otherwise all later
                                // parameters are joined with spaces, so ["1", "a", "b"] gives "a b
                                // ".
                                if ("0".equals(param1)) {
                                    if (strings.length > 1) {
                                        String param2 = strings[1];
                                        if (!TextUtils.isEmpty(param2)) {
                                            Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), param2, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                }
                                if (strings.length > 1) {
                                    String param2 = "";
                                    for (int i = 1; i < strings.length; i++) {
                                        param2 += strings[i] + " ";
                                    }
                                    if (!TextUtils.isEmpty(param2)) {
                                        String message = String.format(getString(R.string.take_photo_failed), param2);
                                        Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            // 开始录像结果
                            case "0014":
                                // Here "1" shows the second parameter as it is; other results join
                                // the later parameters into the open-failed message.
                                if ("1".equals(param1)) {
                                    if (strings.length > 1) {
                                        String param2 = strings[1];
                                        if (!TextUtils.isEmpty(param2)) {
                                            Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), param2, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                }
                                if (strings.length > 1) {
                                    String param2 = "";
                                    for (int i = 1; i < strings.length; i++) {
                                        param2 += strings[i] + " ";
                                    }
                                    if (!TextUtils.isEmpty(param2)) {
                                        String message = String.format(getString(R.string.take_video_open_failed), param2);
                                        Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            // 停止录像结果
                            case "0015":
                                // A "0" result asks again for the open status of whichever stream
                                // plays.
                                if ("0".equals(param1)) {
                                    if (mAVPlayer.isFrontStreamPlaying()) {
                                        Dbug.i("52123", "CMD_RT_STREAM_OPEN: ");
                                        mCommandHub.requestStatus("1", "0050");
                                    }
                                    if (mAVPlayer.isRearStreamPlaying()) {
                                        Dbug.i("52123", "CMD_REAR_RTS_OPEN: ");
                                        mCommandHub.requestStatus("1", "0061");
                                    }
                                    break;
                                }
                                if (strings.length > 1) {
                                    String param2 = "";
                                    for (int i = 1; i < strings.length; i++) {
                                        param2 += strings[i] + " ";
                                    }
                                    if (!TextUtils.isEmpty(param2)) {
                                        String message = String.format(getString(R.string.take_video_close_failed), param2);
                                        Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            case "0024":
                                switch (param1) {
                                    case "0":
                                    case "1":
                                    case "2":
                                    default:
                                        break;
                                }
                                break;
                            case "0027":
                                switch (param1) {
                                    case "0":
                                    case "1":
                                    default:
                                        break;
                                }
                                break;
                            // 设备连接上TF卡的状态
                            case "0031":
                                // 这个命令只是说明了当前是否允许进入浏览模式
                                if (!TextUtils.isEmpty(param1)) {
                                    // Zero or below allows browse mode; a failed parse leaves -1,
                                    // which also allows it, while "2" forbids it.
                                    int sdStatus_model2 = -1;
                                    try {
                                        sdStatus_model2 = Integer.parseInt(param1);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if (sdStatus_model2 <= 0) {
                                        mApplication.setAllowEnterBrowseMode(true);
                                    } else {
                                        mApplication.setAllowEnterBrowseMode(false);
                                    }
                                }
                                break;
                            case "0032":
                                Dbug.i("PreviewActivityTAG", "CMD_EXIT_BROWSING_MODE------------------:");
                                // Leaving browse mode re-allows it and syncs the device status
                                // again.
                                if (!mApplication.isAllowEnterBrowseMode()) {
                                    mApplication.setAllowEnterBrowseMode(true);
                                    syncDeviceStatus();
                                }
                                break;
                            // 打开后置实时流
                            case "0061":
                                Dbug.i("52123", "打开流CMD_REAR_RTS_OPEN: ");
                                // Compares as text: "-1" against "0" gives '-' - '0' = -3, so
                                // negative results stop here.
                                if (TextUtils.isEmpty(param1) || param1.compareTo("0") < 0) {
                                    break;
                                }
                                mjpegView.setVisibility(View.VISIBLE);
                                if (isVr) {
                                    mjpegView1.setVisibility(View.VISIBLE);
                                } else {
                                    mjpegView1.setVisibility(View.GONE);
                                }

                                // Rear stream already playing: attach the listener and update the
                                // decoder size from parameters 3 to 5.
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.i("52123", "mAVPlayer.isRearStreamPlaying: ");
                                    if (mAVPlayer != null) {
                                        try {
                                            mAVPlayer.clearCache();
                                        } catch (AVPlayerException e) {
                                        }
                                        mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                        Dbug.i("52123", "setOnRTStreamListener00: ");
                                    }

                                    // Needs six parameters; fewer leave the decoder as it is.
                                    if (stateInfo.getParam().length < 6) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param not exit");
                                        break;
                                    }
                                    int resolution;
                                    int height;
                                    int frameRate;
                                    try {
                                        resolution = Integer.parseInt(stateInfo.getParam()[3]);
                                        height = Integer.parseInt(stateInfo.getParam()[4]);
                                        frameRate = Integer.parseInt(stateInfo.getParam()[5]);
                                    } catch (NumberFormatException e) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param invalid");
                                        break;
                                    }
                                    int preW = mjpegView.getContrastCompressWidth();
                                    int preH = mjpegView.getContrastCompressHeight();
                                    // 设置视频大小，用于解码
                                    mjpegView.setJpegWidthAndHeightAndLevel(resolution, height, frameRate);
                                    if (mjpegView.getVisibility() == View.GONE) {
                                        Dbug.w("PreviewActivityTAG", " rear view visible");
                                        mjpegView.setVisibility(View.VISIBLE);
                                    } else {
                                        // A size change hides and reshows the view with the new
                                        // decoder size.
                                        if (preW != resolution || preH != height) {
                                            Dbug.w("PreviewActivityTAG", " ====update rear view==========");
                                            mjpegView.setVisibility(View.GONE);
                                            mjpegView.setJpegWidthAndHeightAndLevel(resolution, height, frameRate);
                                            mjpegView.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    savePlayState();
                                } else {
                                    Dbug.i("52123", "mAVPlayer.isRearStreamPlaying-not: ");
                                    // Rear not yet playing: a playing front stream is left alone;
                                    // otherwise the rear stream is opened.
                                    if (mAVPlayer.isFrontStreamPlaying()) {
                                        Dbug.w("PreviewActivityTAG", "Front view is playing.");
                                        break;
                                    }
                                    if (stateInfo.getParam().length < 5) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param not exit");
                                        break;
                                    }
                                    int rearResolution;
                                    int rearHeight;
                                    try {
                                        rearResolution = Integer.parseInt(stateInfo.getParam()[3]);
                                        rearHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                    } catch (NumberFormatException e) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param invalid");
                                        break;
                                    }
                                    Dbug.w("PreviewActivityTAG", "resolution = " + rearResolution);
                                    String resolution = "0";
                                    // A width of 720 asks for size "1"; 640, 480 and any other
                                    // width ask for "0".
                                    if (rearResolution == 640) {
                                        resolution = "0";
                                    } else if (rearResolution == 720) {
                                        resolution = "1";
                                    } else if (rearResolution == 480) {
                                        resolution = "0";
                                    }
                                    dataHeight = rearHeight;
                                    // Opens the rear stream with the reply's second parameter and
                                    // the chosen size.
                                    mCommandHub.sendCommand("1", "0061", stateInfo.getParam()[1], resolution);
                                }
                                mjpegView.setBackground(null);
                                mjpegView1.setBackground(null);
                                break;
                            // 打开前置实时流
                            case "0050":
                                Dbug.i("52123", "打开流CMD_RT_STREAM_OPEN: ");
                                // 判断后置实时流是否已开启
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    // Ignored while the rear stream plays.
                                    Dbug.w("PreviewActivityTAG", "Rear view is playing.");
                                    break;
                                }
                                mjpegView.setVisibility(View.VISIBLE);
                                if (isVr) {
                                    mjpegView1.setVisibility(View.VISIBLE);
                                } else {
                                    mjpegView1.setVisibility(View.GONE);
                                }
                                if ("0".equals(param1)) {//Stream open successful
                                    Dbug.i("52123", "打开流ARGS_RT_STREAM_OPEN_SUCCESS: ");
                                    // Missing parameters return from onReceive, skipping the
                                    // background clearing at the end of the case.
                                    if (stateInfo.getParam().length <= 1) {
                                        Dbug.e("PreviewActivityTAG", "param2 not exit");
                                        return;
                                    }
                                    String param2 = stateInfo.getParam()[1];
                                    Dbug.i("PreviewActivityTAG", "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                    if (TextUtils.isEmpty(param2)) {
                                        Dbug.e("PreviewActivityTAG", "param2 not exit");
                                        return;
                                    }

                                    if (mAVPlayer != null) {
                                        try {
                                            mAVPlayer.clearCache();
                                        } catch (AVPlayerException e) {
                                        }
                                        Dbug.i("52123", "setOnRTStreamListener: ");
                                        mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                    }
                                    if (stateInfo.getParam().length <= 2) {
                                        Dbug.e("PreviewActivityTAG", "param3 not exit");
                                        return;
                                    }
                                    String param3 = stateInfo.getParam()[2];
                                    if (TextUtils.isEmpty(param3)) {
                                        Dbug.e("PreviewActivityTAG", "param3 is empty!");
                                        return;
                                    }
                                    // Third parameter "1" asks for status 0054 and ends any size
                                    // switch in progress.
                                    switch (param3) {
                                        case "0":
                                            isCmdSend = false;
                                            break;
                                        case "1":
                                            //语音功能关闭
                                            isCmdSend = false;
                                            isSelectRTSLevel = false;
                                            mCommandHub.requestStatus("1", "0054");
                                            break;
                                    }
                                    // Six or more parameters give width, height and level; the
                                    // seventh, if present, is the frame interval.
                                    if (stateInfo.getParam().length >= 6) {
                                        try {
                                            //宽度和高度
                                            dataWidth = Integer.parseInt(stateInfo.getParam()[3]);
                                            dataHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                            //亮度
                                            light = Integer.parseInt(stateInfo.getParam()[5]);
                                        } catch (NumberFormatException e) {
                                            Dbug.e("PreviewActivityTAG", "stream param invalid");
                                            return;
                                        }

                                        // 设置视频大小，用于解码
                                        Dbug.e("PreviewActivityTAG", " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying()
                                                + " ,w=" + dataWidth + ", h=" + dataHeight + ", l=" + light);
                                        if (mAVPlayer.isFrontStreamPlaying()) {
                                            int preW = mjpegView.getContrastCompressWidth();
                                            int preH = mjpegView.getContrastCompressHeight();
                                            mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            if (mjpegView.getVisibility() == View.GONE) {
                                                Dbug.w("PreviewActivityTAG", " mSurfaceView visible");
                                                mjpegView.setVisibility(View.VISIBLE);
                                            } else {
                                                if (preW != dataWidth || preH != dataHeight) {
                                                    Dbug.w("PreviewActivityTAG", " ====mSurfaceView==========");
                                                    mjpegView.setVisibility(View.GONE);
                                                    mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                                    mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                                    mjpegView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        // 1280x720 asks for size "1" and records it was seen; with
                                        // index 1 the save size becomes 1920x1080.
                                        if (dataWidth == 1280 && dataHeight == 720) {
                                            deviceRTSize = "1";
                                            is720PFirst = true;

                                            if (currentSizePosition == 1) {
                                                videoSaveWidth = 1920;
                                                videoSaveHeight = 1080;
                                                photoSaveWidth = 1920;
                                                photoSaveHeight = 1080;
                                                isNeedZoomImg = false;
                                            } else {
                                                isNeedZoomImg = false;
                                            }

                                        } else if (dataWidth == 640 && dataHeight == 480) {
                                            // 640x480 asks for size "0" only if 720p was never
                                            // seen; saves are 1280x720.
                                            if (!is720PFirst) {
                                                deviceRTSize = "0";
                                            }
                                            isNeedZoomImg = false;
                                            if (currentSizePosition == 0) {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                            } else if (currentSizePosition == 1) {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                            } else {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                            }
                                        } else {
                                            deviceRTSize = "1";
                                            if (currentSizePosition == 0) {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                                isNeedZoomImg = false;
                                            } else if (currentSizePosition == 1) {
                                                videoSaveWidth = 1920;
                                                videoSaveHeight = 1080;
                                                photoSaveWidth = 1920;
                                                photoSaveHeight = 1080;
                                                isNeedZoomImg = false;
                                            } else {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                                isNeedZoomImg = false;
                                            }

                                        }
                                        // 拍照保存宽高使用应用设定值
                                        photoSaveWidth = MainApplication.PICTURE_WIDTH;
                                        // Photo save size always comes from the app's picture
                                        // setting, whatever was chosen above.
                                        photoSaveHeight = MainApplication.PICTURE_HEIGHT;

                                        // 帧间隔，单位微秒
                                        int rate = -1;
                                        // Frame interval in microseconds; an unparsable value
                                        // leaves -1 and the frame rate unchanged.
                                        if (stateInfo.getParam().length >= 7) {
                                            try {
                                                rate = Integer.parseInt(stateInfo.getParam()[6]);
                                            } catch (NumberFormatException e) {
                                                Dbug.e("PreviewActivityTAG", "frame interval invalid");
                                            }
                                        }
                                        Dbug.i("52gggg", "onReceive:w = " + dataWidth + "," + "h = " + dataHeight + ",rate:"
                                                + (stateInfo.getParam().length >= 7 ? rate : ""));
                                        if (rate > 0) {
                                            if (rate != 66666) {
                                                // Any interval other than 66666 latches, so a later
                                                // 66666 no longer changes the rate.
                                                is25RFirst = true;
                                                frameRate = 1000000 / rate;
                                            } else {
                                                if (!is25RFirst) {
                                                    frameRate = 1000000 / rate;
                                                }
                                            }
                                        }
                                    }

                                    if (!mAVPlayer.isFrontStreamPlaying()) {
                                        //发送打开实时流命令
                                        if (!isCmdSend) {
                                            // Sends the open command once until a reply clears
                                            // isCmdSend, with the definition and the size chosen
                                            // above.
                                            isCmdSend = true;
                                            mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                            Dbug.i("PreviewActivityTAG", "deviceDefinition: " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                        }
                                    } else {
                                        //正在预览播放，保存播放状态
                                        Dbug.i("PreviewActivityTAG", "deviceDefinition:-- " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                        savePlayState();
                                    }
                                } else {
                                    // A failed open lets the next reply send the open command
                                    // again.
                                    isCmdSend = false;
                                }
                                mjpegView.setBackground(null);
                                mjpegView1.setBackground(null);
                                break;
                            // 关闭流的命令
                            case "0062":
                            // Close replies: a failure returns; during a size switch the front
                            // stream reopens once at index currentSizePosition, otherwise the
                            // listener is detached.
                            case "0051":
                                Dbug.i("52123", "关闭流CMD_RT_STREAM_OPEN: ");

                                if (!"0".equals(param1)) {

                                    Dbug.w("PreviewActivityTAG", "CMD_RT_STREAM_CLOSE fail");
                                    return;
                                }

                                if (isSelectRTSLevel) {
                                    Dbug.i("52123", "切换:isCmdSend = " + isCmdSend + ",currentSizePosition = " + currentSizePosition);
                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", "5", currentSizePosition + "");
                                    }
                                } else {
                                    if (mAVPlayer != null)
                                        mAVPlayer.setOnRTStreamListener(null);

                                }
                                break;
                            case "0054":
                                // A failed reply is logged; a successful one changes nothing.
                                if ("0".equals(param1)) {
                                    if (stateInfo.getParam().length <= 1) {
                                        Dbug.e("PreviewActivityTAG", "param2 not exit");
                                        return;
                                    }
                                    switch (stateInfo.getParam()[1]) {
                                        case "0":
                                        case "1":
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                Dbug.e("PreviewActivityTAG", "CMD_CONTROL_RTS_VOICE failed!");
                                break;
                            // 亮度等级
                            case "0057":
                                // Levels from 0 to 16 are accepted when they differ; the view is
                                // updated with the current level either way.
                                if (stateInfo.getParam().length >= 1) {
                                    int lightLevel = -1;
                                    try {
                                        lightLevel = Integer.parseInt(stateInfo.getParam()[0]);
                                    } catch (NumberFormatException e) {
                                        Dbug.e("PreviewActivityTAG", "light level invalid");
                                    }
                                    if (lightLevel >= 0 && lightLevel <= 16 && light != lightLevel) {
                                        light = lightLevel;
                                    }
                                    mjpegView.updateLightLevel(light);
                                }
                                break;
                            // -403 返回错误
                            case "-403":
                                Dbug.e("PreviewActivityTAG", "error:cmdResult= " + cmdResult);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                case "com.jieli.dv.running2_modify_flash_setting": { // 拍照时候 闪光灯打开
                    SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mApplication);
                    // Reads whether photos use the flash from shared preferences.
                    isOpenFlash = preferences.getBoolean("take_photo_flash_setting", false);
                    break;
                }

                case "com.jieli.dv.running2_device_connection_error": {
                    int error_code = intent.getIntExtra("device_connection_error", -1);
                    break;
                }

                case "com.jieli.dv.running2_flying_data": {// 飞行二级命令返回

                    // 取出StateInfo
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    // Flight replies are only logged when they carry parameters.
                    String[] strings = stateInfo != null ? stateInfo.getParam() : null;
                    if (strings != null && strings.length > 0) {
                        Dbug.i("PreviewActivityTAG", "收到航拍命令数据：\n" + stateInfo.toString());
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

}

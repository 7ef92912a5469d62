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

public class ManualCtrlActivity extends AppCompatActivity
        implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
	
	private LinearLayout hide_layout;
	private boolean menuShow;

	private LayoutInflater inflater;
	@ViewInject(R.id.con_vga2)
	private ImageView switchCamera2;
	/**
	 * The zoom factor is meant to stay between SCALE_MIN (0.2) and SCALE_MAX (4.0).
	 */
	public static final float SCALE_MAX = 4.0f;
	private static final float SCALE_MIN = 0.2f;
	private float scaleSelf;
	private int degreeSelf;

	private boolean isSelectRTSLevel;

	private boolean sendFlag;
	private Handler sendHandler;


	private int currentSizePosition = 1;


	private boolean isInitData;


	public MainApplication mApplication;

	private CommandHub mCommandHub;
	@ViewInject(R.id.motion_left_ma)
	private Button leftmotion;
	@ViewInject(R.id.motion_right_ma)
	private Button rightmotion;
	@ViewInject(R.id.mode_layout)
	private ImageView mode_layout;
	@ViewInject(R.id.h_ac)
	RelativeLayout h_ac;

	// 着陆按钮
	@ViewInject(R.id.con_land)
	private ImageView con_land;

	@ViewInject(R.id.waitting)
	TextView waitting;
	@ViewInject(R.id.manualView_ma)
	private ManualView manualView;
	private String lastFileName;
	String recordDir;
	private RectView mRectView;
	private int mState;

	private static final int DEFAULT_INTERVAL_TIME = 600;
	private static final String TAG = "PreviewActivityTAG";
	/** 定义各种功能常量 */
	private static final int MSG_TAKE_VIDEO = 0xABC0;
	private static final int MSG_TAKE_PHOTO = 0XABC1;
	private static final int MSG_BROWSE_FILE = 0XABC2;
	private static final int MSG_UPDATE_RECORDING_UI = 0XABC3;
	/**
	 * Upper-case hex digits, indexed by nibble value 0 to 15.
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Works out to 100 MiB (50 * 1024 * 1024 * 2). The long factor makes the final multiply use
	 * long arithmetic; the int partial product 52428800 fits in an int.
	 */
	private static final long DEFAULT_VIDEO_SIZE = 50 * 1024 * 1024 * 2L;

	public static long PBStartTime;
	public static long PBStopTime;

	private final int MSG_NET_RECONNECT;
	private PackageInfo info;
	/** 右手模式和左手模式切换标志变量 */
	private boolean rightmode;
	@ViewInject(R.id.classic_left_layout_ma)
	private RelativeLayout classicLeft;
	@ViewInject(R.id.classic_right_layout_ma)
	private RelativeLayout classicRight;
	
	@ViewInject(R.id.left_layout_hide)
	private View left_layout_hide;
	private RockerBgView leftRudder_hide;
	
	@ViewInject(R.id.right_layout_hide)
	private View right_layout_hide;
	private RockerBgView rightRudder_hide;
	@ViewInject(R.id.righthand_classic_left_layout_ma)
	private RelativeLayout rightClassicLeft;
	@ViewInject(R.id.righthand_classic_right_layout_ma)
	private RelativeLayout rightClassicRight;

	// 左右方向遥感控制
	@ViewInject(R.id.topRudder_ma)
	private LeftRockerBgView topRudder;
	// 微调控制
	@ViewInject(R.id.trim_1)
	private MicroTrimView trim1;
	@ViewInject(R.id.trim_2)
	private MicroTrimView trim2;
	@ViewInject(R.id.trim_3)
	private MicroTrimView trim3;
	@ViewInject(R.id.trim_4)
	private MicroTrimView trim4;
	// 云台拖拽控制屏幕
	@ViewInject(R.id.tranRudder)
	private TranRockerBgView tranRudder;

	// 云台方向控制
	@ViewInject(R.id.roll_left_img_ma)
	private ImageView leftRLeft;
	@ViewInject(R.id.roll_right_img_ma)
	private ImageView leftRRight;
	@ViewInject(R.id.pitch_up_img_ma)
	private ImageView leftRUp;
	@ViewInject(R.id.pitch_down_img_ma)
	private ImageView leftRDown;

	// 左手控制按钮（前后左右）
	@ViewInject(R.id.left_up_img_ma)
	private ImageView leftUp;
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

	private boolean isHold;

	private boolean isCmdSend;

	private int videoWidth = 1280;
	private int videoHeight = 720;
	private boolean isFill = true;
	private int mTransMode = 1;

	private int languageMode;
	private DisplayMetrics dm;
	private AVIStreamer mAVIStreamer;
	private Handler hRecTime;
	private Handler hRecFlag;
	private Protocol1 protocol1 = new Protocol1();
	private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
	private boolean isManual = true;
	ProtocolCallback pcb = new ProtocolCallback();

	private float initWidth;
	private float initHeight;

	// 记录舵机在view中的位置
	private float xLeftEvent;
	private float yLeftEvent;
	private float xRightEvent;
	private float yRightEvent;

	private SharedPreferences.Editor editor;

	// 调整界面标志
	private boolean issave;

	private float pScreenWidth;

	// 定义数学计算变量
	private double twoPointDistance;// 两点之间的距离
	private double move2CenterDistance;// 移动点到中心点的距离
	private double down2CenterDistance;// 按下点到中心点的距离
	String colorG;
	private OpencvStitcher opencvStitcher;
	@ViewInject(R.id.con_fix)
	private Button con_fix;

	@ViewInject(R.id.con_filter)
	private ImageView con_filter;

	private boolean hasFix = false;

	private int operationgMode;
	private int panoN;
	private int panoSpeed;
	@ViewInject(R.id.con_panorama)
	ImageView con_panorama;
	private boolean isPanoramaA;

	private BitmapFactory.Options mOptions;
	private Bitmap mBitmap;
	@ViewInject(R.id.con_return_control)
	private ImageView return_control;
	@ViewInject(R.id.con_rl_stop)
	private RelativeLayout con_stop;
	@ViewInject(R.id.con_music_select)
	private ImageView con_music_select;

	private Mat mMat;
	private MatOfRect mObject;
	
	private Mat mMatGray;
	@ViewInject(R.id.current_time)
	TextView current_time;
	@ViewInject(R.id.total_time)
	TextView total_time;
	int time;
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
	private boolean drawline;

	@ViewInject(R.id.gesture_thum)
	private ImageView gesture_thum;

	@ViewInject(R.id.con_video)
	private ImageView takevideo;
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


	private boolean isPanorama;

	private Countdown mCountdown;

	private Handler workHandler; 


	float maxH;
	float maxW;

	Song song;
	@ViewInject(R.id.ptz_layout)
	private RelativeLayout ptz_layout;
	@ViewInject(R.id.ptz_picture)
	private ImageView ptz_picture;
	@ViewInject(R.id.tv_music_name)
	private TextView tvMusicName;
	
	private String savePhotoName;
	private String savePhotoPath;
	private float mWidthRatio;
	private float mHeightRatio;
	@ViewInject(R.id.iv_music_del)
	private ImageView ivMusicDel;
	private SeekBar musicProgress;

	@ViewInject(R.id.con_nohead)
	private ImageView onhead;

	@ViewInject(R.id.con_vga)
	private ImageView switchCamera;

	@ViewInject(R.id.con_rotate)
	private ImageView con_rotate;

	private boolean isVga;

	/**
	 * Both values are kept as strings so they can be sent to the device as they are. They start at
	 * "0" and "5".
	 */
	private String deviceRTSize = "0";// 图传清晰度
	private String deviceDefinition = "5";// 视频清晰度

	private boolean is720PFirst = false;

	private boolean is25RFirst = false;

	@ViewInject(R.id.con_vr)
	private ImageView vr;

	
	
	private boolean isVr;
	@ViewInject(R.id.con_palm)
	private ImageView open_palmVideo;
	@ViewInject(R.id.con_palm_follow)
	private ImageView palm_follow;
	@ViewInject(R.id.con_ll_trim)
	private LinearLayout ll_trim;
	@ViewInject(R.id.con_calibration)
	private ImageView calibration;

	private boolean isVideoTask = false;// 判断是否执行视频操作
	private boolean isPhotoTask = false;// 判断是否执行拍照操作
	private boolean isRTSVoiceOpen = false;// 判断图传语音是否开启

	private boolean isPhotoStyle = false;// 判断是否为拍照模式，拍照模式：isPhotoStyle =
											// true；否则为录像模式

	
	private boolean cameraType = true;

	private boolean isRecOn = false;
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
	private long mCurTime;
	private long mLastTime;
	private long mExitTime;

	@ViewInject(R.id.con_face)
	private ImageView con_face;

	boolean shace;

	private DeviceBroadcastReceiver mReceiver;

	@ViewInject(R.id.con_speed)
	private ImageView btn_speed;
	private int speed;
	int mvalue;
	private SharedPreferences sp;
	@ViewInject(R.id.rl_manualview_ma)
	private RelativeLayout rl_manual;
	int totalTimeD = 10;

	private int downloadSpeed = 750;

	private Handler mHandler;

	private int mCount;
	private AVPlayer mAVPlayer;
	private boolean candete;
	private boolean sendData = true;
	private long aa, bb;
	@ViewInject(R.id.record_flag)
	private ImageView record_flag;
	@ViewInject(R.id.con_pathview)
	private PathView pathview;
	@ViewInject(R.id.rocker_hide)
	private RelativeLayout rocker_hide;
	boolean stop;
	String oldVideoUrl;
	private boolean isNeedZoomImg;
	private boolean isFlagShow;
	// 起飞降落状态文字
	@ViewInject(R.id.text_fly)
	private TextView flyText;
	// 加速调档文字
	@ViewInject(R.id.text_mode)
	private TextView modeText;
	@ViewInject(R.id.text_file)
	private TextView fileText;
	private boolean noCardRecording = false;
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
	private MjpegView mjpegView;
	@ViewInject(R.id.jpegview1)
	private MjpegView mjpegView1;
	private int frameCount;
	private int addFrameCount;
	private boolean zoomRecording;
	private IActionListener<StreamInfo> mIActionListener;
	private boolean Recording;
	private final LinkedBlockingQueue<byte[]> mBufList;
	private Runnable runnable_save_video;
	private final OnRTStreamListener onRTStreamListener;
	private boolean mRefreshData;
	Lock lock_Gesture;

	/**
	 * Blocks whichever thread runs it for one second before setting shace.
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
	 * Counts downloadRunnable ticks. It is compared against totalTimeD to decide when the save is
	 * complete.
	 */
	int downTIme = 0;
	// 下载任务计时更新UI
	Runnable downloadRunnable = new Runnable() {
		public void run() {
			downTIme++;
			// When the count reaches the total, the bar is hidden and thumRunnable is posted at
			// once. Any earlier thumRunnable is removed first, so the thumbnail is cleared exactly
			// once.
			if (downTIme >= totalTimeD) {
				mHandler.removeCallbacks(downloadRunnable);
				download_progress.setVisibility(View.GONE);
				ToastUtils.show(R.string.savesuccess);
				// 隐藏缩略图
				mHandler.removeCallbacks(thumRunnable);
				mHandler.post(thumRunnable);
			} else {

				download_progress.setProgress(downTIme);
				// In panorama mode nothing reposts the loop here, so the progress stays at the
				// current step unless it is posted again.
				if (isPanorama) {
				} else {
					mHandler.postDelayed(downloadRunnable, downloadSpeed);
				}

			}
		}

	};
	private boolean rotationSense = true;

	private boolean scaleSense = false;

	/**
	 * Spins and pulses the preview every 60 ms. Each tick turns it by 2 + 3 * rotationSpeed
	 * degrees in the direction set by rotationSense, so with rotationSpeed 0 it takes 360 ticks,
	 * about 21.6 s, to reach two full turns.
	 */
	private Runnable xuanRunnable = new Runnable() {
		public void run() {
			if (rotationSense) {
				degreeSelf += 2 + 3 * rotationSpeed;
			} else {
				degreeSelf -= 2 + 3 * rotationSpeed;
			}
			// The effect runs only while the angle stays inside two full turns either way. Leaving
			// that range stops the loop and resets the view.
			if (-720 < degreeSelf && degreeSelf < 720) {

				// The scale bounces between about 0.1 and 1.3 in steps of 0.07. The direction
				// flips only after a bound is crossed, so the value can overshoot a bound by up to
				// one step.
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
	 * Clears the held command flags on both protocol objects and restores the normal images of the
	 * calibration, roll and return buttons.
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
	private Handler holdHandler;

	private Handler.Callback handlerCallback;

	private boolean bFirstFrame_video;

	// 在线时每40ms发送一次遥控通道数据
	Runnable rcRunnable = new Runnable() {

		@Override
		public void run() {
			if ((online)) {
				// When this branch is taken, channels 1 to 4 are copied from protocol1 before
				// packing, so the stick values always come from protocol1 whichever protocol is
				// sent.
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
			// The repost goes through sendHandler, so the packet timing follows that handler's
			// thread rather than the UI thread.
			sendHandler.postDelayed(rcRunnable, 40);

		}

	};
	private int videoSaveWidth = 1280;
	private int videoSaveHeight = 720;
	private int photoSaveWidth = 1280;
	private int photoSaveHeight = 720;

	private CommandManager mCommandManager;
	private ExecutorService mExecutorService;
	private ZoomImageThread mZoomImageThread;
	private int light = 0;
	/**
	 * Frames per second assumed for the stream. It starts at 15.
	 */
	private int frameRate = 15;

	/**
	 * The longest recording allowed when no card is present. This is a limit compared against the
	 * recording counters.
	 */
	private int noCardRecordMax = 30;

	private int deviceVideoTime;
	/**
	 * colorG is set before initOpencvMode(2) runs. The rectangle overlay and face button are shown
	 * only after that setup.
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
	 * Clears the thumbnail view before recycling bmp, so the view never holds a recycled bitmap.
	 * Setting bmp to null makes later runs skip the recycle.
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
	private boolean isOpenFlash = false;

	private Bitmap bmp;

	private ZHThinkjoyGesture mGesture;

	private boolean nohead = false;
	private boolean isRev;
	private boolean online;
	private boolean arm;

	/**
	 * true means stick control and false means motion control. flightMode starts in stick mode.
	 */
	private boolean flightMode = true;// true为摇杆；false为体感

	private float cPalmWidth;// 掌平测试左右手掌开度差值百分比
	private float cBodyWidth;// 体感测试左右手掌开度差值百分比

	private int dataWidth = 1280;
	private int dataHeight = 720;

	private HandlerThread sendThread;

	private AvcEncoder avcCodec;

	private int serialHandle;

	/**
	 * Multiplied by 3 and added to the base step of 2 degrees in xuanRunnable, so a value of 1
	 * gives 5 degrees per tick.
	 */
	private double rotationSpeed;//角度变换递增(加减)	

}

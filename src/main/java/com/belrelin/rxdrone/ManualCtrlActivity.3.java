package com.belrelin.rxdrone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.MyApplication;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.fh.util.ZoomJpgThread;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.opencv.openCVJni;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.utils.VideoManager;
import com.belrelin.service.CommunicationService;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ManualCtrlActivity extends AppCompatActivity implements 
		IConstants,IActions,ICommon,FlyCommand,OnRecordListener, VideoManager.Callback{

	private RockerBgView leftRudder_hide;
	private boolean online;
	private PackageInfo info;
	private boolean isHold;

	private AVPlayer mAVPlayer;
	private CommandHub mCommandHub;
	private TextView tvFPS;
	private boolean sendFlag;
	
	private Handler workHandler;
	private HandlerThread sendThread; // 信号发送线程

	private int videoWidth = 1280;
	private int videoHeight = 720;
	private MyProgressBar download_progress;

	private String lastFileName;
	private String savePhotoName;
	private boolean rightmode;
	private ExecutorService mExecutorService;
	private Handler mHandler;
	private boolean candete;
	private Mat mMat;
	private Mat mMatGray;

	private void showDownload() {
		downTIme = 0;
		download_progress.setVisibility(View.VISIBLE);
		download_progress.setMax(totalTimeD);
		download_progress.setProgress(0);
		downloadSpeed = 750;
		mHandler.postDelayed(downloadRunnable, downloadSpeed);
	}
	int downTIme = 0;
	int totalTimeD = 10;
	private int downloadSpeed = 750;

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

	private void savePlayState() {
		if (mAVPlayer != null) {
			mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
			mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
		}
	}

	
	private RectView mRectView;
	private float mWidthRatio;
	private float mHeightRatio;
	private Handler.Callback handlerCallback;

	private void startZoomJpegThread(byte[] data, String fileName, String orignFileName, int width, int height) {
		// The pool is made lazily on first use and holds up to 5 concurrent jobs.
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(5);
		}
		if (TextUtils.isEmpty(orignFileName)) {
			return;
		}
		// The same source file name is skipped if it comes in twice in a row, so repeated
		// callbacks for one photo save only one file.
		if (orignFileName.equals(lastFileName)) {
			return;
		}
		lastFileName = orignFileName;
		// Submitting to a shut-down executor would throw, so the job is skipped in that case.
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

	private ZoomImageThread mZoomImageThread;
	private int frameCount;
	private int addFrameCount;
	private IActionListener<StreamInfo> mIActionListener;
	private void startZoomImgThread(int returnWidth, int returnHeight) {
		// Any running thread is stopped first, so at most one zoom thread exists; the frame
		// counters restart with each new thread.
		stopZoomImgThread();
		if (mZoomImageThread == null) {
			mZoomImageThread = new ZoomImageThread(returnWidth, returnHeight, mIActionListener);
			frameCount = 0;
			addFrameCount = 0;
			mZoomImageThread.start();
		}
	}


	private void addZoomData(StreamInfo info) {
		if (info == null || info.getData() == null) {
			return;
		}
		if (mZoomImageThread != null) {
			// addFrameCount only counts frames the thread accepted.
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

	
	private Bitmap mBitmap;
	private BitmapFactory.Options mOptions;


	private boolean Recording;

	private Runnable runnable_save_video;

	public void saveVideo() {
		// Only starts a save thread while no recording is active.
		if (!Recording) {
			new Thread(runnable_save_video).start();
		}
	}


	List<GestureInfo> mGestureInfos;
	List<Rect> mRects;
	Rect mRect;
	Rect palmRect;
	private boolean mDetectionHand;
	private boolean mDetectionFace;
	//手掌检测
	private void startDetection() {
		if (!mDetectionHand) {
			mDetectionHand = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This loop runs without sleeping while mBitmap is null, so it keeps a core
					// busy until the first frame arrives.
					while (mDetectionHand) {
						if (mBitmap == null) {
							continue;
						}
						mGestureInfos.clear();
						mGesture.gestureDetect(mBitmap, mGestureInfos);
						if (mGestureInfos.size() > 0) {

							// Only the first result decides the action. The loop below just logs
							// every result.
							GestureInfo information = mGestureInfos.get(0);
							for (int j = 0; j < mGestureInfos.size(); j++) {
								GestureInfo info = mGestureInfos.get(j);
								Dbug.i("akakak", mGestureInfos.size() + "=" + j + ",type:" + info.type+",xy:"+info.gestureRectangle[0].x+" "+info.gestureRectangle[0].y);
								if (info.type == 1||info.type==3) {
										Dbug.i("akakak", "gogo--" + j);
								}
							}
						// Case 0, case 4 and any unknown type clear the box. Case 1 and case 3 can
						// fire a broadcast, but only while candete is true, and each one clears
						// candete. A second broadcast therefore needs candete to be set again, and
						// it is also held back by the 1000 ms double-click guard.
						switch (information.type) {
							case 0:
								mRect.set(0, 0, 0, 0);
								break;

							case 1:
								mRect.set((int) (information.gestureRectangle[0].x * mWidthRatio)
										, (int) (information.gestureRectangle[0].y * mHeightRatio)
										, (int) (information.gestureRectangle[1].x * mWidthRatio)
										, (int) (information.gestureRectangle[1].y * mHeightRatio));
								if (palmVideo && candete && !AppUtils.isFastDoubleClick(1000)) {
									candete = false;
									Intent intent = new Intent();
									intent.setAction("gesture_takevideo");
									sendBroadcast(intent);
								}
								if (followPalm) {
									// Removing pending message 1 before sending new follow data
									// keeps a queued message 1 from running after this fresh palm
									// position.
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
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mRectView.setValue(mRect);
							}
						});
					}
					// Runs after mDetectionHand goes false and clears the drawn box, so no stale
					// rectangle stays on screen.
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
						// Only runs once both the bitmap and the Mat exist; mMatGray receives the
						// gray copy, and its native address is what the JNI detector reads, so it
						// must stay allocated while this loop runs.
						Utils.bitmapToMat(mBitmap, mMat);
						//四通道图像转换单通道图像
						Imgproc.cvtColor(mMat,mMatGray, Imgproc.COLOR_BGRA2GRAY);//灰度图
						long matAddr = mMatGray.nativeObj;
						String dete = openCVJni.DeteFaceAndPlam(matAddr);

						if (dete==null){
							continue;
						}else {
							mRects.clear();
							if (!dete.isEmpty()) {
								Dbug.i("Rects", "Rects-" + dete);
								// The detector returns faces joined by "---", each as
								// "x:y:w:h:color". For example "10:20:30:40:G" maps to the rect
								// (10, 20, 40, 60) before scaling.
								String[] faces = dete.split("---");
								for (int i=0 ; i<faces.length ; i++) {
									String[] xywh = faces[i].split(":");
									Rect rect = new Rect();
									// Width and height are added to x and y before scaling, so the
									// right and bottom edges are scaled the same way as the left
									// and top.
									rect.set((int) (Integer.parseInt(xywh[0]) * mWidthRatio)
											,(int) (Integer.parseInt(xywh[1]) * mHeightRatio)
											,(int) ((Integer.parseInt(xywh[0]) +Integer.parseInt(xywh[2])) * mWidthRatio)
											,(int) ((Integer.parseInt(xywh[1]) +Integer.parseInt(xywh[3])) * mHeightRatio));

									Dbug.i("Rects", "Rects--" + rect.toString());
									color = xywh[4];

									//每个矩形显示不同颜色的框，跟随绿色框
									if(color.equals("G")){
										colorG ="G";
										mRects.add(rect);
										sendFollowData(rect);
									}else{
										// colorG is only assigned on a "G" result; until then it
										// is null here, and this call depends on that.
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
	String color,colorG;
	private ZHThinkjoyGesture mGesture;

	@ViewInject(R.id.jpegview)
	private MjpegView mjpegView;// 视频控件
	public MainApplication mApplication;

	private float xLeftEvent;
	private float yLeftEvent;

	private int operationgMode;

	private boolean flyMode;

	private boolean followPalm;
	private boolean palmVideo;

	public void initSocket() {
		if (!CommandHub.getInstance().isActive()) {
			sendCommandToService(1);
		}
	}

	public void sendCommandToService(int command) {
		Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
		intent.putExtra("service_command", command);
		MainApplication.sendToService(this, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏Activity的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏显示
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕一直亮着
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_ctrl);
		MyApplication.getInstance().addActivity(this);


		ViewUtils.inject(this);// 初始化注解
		getEditor();
		
		online = getIntent().getBooleanExtra("online", false);
		isHold = getIntent().getBooleanExtra("hold_mode",  true);
		// The socket is only started in online mode, and only when the command hub is not already
		// active.
		if (online)
			initSocket();

		mApplication = (MainApplication) getApplication();
		// 初始化手机与设备之间的通信接口
		mAVPlayer = new AVPlayer();
		Dbug.openOrCloseDebug(false);
		
		// If the socket cannot be created, listening is never started and only a toast is shown;
		// the rest of the setup still runs.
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
		mCommandHub = CommandHub.getInstance();//控制指令对象

		tvFPS = (TextView) findViewById(R.id.text_view);
		initComm();
		playInit();
		// 其它初始化
		sendFlag = true;
		initView();
		visibleView();
		setTrim();

		AppUtils.isPad(this);// 测试是否平板

		// 初始化后台线程
		sendThread = new HandlerThread("sendData");
		sendThread.start();
		// workHandler is only created here, near the end of onCreate. Touch handlers and detection
		// threads that post to it must not run before this line.
		workHandler = new Handler(sendThread.getLooper(), handlerCallback);

		mGesture = ZHThinkjoyGesture.getInstance(this);
		mGesture.init();
		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		initFile();
		visibleTip();
		tranRudderInit();

		// Only 1920 selects 1080p. The value 2048 and any other value fall back to 1280x720.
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
		initFlyMode();
	}

	public void initOpencvMode(int mode) {
		openCVJni.SetModel(mode);
	}
	public boolean rectTouch(View v, MotionEvent event) {

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!flyMode) {
					// The touch point is divided by the view/video ratios to turn screen pixels
					// into video-frame pixels. For example, with a ratio of 1.5, x = 300 gives
					// 200.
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

	private int mWheelRadius;

	public boolean rudderLTouch(View v, MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Dbug.i("PreviewActivityTAG", "rudderLTouch_D: x:"+event.getX()+",y:"+event.getY());
			if(flyMode&&operationgMode==3){
				Dbug.i("PreviewActivityTAG", "rudderLTouch_D11: x:"+event.getX()+",y:"+event.getY());
				// The new wheel center must be at least two thirds of the wheel radius inside the
				// top, bottom and left edges; the right edge is not checked.
				if(event.getY() > mWheelRadius*2/3
						&& event.getY() < MainApplication.screenHeight-mWheelRadius*2/3	&& event.getX() > mWheelRadius*2/3 
						&& event.getX() > mWheelRadius*2/3){
					Dbug.i("PreviewActivityTAG", "rudderLTouch_D111: x:"+event.getX()+",y:"+event.getY());
					setLeftWheelPosition(event.getX(),event.getY());
					// The event offset is stored relative to the wheel's top-left corner, so later
					// moves are given relative to the wheel.
					xLeftEvent = event.getX() - mWheelRadius;
					yLeftEvent = event.getY() - mWheelRadius;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Dbug.d("ACTION_UP", "rudderLTouch_U："+"(" + event.getX() + "," + event.getY());
			
			// Lifting the finger sends a pair of messages to the work thread; which pair is sent
			// depends on rightmode.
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
		case MotionEvent.ACTION_MOVE:
			Dbug.i("PreviewActivityTAG", "实时位置L："+"(" + event.getX() + "," + event.getY());
			leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY()	- yLeftEvent);
			break;

		default:
			break;
		}
		return true;
	}

}

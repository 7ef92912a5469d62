package com.belrelin.rxdrone;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.task.MediaTask;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.RectView;
import com.belrelin.widget.TranRockerBgView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions,
		VideoManager.Callback, OnWifiCallBack {


	@Bind(R.id.hd_con_vga)
	ImageView switchCamera;
	@Bind(R.id.hd_con_vga2)
	ImageView switchCamera2;
	@Bind(R.id.waitting)
	TextView waitting;
	@Bind(R.id.con_drawline)
	ImageView con_drawline;
	@Bind(R.id.hd_ac)
	ImageView hd_ac;
	@Bind(R.id.con_roll)
	ImageView rollView;
	@Bind(R.id.text_on)
	TextView onText;
	@Bind(R.id.con_vr)
	ImageView vr;
	@Bind(R.id.text_mode)
	TextView modeText;
	private boolean isPortrait = false;
	private int screenRotation = 1;

	public IjkVideoView mStreamView1;
	public IjkVideoView mStreamView;

	private RectView mRectView;
	private int dataWidth, dataHeight;

	private long mExitTime;
	private VideoCapture mVideoCapture;
	private Bitmap bmp;
	private VideoRecord mRecordVideo;
	private boolean isRecordPrepared;// 是否开始录制

	private AvcEncoder avcCodec;//编码器
	private AvcDecoder mAvcDecoder;//解码

	private Bitmap mBitmap;

	private HandlerThread sendThread;
	private Handler sendHandler;
	private Handler rcHandler;
	private Handler workHandler;//工作线程

	private Protocol1 protocol1;
	private ProtocolOfQuanzhi protocolHuiYuan;
	private DisplayMetrics dm;
	@Bind(R.id.video_layout)
	LinearLayout video_layout;
	@Bind(R.id.motionView)
	MotionView motionView;
	@Bind(R.id.manualView)
	ManualView manualView;
	@Bind(R.id.con_palm_follow)
	ImageView palm_follow;
	@Bind(R.id.con_palm)
	ImageView open_palmVideo;
	@Bind(R.id.tranRudder)
	TranRockerBgView tranRudder;
	private final Handler mHandler;
	private final OnNotifyListener onNotifyListener;
	private final BroadcastReceiver mReceiver;
	private OnRealTimeListener realtimePlayerListener;
	private boolean isManual = false;
	private boolean online = false;//服务是否在线
	private boolean isVr = false;//是否VR模式

	private boolean isRev = false;
	private boolean isRoll = false;
	private float videoAngle = 0;
	Runnable holdRunnable;
	private boolean decodecRunning;
	private float rudderLessX;
	private float rudderLessY;
	private boolean isOnPause;
	private boolean rightmode;

	private boolean followPalm;
	private boolean palmVideo;
	@Bind(R.id.con_roll_center)
	ImageView con_roll_center;
	boolean Recording;
	private boolean Recording1;
	private boolean classicalSend;

	private boolean flyMode;//true 为操控模式，false为视频模式
	private boolean isRecording;
	private Runnable switchCameraRunnable;
	private boolean drawline;

	private List<FileInfo> selectedList;
	Runnable downloadRunnable;
	private Runnable thumRunnable;
	boolean canStopAvcCodec;
	private boolean isRotate;
	private boolean isShowPtz;
	private MyProgressBar download_progress;
	private int mFuncNUm;
	private MediaTask photoTask;
	int[] m_handleVideoCodec;
	private RealtimeStream mRealtimeStream;

	private boolean isFix;

	boolean isRegistered;
	private boolean mDetectionHand;
	private boolean mDetectionFace;
	private boolean mIsBiZhang;
	private String color;
	private ExecutorService faceBodyThreadExecutor;
	private int i;
	private int j;


	private void tranRudderInit() {
		tranRudder.setRudderListener(new RudderListener() {
			@Override
			public void onTouch(boolean touching) {
			}

			@Override
			public void onSteeringWheelChanged(int value, Point point) {
				if(tranRudder.getVisibility() == View.VISIBLE) {
					Dbug.i("ttta", "onSteeringWheelChanged:x- " + point.x + "-y-" + point.y);
					// Stick offsets arrive centred on 128; integer division by 4 turns each event
					// into a nudge of at most about 32 pixels, e.g. point.x 200 gives (200-128)/4
					// = 18 added to rudderLessX.
					float x = rudderLessX + ((point.x - 128) / 4);
					// The y term is subtracted so that pushing the stick up (smaller point.y)
					// raises the pivot; point.y 60 gives -(60-128)/4 = +17.
					float y = rudderLessY - ((point.y - 128) / 4);
					Dbug.i("lawwingLog", "viewTouch-lessX: " + x + " y:" + y);
					// The pivot is clamped to the screen bounds on each axis, so repeated nudges
					// in one direction stop at the edge instead of running off screen.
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
				// Only this message code carries channel data; any other code is just logged and
				// leaves the channels unchanged.
				if (msg.what == 131077) {
					Bundle data = msg.getData();
					// The mask keeps each channel in the 0..255 byte range that the protocol
					// expects, with 128 as centre.
					int x = data.getInt("Channel1") & 0xff;
					int y = data.getInt("Channel2") & 0xff;
					int degree = data.getInt("degreeCurrent");
					data.getBoolean("step");
					// 屏幕旋转为 1 时反转 y 轴
					if (screenRotation == 1) {
						// Mirrors y within the byte range, e.g. 200 becomes 55, so stick direction
						// follows the screen rotation.
						y = 255 - y;
					}
					Dbug.i("HDManualCtrlActivityTAG", "motionPress y= " + y + " ,x= " + x);
					Dbug.i("HDManualCtrlActivityTAG", "motionPress = " + manualView.getMotionPress());
					if (manualView.getMotionPress()) {
						if (rightmode) {
							protocol1.setData(degree);
							protocol1.setChannel1(x);
							// While mIsBiZhang is set, channel 2 only accepts values at or below
							// centre; higher values are dropped and the last sent value stays.
							if (!mIsBiZhang || y <= 128) {
								protocol1.setChannel2(y);
							}
							protocolHuiYuan.setData(degree);
							// The on-screen stick point is drawn with y flipped back, so the drawn
							// rudder matches the finger rather than the sent channel value.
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
				// A reset centres all four channels at 128, the neutral stick position.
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
		// The language is reapplied on every configuration change, because the system
		// configuration passed in carries the device locale rather than the in-app choice; US is
		// the fallback when languageMode is outside 0..6.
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

		// The superclass receives the configuration with the in-app locale already applied, not
		// newConfig.
		super.onConfigurationChanged(getResources().getConfiguration());
		// A recording in progress gets its 2560 message re-sent once; the removal first keeps
		// duplicates from piling up in the queue.
		if (isRecordPrepared) {
			mHandler.removeMessages(2560);
			mHandler.sendEmptyMessage(2560);
		}
		// newConfig is still read for orientation, since only the locale was overwritten.
		setPortrait(newConfig.orientation);

		// The rotation is read fresh here because the motion callback inverts the y axis only
		// while this value is 1.
		screenRotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();

		if (isRotate) {
			setRotate();
		}
		// Palm follow, palm video and the non-fly mode are toggled or returned here so that none
		// of them survives a rotation.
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
		// The GL size is set again before the aspect ratio so that the new ratio scales the
		// current stream dimensions.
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
		// VR mode is switched off on orientation change, since vr() toggles and isVr is true here.
		if (isVr) {
			vr(null);
		}
	}

	private void setRectView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRectView.getLayoutParams();
		// In portrait the overlay height matches the video surface; in landscape it fills the
		// parent.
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
		// The format has no separators, making it usable as part of a file name, e.g.
		// 20240101_120000; it uses the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdf.format(new Date());
	}


	@Override
	public void onBackPressed() {
		// A first press, or one more than 2 seconds after the last, only shows a toast; a second
		// press within the window closes the stream and exits.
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
		super.onStop();
		//停止录屏
		stopLocalRecording();
		// Follow is cleared on both protocols so the drone does not keep tracking once the screen
		// is no longer visible.
		protocol1.setFollow(false);
		protocolHuiYuan.setFollow(false);

		mDetectionFace = false;
		decodecRunning = false;
		mAvcDecoder.stopDecode();
		mDetectionHand = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWifiHelper.unregisterOnWifiCallback(this);
		// Obstacle mode is cleared so that channel 2 is no longer capped when the activity
		// resumes.
		mIsBiZhang = false;
		workHandler.sendEmptyMessage(1);
		i = 0;
		j = 0;
		classicalSend = false;
		if (isVr) {
			vr(null);
		}
		closeRTS(3);
		// Recording is stopped here as well as in onStop, and the waiting label is hidden so it
		// cannot stay on screen.
		if (isRecording || isRecordPrepared) {
			stopLocalRecording();
			waitting.setVisibility(View.GONE);
		}

		isOnPause = true;
		// setMode toggles, so calling it only when flyMode is false returns the screen to fly
		// mode.
		if (!flyMode) {
			setMode(null);
		}

		// The notify listener is removed on every pause and again in onDestroy.
		ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
		// The stream is released and nulled so that a later resume builds a new one.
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

		// The task is stopped before its selection list is cleared, then released, interrupted and
		// quit; nulling it lets a later run create a fresh task.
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
		// A pending thumbnail is posted even while pausing so the bitmap shown stays current.
		if (bmp != null) {
			mHandler.post(thumRunnable);
		}
		Dbug.i(tag, "ConnectionMSG:HD onPause isRegistered= " + isRegistered);
		// isRegistered guards unregisterReceiver, which throws if the receiver is not registered.
		if (isRegistered) {
			unregisterReceiver(mReceiver);
			isRegistered = false;
		}

	}


	@Override
	protected void onDestroy() {
		// canStopAvcCodec is set only after the encoder thread has been told to stop.
		if (avcCodec != null) {
			avcCodec.StopThread();
			canStopAvcCodec = true;
		}

		if (mVideoCapture != null) {
			mVideoCapture.destroy();
			mVideoCapture = null;
		}
		// The sensor is finished only when isManual is false.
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
		if (faceBodyThreadExecutor != null) {
			try {
				faceBodyThreadExecutor.shutdown();
				// Waits at most 500 ms for face/body work to finish, then forces shutdown; an
				// interrupt during the wait is swallowed and teardown continues.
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
		// Pending messages on every handler are dropped so no queued work touches views or codecs
		// after destruction.
		if (sendHandler != null)
			sendHandler.removeCallbacksAndMessages(null);
		if (rcHandler != null)
			rcHandler.removeCallbacksAndMessages(null);
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);

		release();

		ClientManager.getClient().unregisterNotifyListener(onNotifyListener);

		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler = null;
		}
		// The recorder is closed only if recording had been prepared.
		if (isRecordPrepared && mRecordVideo != null) {
			mRecordVideo.close();
			mRecordVideo = null;
		}
		Recording = false;
		Recording1 = false;
		// The codec handle is destroyed before the library is uninitialised.
		WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
		WF_VCodec.WFVC_Uninit();
		// The send thread's looper is stopped so the thread can end with the activity.
		sendThread.getLooper().quit();
		sendThread.quit();
		closeGpsUdp();
		super.onDestroy();
	}
	@OnClick(R.id.hd_con_vga2)
	void switchCamera2(View v) {
		switchCamera(v);
	}


	@OnClick(R.id.hd_con_vga)
	void switchCamera(View v) {
		// Camera switching is refused in video mode, during palm follow, offline, without a rear
		// camera, or in VR; the checks run in that order.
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
		// The overlay is blacked out before the rear-camera and VR checks, so it stays black even
		// when the switch is refused.
		hd_ac.setImageResource(R.color.black);

		if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
			ToastUtils.show(R.string.no_rearCamera);
			return;
		}
		if (isVr) {
			ToastUtils.show(R.string.VRMode);
			return;
		}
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
		// Toggles VR; in VR both stream views are shown at aspect 0 for the side-by-side picture.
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
			video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));
			mRectView.setVR(isVr, MainApplication.screenWidth, MainApplication.screenHeight);
			mStreamView.setVisibility(View.GONE);
			mStreamView.getRenderView().getView().setVisibility(View.GONE);
			mStreamView.setAspectRatio(0);
			// On leaving VR, the ratio goes back to the same per-orientation value that
			// setPortrait uses.
			if (isPortrait) {
				mStreamView1.setAspectRatio(0);
			} else {
				mStreamView1.setAspectRatio(3);
			}
			mStreamView.invalidate();
			mStreamView1.invalidate();
			visibleView(false);
		}
		mStreamView1.setVR(isVr);
	}

	@OnClick(R.id.con_roll_center)
	void roll_center (View v) {
		roll(v);
	}

	@OnClick(R.id.con_roll)
	void roll(View v) {
		if (!online) {
			return;
		} else {
			isRoll = true;
			rollView.setImageResource(R.mipmap.bg_roll_press);
			con_roll_center.setImageResource(R.mipmap.bg_roll_press);
			// The roll highlight lasts until holdRunnable runs 4 seconds later; each press posts
			// another run.
			mHandler.postDelayed(holdRunnable, 4000);
		}

	}


}

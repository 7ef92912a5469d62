package com.belrelin.rxdrone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.StorageUtil;
import com.fh.util.TimeFormater;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.opencvstitcher.OpencvStitcher;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MjpegView;

import java.io.File;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
	public MainApplication mApplication;
	private Protocol1 protocol1 = new Protocol1();              //飞行控制协议1
	private OpencvStitcher opencvStitcher;                     //拼图工具
	private Handler mHandler;
	private Handler workHandler;
	private boolean isPanorama;                         //判断是否开启全景拍照
	private int panoN;                                  //全景拍照照片数量
	private AVIStreamer mAVIStreamer;
	private int photoSaveWidth = 1280;
	private int photoSaveHeight = 720;
	private boolean rightmode;
	private boolean online;
	@ViewInject(R.id.jpegview)
	private MjpegView mjpegView;                               //视频显示窗口
	@ViewInject(R.id.left_up_img_ma)
	private ImageView leftUp;
	@ViewInject(R.id.left_down_img_ma)
	private ImageView leftDown;
	@ViewInject(R.id.roll_left_img_ma)
	private ImageView leftRLeft;
	@ViewInject(R.id.roll_right_img_ma)
	private ImageView leftRRight;
	@ViewInject(R.id.pitch_up_img_ma)
	private ImageView leftRUp;
	@ViewInject(R.id.pitch_down_img_ma)
	private ImageView leftRDown;
	@ViewInject(R.id.left_up_imgr_ma)
	private ImageView rightUp;
	@ViewInject(R.id.left_down_imgr_ma)
	private ImageView rightDown;
	@ViewInject(R.id.roll_left_imgr_ma)
	private ImageView rightLLeft;
	@ViewInject(R.id.roll_right_imgr_ma)
	private ImageView rightLRight;
	@ViewInject(R.id.pitch_up_imgr_ma)
	private ImageView rightLUp;
	@ViewInject(R.id.pitch_down_imgr_ma)
	private ImageView rightLDown;
	@ViewInject(R.id.motion_right_ma)
	private Button rightmotion;
	@ViewInject(R.id.motion_left_ma)
	private Button leftmotion;
	@ViewInject(R.id.gesture_thum)
	private ImageView gesture_thum;
	@ViewInject(R.id.manualView_ma)
	private ManualView manualView;
	private String savePhotoPath;
	private String savePhotoName;
	private int noCardRecordMax = 30;  //录像参数
	private boolean noCardRecording = false;
	private boolean noCardTaking = false;
	private Bitmap bmp;
	private boolean isOpenFlash = false;
	private boolean isNeedZoomImg;
	int downTIme = 0;
	private int channel1;
	private int channel2;
	private boolean motionPress;
	private boolean classicalSend;

	// 全景图片处理
	private void saveMergePicture(Bitmap image) {
		if (opencvStitcher == null) {
			opencvStitcher = new OpencvStitcher();
		}
		// downTIme takes the count before this frame, so it runs 0..9 while panoN runs 1..10.
		downTIme = panoN;
		panoN++;
		com.fh.util.Dbug.i("ggppptime", "全景图片数量" + panoN);
		mHandler.post(downloadRunnable);
		// The frame that brings the count to 10 goes to no setImage call; only the first nine
		// reach the stitcher before finishStitcher.
		if (panoN >= 10) {
			// Message 35 is dropped so no further capture is queued once stitching starts; message
			// 17 is sent again when the thread ends.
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
						// Both outcomes release the native stitch buffers and reset isPanorama and
						// panoN, so a new panorama always starts from zero whether or not this one
						// merged.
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
					mHandler.sendEmptyMessage(17);
				}
			}).start();
		} else {
			opencvStitcher.setImage(image, 1.0F, true);
		}

	}

	/**
	 * The recording flag is cleared first, so the UI state reads "not recording" even when there
	 * is no streamer.
	 */
	private void stopNoCardRecording() {
		noCardRecording = false;
		if (mAVIStreamer != null) {
			if (mAVIStreamer.isRecording()) {
				// When zoomed frames are being recorded, stopping goes through stopZoomImgThread
				// rather than stopping the streamer directly.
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

	/**
	 * Configures the streamer for 8000 Hz, 16-bit mono audio and the given video size and rate.
	 * Nothing is configured when the device UUID is empty or mAVIStreamer is null.
	 */
	private void initAVIStreamer(int frameRate, int width, int height, int duration) {
		Dbug.i("PreviewActivityTAG", "initAVIStreamer frameRate=" + frameRate);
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
			// mkdir creates only the last directory level; if it fails an IllegalAccessError is
			// thrown, which aborts the caller.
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

	/**
	 * Starts a local recording only if the streamer exists, is idle and external storage is
	 * mounted. Nothing happens with 50 MiB or less free.
	 */
	private void startNoCardRecording() {
		if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				long mSDCardFreeSize = StorageUtil.getSdCardFreeBytes();
				if (mSDCardFreeSize <=50*1024*1024)
					return;
				// Budget is noCardRecordMax × 100 MiB; with the default 30 that is 3000 MiB.
				long byteCount = noCardRecordMax * 1024L * 1024 * 100;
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
		mApplication.playSound1();
		if (!online)
			return;
		if (mApplication.isSdcardExist() && mHandler != null) {
			mHandler.sendEmptyMessage(43969);
		}

		// While a no-card capture is in progress, only a wait toast is shown and no shot is taken.
		if (noCardTaking) {
			Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
		} else {
			mjpegView.setPhotoCallback(new IActionListener<Bitmap>() {
				@Override
				public void onSuccess(final Bitmap bmp) {
					// Scaling and file writing run off the UI thread; the thumbnail is shown back
					// on it through runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = AppUtils.getCameraPath();
							if (TextUtils.isEmpty(path)) {
								Dbug.e("PreviewActivityTAG", "Record dir is null");
								return;
							}
							// A 4444 copy is kept for the thumbnail, while the saved file is built
							// from the original frame scaled to photoSaveWidth × photoSaveHeight
							// at JPEG quality 90.
							ManualCtrlActivity.this.bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
							savePhotoPath = path;
							savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
							final String photoPath = ManualCtrlActivity.this.savePhotoPath + File.separator + savePhotoName;
							if (AppUtils.bitmapToFile(getApplicationContext(), BitmapUtil.getBitmapSizeByC(bmp, photoSaveWidth, photoSaveHeight), savePhotoPath, savePhotoName, 90)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (ManualCtrlActivity.this.bmp != null) {
											gesture_thum.setVisibility(View.VISIBLE);
											gesture_thum.setImageBitmap(ManualCtrlActivity.this.bmp);
											// Removing the pending callback first restarts the
											// 1800 ms hide timer on each new photo instead of
											// stacking hides.
											mHandler.removeCallbacks(thumRunnable);
											mHandler.postDelayed(thumRunnable, 1800);
											ToastUtils.show(photoPath);
										}
									}
								});
								// The media scanner is notified only after a successful write, so
								// a failed save leaves no gallery entry.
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
	 * Prepares the target path and name for a photo and sets noCardTaking, which makes takePhoto
	 * refuse new shots. Storage must be mounted with more than 50 MiB free.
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
			savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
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
	 * Left and right button sets send the same commands 0–5, so either layout drives the same
	 * channels. Both motion buttons send 6.
	 */
	private void initClassicalBtn() {
		leftmotion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				LongTouchSendCmd(ManualCtrlActivity.this, 6, motionEvent);
				// Returning true consumes the DOWN event so the matching UP reaches this listener
				// and stops the send loop.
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

	private boolean longPress;
 /**
	 *长按方式控制发送指令
	 *
	 * @param activity
	 * @param cmd
	 * @param event
	 */
	private void LongTouchSendCmd(Activity activity, final int cmd, MotionEvent event) {
		Dbug.i("ddggpp", "thread38:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				longPress = true;
				classicalSend = true;
				new Thread() {
					@Override
					public void run() {
						super.run();
						// When longPress turns false the loop re-centres the rudder at (128, 128)
						// and exits, so each press's thread ends after release.
						while (classicalSend) {
							if (longPress) {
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
								SystemClock.sleep(100);
							} else {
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
			case MotionEvent.ACTION_UP: {
				// On release, the channels touched by the command return to 128, the centre value
				// also used for the rudder point. Vertical commands reset only channel 3; all
				// others reset channels 1 and 2 together.
				motionPress = false;
				longPress = false;
				if (cmd == 0 || cmd == 1) {
					protocol1.setChannel3(128);
				} else {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				}
				if (rightmode) {
					manualView.setLeftRudderPoint(new Point(128, 128));
				} else {
					manualView.setRightRudderPoint(new Point(128, 128));
				}
				// All twelve buttons get their normal background back, since this handler does not
				// know which view raised the event.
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
}

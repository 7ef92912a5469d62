package com.belrelin.rxdrone;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.opencv.openCVJni;
import com.task.UDPClientGPS;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.utils.VideoManager;
import com.belrelin.dialog.MasterHelpDialog;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RenderImageThread;

/**
 * Screen for flying and operating the drone by hand; every drone command is fanned out to the
 * Protocol1, ProtocolOfQuanzhi and ProtocolOfGPS encoders so that whichever one the connected
 * aircraft speaks receives it.
 */
public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {
  private Protocol1 protocol1;
  private ProtocolOfQuanzhi protocolHuiYuan;
  private ProtocolOfGPS protocolGPS;

  private Handler rcHandler;
  private Runnable rcRunnable;
  private boolean drawline;

  private UDPClientGPS clientGPS;
  private AvcDecoder mAvcDecoder;
  private MediaScannerConnection mMediaScannerConnection;
  private RectView mRectView;
  private boolean nohead;
  private boolean online;
  private Handler sendHandler;
  Runnable holdRunnable;
  private boolean clickButton;
  private boolean mDetectionHand;
  private boolean mDetectionFace;
  private String colorG;
  private boolean candete;
  private boolean decodecRunning;
  private final Handler mHandler;
  private int i;
  private boolean isVr;
  private boolean followFaceMode;
  private boolean palmVideo;
  private boolean followPalm;
  private boolean isVga;
  private boolean flyMode;
  private boolean isFrontCamera;
  private boolean isFix;
  private boolean isRoker;
  private boolean isShowPtz;
  private int mFuncNUm;

  @Bind(R.id.ptz_layout)
  RelativeLayout ptz_layout;
  @Bind(R.id.con_backc)
  ImageView con_backc;
  @Bind(R.id.con_file)
  ImageView con_file;

  @Bind(R.id.con_music)
  ImageView con_music;
  @Bind(R.id.con_calibration)
  ImageView calibration;
  @Bind(R.id.con_takeoff)
  ImageView con_takeoff;
  @Bind(R.id.text_file)
  TextView fileText;
  @Bind(R.id.con_land)
  ImageView con_land;
  @Bind(R.id.text_fly)
  TextView flyText;
  @Bind(R.id.con_nohead)
  ImageView onhead;
  @Bind(R.id.con_menu)
  ImageView con_menu;
  @Bind(R.id.con_face)
  ImageView con_face;
  @Bind(R.id.con_palm)
  ImageView open_palmVideo;
  @Bind(R.id.con_palm_follow)
  ImageView palm_follow;
  @Bind(R.id.hd_ac)
  ImageView hd_ac;
  @Bind(R.id.con_return)
  ImageView con_return;
  @Bind(R.id.con_hide)
  ImageView con_hide;
  @Bind(R.id.mode_layout)
  ImageView mode_layout;
  @Bind(R.id.con_rl_stop)
  RelativeLayout con_stop;
  @Bind(R.id.text_mode)
  TextView modeText;
  @Bind(R.id.text_on)
  TextView onText;
  @Bind(R.id.hd_con_vga2)
  ImageView switchCamera2;
  @Bind(R.id.con_rockercon)
  ImageView con_rockercon;
  @Bind(R.id.con_return_control)
  ImageView return_control;

  @Bind(R.id.con_filter)
  ImageView con_filter;
  @Bind(R.id.con_rotate)
  ImageView con_rotate;

  @Bind(R.id.con_music_select)
  ImageView con_music_select;
  @Bind(R.id.con_file1)
  ImageView con_file1;

  @Bind(R.id.con_speed)
  ImageView btn_speed;

  @Bind(R.id.tv_music_name)
  TextView tvMusicName;


  private boolean isPortrait = false;

  @OnClick(R.id.con_return)
  void retrun(View view) {
    if (!online) return;
    protocol1.rth();
    protocolGPS.setGpsRth();
    con_return.setImageResource(R.mipmap.btn_return_home);
    mHandler.removeCallbacks(holdRunnable);
    mHandler.postDelayed(holdRunnable, 1000);
  }

  @OnClick(R.id.con_face)
  void chooseMode(View view) {
    if (!online) return;
    if (MainApplication.STREAM_SIZE == 1920) {
      ToastUtils.show(R.string.nosupport);
      return;
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    // Face and body tracking share this button: the toggle picks OpenCV mode 1 for face and 2 for
    // body, and clears hand detection so the two detectors do not run at once.
    followFaceMode = !followFaceMode;
    mDetectionHand = false;
    if (followFaceMode) {
      con_face.setImageResource(R.mipmap.bg_face);
      initOpencvMode(1);
    } else {
      initOpencvMode(2);
      con_face.setImageResource(R.mipmap.bg_body);
    }
    // colorG is set to "R" at once and again after 500 ms, so a value written by detection in the
    // meantime is overwritten.
    colorG = "R";
    rcHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        colorG = "R";
      }
    }, 500);
  }

  @OnClick(R.id.con_palm)
  void openPalmVideo(View view) {
    if (!online) return;
    if (MainApplication.STREAM_SIZE == 1920) {
      ToastUtils.show(R.string.nosupport);
      return;
    }
    if (isFix) {
      ToastUtils.show(R.string.pipNotHbf);
      return;
    }
    // Camera type 1 is the rear camera; hand detection is refused for it.
    if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
      ToastUtils.show(R.string.isrear);
      return;
    }
    setRectView();
    // Turning palm video on starts the decoder and hand detection only when detection is not
    // already running; turning it off stops the decoder and clears the flag so it can start again
    // next time.
    palmVideo = !palmVideo;
    palm_follow.setImageResource(R.mipmap.bg_palm);
    followPalm = false;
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
    // Palm follow and the rocker are mutually exclusive: an active rocker is switched off through
    // its own handler before following starts.
    if (isRoker) {
      rockercon(null);
    }
    // Following turns on the palm-follow flag in both flight protocols; turning it off clears them
    // and stops decoding.
    followPalm = !followPalm;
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
    // The camera folder is scanned twice, with the flag false and then true, before the album
    // opens so that new captures are listed.
    FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), false);
    FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), true);
    AlbumListActivity.start(this, true);
  }

  private void visibleMusic(boolean visible) {
    if (visible) {
      if (online) {
      hd_ac.setImageResource(R.color.black);
      }
      if (isRoker) {
        con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
      } else {
        con_hide.setBackgroundResource(R.mipmap.mv_game);
      }
      // These static flags are read by RenderImageThread, so music-video mode affects rendering as
      // well as the visible controls.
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
    // When offline a warning is shown but the flip request below still goes out.
    if (!online) {
      ToastUtils.show(R.string.pair_txt);
    }
    // With the second camera in use outside picture-in-picture, flipping is allowed only when the
    // device reports that rear flip is supported.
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
    // clickButton marks the flip as started by the user so that the reply can be told apart.
    clickButton = true;
    DeviceClientCmd.getInstance().requstFlip();
  }

  @OnClick(R.id.con_nohead)
  void onHead(View view) {
    if (!online) {
      ToastUtils.show(R.string.pair_txt);
      return;
    }
    // Headless mode is one toggle sent through every protocol, including the older noHead_old
    // form, so the icon and the aircraft stay in step.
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

  private boolean menuShow;

  @OnClick(R.id.con_menu)
  void setMenu(View view) {
    Dbug.i("连接test", "isConnected - " + ClientManager.getClient().isConnected());
    // The menu opens only in flight mode; elsewhere it is kept marked closed.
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

  boolean canLand;

  @OnClick(R.id.con_takeoff)
  void takeoff(View view) {
    if (!online) return;
    canLand = true;
    protocol1.setOneKeyFly(true);
    protocolHuiYuan.setOneKeyFly(true);
    // The GPS protocol is unlocked first, and the takeoff command follows 500 ms later, giving the
    // unlock time to take effect.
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
    // holdRunnable is removed and posted again, so after repeated taps it runs only once, 1000 ms
    // after the last one.
    mHandler.removeCallbacks(holdRunnable);
    mHandler.postDelayed(holdRunnable, 1000);

  }

  @OnClick(R.id.con_land)
  void land(View view) {
    if (!online) return;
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
    // Everything below runs only when requestPermissions2 returns true; otherwise the tap has no
    // effect.
    if (requestPermissions2()) {
      openCVJni.initOpencvFile();
      setRectView();
      // Palm video and palm follow are shut off through their own handlers so that their flags,
      // icons and decoder stop in the usual way before the mode changes.
      if (followPalm) {
        setPalmFollow(null);
      }
      if (palmVideo) {
        openPalmVideo(null);
      }
      // Taps within 1000 ms of the last one are ignored, so a double tap cannot toggle flyMode
      // twice or open two dialogs.
      if (!AppUtils.isFastDoubleClick(1000)) {

        flyMode = !flyMode;
        colorG = "R";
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
          // Leaving flight mode is confirmed through the dialog; flyMode has already been flipped
          // to false, so the cancel branch sets it back to true.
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
                // Message 24 is queued 1200 ms later, after decoding and face detection have been
                // started; the flight-mode branch removes it, so a pending one cannot fire once
                // the user has switched back.
                mHandler.sendEmptyMessageDelayed(24, 1200);
                modeText.setText(R.string.master_mode);
                resetRS();
                // mFuncNUm records the active vision function: -1 none, 2 palm video, 4 master
                // mode, 6 palm follow, as set in this class.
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
    if (ClientManager.getClient().isConnected()) {
      if (!isRoker) {
        ToastUtils.show(R.string.cali_msg);
      }
      calibration.setImageResource(R.mipmap.calibra_nomall_pre);
      protocol1.calibration();
      protocolHuiYuan.calibration();
      protocolGPS.calibrateAccelerometer();
      // holdRunnable is posted without removing an earlier one, so quick repeated taps can run it
      // more than once.
      mHandler.postDelayed(holdRunnable, 940);
    }
  }


  private int timeR;

  @OnClick(R.id.hd_con_vga2)
  void changeFix(View view) {
    if (isFix) {
      isFrontCamera = !isFrontCamera;
      // In picture-in-picture the stream is always restarted at 1280x720; camera type 0 is
      // recorded for the front camera and 1 for the rear.
      DeviceClientCmd.getInstance().changeFixRTS(getRtsFormat(), 1280, 720, getVideoRate(0), getSampleRate(0));
      if (isFrontCamera) {
        mApplication.getDeviceSettingInfo().setCameraType(0);
      } else {
        mApplication.getDeviceSettingInfo().setCameraType(1);
      }
    }
  }

  private boolean chooseFix;

  @OnClick(R.id.con_face2)
  void openFix(View view) {
    if (isPortrait) {
      ToastUtils.show(R.string.func_msg_warn);
      return;
    }
    // Taps within 800 ms are ignored; vision modes are shut off before checking flyMode, so they
    // end even when the toggle is refused.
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
      // The stream is closed, timeR is reset, and message 26 is sent after 100 ms; any pending 26
      // is removed first, so only one reopen is ever queued.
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

    // Switching the rocker on while face detection runs outside flight mode first calls setMode,
    // which flips flyMode back to true and stops the decoder, so the rocker and master mode never
    // run together.
    if (mDetectionFace && !flyMode) {
      setMode(null);
      return_control.setVisibility(View.GONE);

      con_menu.setVisibility(View.VISIBLE);
      con_music.setVisibility(View.VISIBLE);
    }
    // Palm follow is turned off before the rocker toggles; setPalmFollow in turn calls rockercon
    // when isRoker is set, so the order of these checks keeps the two from bouncing each other.
    if (followPalm) {
      setPalmFollow(null);
      return_control.setVisibility(View.GONE);
      con_menu.setVisibility(View.VISIBLE);
      con_music.setVisibility(View.VISIBLE);
    }
    isRoker = !isRoker;
    if (isRoker) {
      // The first rocker packet is posted 200 ms later on sendHandler, after rokerOn has set up
      // the rocker view.
      sendHandler.postDelayed(rcRunnable, 200);
      rokerOn();
    } else {
      // On rocker off, the neutral packet from packageOf0 is handed to the GPS client so it does
      // not keep sending the last stick position.
      if (clientGPS != null) clientGPS.setRockerData(protocol1.packageOf0());
      rokerOff();
    }
  }

}

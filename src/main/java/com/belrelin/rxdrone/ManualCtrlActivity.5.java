package com.belrelin.rxdrone;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.daldanex.utils.VideoManager;
import com.belrelin.dialog.MasterHelpDialog;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand,
        OnRecordListener, VideoManager.Callback {

    boolean stop;
    @ViewInject(R.id.topRudder_ma)
    private LeftRockerBgView topRudder;
    private RockerBgView leftRudder_hide;
    private RockerBgView rightRudder_hide;
    private RectView mRectView;
    private boolean rightmode;
    @ViewInject(R.id.right_layout_hide)
    private View right_layout_hide;
    @ViewInject(R.id.left_layout_hide)
    private View left_layout_hide;
    private boolean Recording = false;
    private boolean mDetectionFace;
    private boolean mDetectionHand;

    private boolean arm;
    private boolean online;
    private long mExitTime;
    private Handler sendHandler;
    private Handler holdHandler;
    private Handler mHandler;
    private Handler timeHandler;
    private Bitmap bmp;
    private Bitmap mBitmap;
    private Handler workHandler;
    private boolean motionPress;
    private boolean grayFlag;
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    private DisplayMetrics dm;
    @ViewInject(R.id.con_calibration)
    private ImageView calibration;
    @ViewInject(R.id.con_music)
    private ImageView con_music;
    @ViewInject(R.id.con_takeoff)
    private ImageView con_takeoff;
    @ViewInject(R.id.con_land)
    private ImageView con_land;
    @ViewInject(R.id.con_palm)
    private ImageView open_palmVideo;
    @ViewInject(R.id.con_palm_follow)
    private ImageView palm_follow;
    @ViewInject(R.id.con_return_control)
    private ImageView return_control;

    @ViewInject(R.id.text_on)
    private TextView onText;
    @ViewInject(R.id.text_mode)
    private TextView modeText;
    @ViewInject(R.id.con_drawline)
    private ImageView con_drawline;
    @ViewInject(R.id.con_menu)
    private ImageView con_menu;
    @ViewInject(R.id.con_filter)
    private ImageView con_filter;
    @ViewInject(R.id.con_rotate)
    private ImageView con_rotate;

    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;
    @ViewInject(R.id.con_roll)
    private ImageView rollView;
    private DeviceBroadcastReceiver mReceiver;
    private HandlerThread sendThread;

    private int filterNumber;

    private boolean isFill = true;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan=new ProtocolOfQuanzhi();
    private boolean sendFlag;
    private CommandHub mCommandHub;
    private boolean isManual = true;
    private boolean noCardRecording = false;
    int mStep;
    @ViewInject(R.id.mode_layout)
    private ImageView mode_layout;
    @ViewInject(R.id.con_zhongli)
    private ImageView motionBtn;
    @ViewInject(R.id.text_fly)
    private TextView flyText;

    /**
     * manual &motion
     */

    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    private boolean sendData = true;
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            colorG = "R";
            initOpencvMode(2);
            mRectView.setVisibility(View.VISIBLE);
            con_face.setVisibility(View.VISIBLE);
        }
    };

    String colorG;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    boolean canLand;
    private boolean flyMode;
    private boolean followPalm;
    private boolean isRoker;
    private int isSpeed;
    private boolean palmVideo;
    private boolean followFaceMode;
    private boolean classicalSend;
    private boolean isRotate;
    private boolean isShowPtz;
    private boolean drawline;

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

                // A hidden stick is ignored, so stray touches on an invisible rudder do not change
                // the channels.
                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    // rightmode swaps the stick roles. Here the left stick drives channels 1/2,
                    // and in the other mode it drives channels 3/4. The right stick below takes
                    // the opposite pair.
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

                // The top rudder sets only channel 4, from its x position. Its y position is never
                // used.
                if (topRudder.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel4(actionPoint.x);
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
                // Only this message code carries channel data. All other messages are ignored.
                if (msg.what == 131077) {

                    Bundle b = msg.getData();
                    int rockerX=b.getInt("Channel1");
					int rockerY=b.getInt("Channel2");
                    int x = rockerX& 0xFF;
                    // Java's minus binds tighter than &, so this is (0xFF - rockerY) & 0xFF and it
                    // inverts the Y axis. For example, rockerY = 48 gives y = 207. The mask keeps
                    // the result in 0..255 even if rockerY falls outside that range.
                    int y = 0xFF - rockerY & 0xFF;
                    int degreeCurrent = b.getInt("degreeCurrent");
                    boolean value = b.getBoolean("step");
                    // The heading is fed to both protocol objects, so whichever one is packaged
                    // later already has the current value.
                    protocol1.setData(degreeCurrent);
                    protocolHuiYuan.setData(degreeCurrent);
                    // 128 is the centre (neutral) stick value. It is what gets logged when gravity
                    // control is not active.
                    int vx = 128;
                    int vy = 128;

                    // Sensor tilt drives the sticks only while the motion view is pressed and
                    // gravity mode is on (grayFlag is set in setZhongli).
                    if (manualView.getMotionPress() && grayFlag) {

                        // Both axes are rescaled by the current speed level before they go into
                        // channels 1 and 2.
                        vx = AppUtils.changeXonSpeed(x, isSpeed);
                        vy = AppUtils.changeXonSpeed(y, isSpeed);

                        // Either way channels 1 and 2 are written. rightmode only decides which
                        // on-screen stick mirrors the tilt.
                        if (rightmode) {
                            if (motionPress) {
                                protocol1.setChannel1(vx);
                                protocol1.setChannel2(vy);
                                // 0xFF - y undoes the inversion above, so the on-screen stick is
                                // drawn with the sensor's original Y orientation.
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
                    // Without a step, channel 1 is recentred on every callback. Channel 2 is
                    // recentred only once per 70 such callbacks, so forward motion decays slowly
                    // instead of stopping at once.
                    if (!value) {
                        if (manualView.getMotionPress()) {
                            protocol1.setChannel1(128);
                            mStep++;
                            // mStep counts these callbacks. Any step resets it to 0, which
                            // restarts the 70-callback countdown.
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
                        // The inverted y is bucketed into fixed channel 2 values: 191..255 gives
                        // 200, 171..190 gives 170, 0..50 gives 80, and anything else gives 128.
                        // For example, y = 180 sends 170 and y = 100 sends the centre value 128.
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
                            // The packet format depends on MainApplication.isQuanzhi. This choice
                            // must match the one made in calibration.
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

    /**
     * The rectangle spans the full default display, measured again on each configuration change.
     */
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


    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sDateFormat.format(new Date());
    }


    private boolean isRecording;
    private boolean isVr;
    private boolean isVga;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first Back press, or any press more than 2000 ms after the previous one,
                // only shows a toast and consumes the key. A second press within 2 s falls through
                // to the default handling.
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
        // takeVideo is used as a toggle, so calling it while recording stops the recording before
        // the activity is paused.
        if (noCardRecording||isRecording) {
            takeVideo(null);
        }
        boolean flightModeTemp = flyMode;

        // Filter and rotation are reset on every pause, so the preview always resumes unfiltered
        // and unrotated. The pending xuanRunnable is removed with them.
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

        // Message 1 is posted to workHandler on every stop. onDestroy later clears and nulls this
        // handler.
        workHandler.sendEmptyMessage(1);

        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.mipmap.bg_palm);

        onText.setText(R.string.off);
        modeText.setText(R.string.flight_mode);

        // Stop always leaves the rocker, the drawn-line mode and the palm features off, and puts
        // the labels back to flight mode / off.
        rokerOff();
        isRoker = false;
        drawline = false;
        manualView.setRightRoker(drawline);
        manualView.setDrawLineEnable(drawline);
        con_drawline.setImageResource(R.mipmap.bg_trail);
    }


    @Override
    protected void onDestroy() {
        // The sensor is running only after gravity mode has been switched on, which leaves
        // isManual false.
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
        // This unregisters through the application context, so the receiver must have been
        // registered on that same context. Otherwise Android throws IllegalArgumentException.
        getApplication().unregisterReceiver(mReceiver);
        // Each handler is cleared before the send thread's looper quits, so no queued runnable
        // runs against a destroyed activity.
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
        // Bitmaps are recycled only once and then nulled, so a second pass here does nothing.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // sendThread is not null-checked, so it must have been started before the activity is
        // destroyed.
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }


    @OnClick(R.id.con_zhongli)
    private void manualBtnClick(View v) {
        setZhongli();
    }

    /**
     * setGrayFlagr receives isManual before it is flipped. Entering gravity mode passes true, and
     * leaving it passes false.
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
            // When leaving gravity mode, the stick that mirrored the tilt is recentred to 128,128
            // before the manual view is set up again.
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
        protocol1.setLock(arm);
        // holdRunnable runs 1 s after every one-shot command (arm, stop, roll, land, calibrate).
        holdHandler.postDelayed(holdRunnable,1000);
    }

    @OnClick(2131296370)
    private void stop(View v) {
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
        protocol1.roll();
        protocolHuiYuan.roll();
        rollView.setImageResource(R.mipmap.bg_roll_press);
        holdHandler.postDelayed(holdRunnable,1000);
    }

    @OnClick(R.id.con_land)
    private void land(View v) {
        //降落
        if(!online)return;
        // After a one-key landing the take-off button is shown again, so the next tap is a
        // take-off.
        canLand=false;
        protocol1.setOneKeyDown(true);
        protocolHuiYuan.setOneKeyDown(true);
        con_takeoff.setVisibility(View.VISIBLE);
        con_land.setVisibility(View.GONE);
        flyText.setText("起飞");
        holdHandler.postDelayed(holdRunnable,1000);
    }

    private boolean menuShow;

    @OnClick(R.id.mode_layout)
    private void setMode(View v) {
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());
        // This command is sent on every tap, before the rear-camera, VR, draw-line and online
        // checks below.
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
            // XOR with true flips flyMode. rcRunnable is removed and then posted again, so only
            // one is ever pending, 1 s after the latest tap.
            flyMode^=true;
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable,1000);
            colorG = "R";
            if (flyMode) {
                mRectView.setVisibility(View.GONE);
                btn_speed.setVisibility(View.VISIBLE);
                con_music.setVisibility(View.VISIBLE);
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
                // Returning to flight mode cancels a master-mode setup that is still waiting to
                // run.
                mHandler.removeCallbacks(masterRunnable);
            } else {
                // flyMode is already false while this dialog is open. Cancelling it sets flyMode
                // back to true, but the flight-mode views are not refreshed.
                MasterHelpDialog mMasterHelpDialog = new MasterHelpDialog(ManualCtrlActivity.this, new MasterHelpDialog.DeleteDialogListener() {
                    @Override
                    public void on_delete_dialog_listener(boolean isSure) {
                        if (isSure) {
                            if (isShowPtz)
                                showPtz();
                            btn_speed.setVisibility(View.INVISIBLE);
                            initOpencvMode(2);
                            mRectView.setLines(false);
                            hideFlyMode();
                            // Rocker, palm-follow and palm-video are switched off through their
                            // own click handlers, so each one restores its button state too.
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
                            // Face-detection overlays appear 1500 ms after master mode is entered,
                            // through masterRunnable.
                            mHandler.postDelayed(masterRunnable, 1500);
                            return;
                        } else {
                            // Cancelling the dialog reverts only the flag.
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
        if (!online) return;
        //校准
        protocol1.calibration();
        protocolHuiYuan.calibration();
        calibration.setImageResource(R.mipmap.calibra_nomall_pre);
        if(MainApplication.isQuanzhi){
            // Calibration is sent straight away rather than waiting for the periodic send. The
            // protocol choice matches the motion callback.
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


}

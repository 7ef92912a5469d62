package com.belrelin.rxdrone;

import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.util.CommandManager;
import com.micro.view.annotation.ViewInject;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.RockerBgView;

/**
 * 手动控制界面
 *
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {

    //region properties

    private boolean isHold;
    public MainApplication mApplication;

    private boolean isFill = true;
    private HandlerThread sendThread;
    private Protocol1 protocol1 = new Protocol1();
    private boolean isManual = true;
    private Handler holdHandler;
    private Handler sendHandler;

    private DeviceBroadcastReceiver mReceiver;

    // 广播，指令控制类
    private CommandHub mCommandHub;

    // 录像、录屏处理类
    private AVIStreamer mAVIStreamer;
    private CommandManager mCommandManager;

    private boolean isVr;

    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;

    @ViewInject(R.id.rocker_hide)
    private RelativeLayout rocker_hide;
    private RockerBgView leftRudder_hide;
    private RockerBgView rightRudder_hide;

    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;
    private Handler hRecTime;
    private Handler hRecFlag;

    private boolean rotationSense = true;
    private double rotationSpeed;

    private Handler mHandler;

    private int degreeSelf;

    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    View.OnTouchListener viewTouch;

    @ViewInject(R.id.motionView)
    private MotionView motionView;

    private int point_num;
    private float downX;
    private float downY;
    private long mLastTime;
    private long mCurTime;
    private boolean resetRotaton;
    private double down2CenterDistance;
    private double twoPointDistance;
    private boolean isRotate;

    private boolean isRoker;
    float scaleWidth;
    private boolean flyMode;
    private boolean rightmode;
    private int operationgMode;
    private boolean isMVMode;
    private int mWheelRadius;
    private Handler workHandler;

    private float xRightEvent;
    private float yRightEvent;


    @ViewInject(R.id.scale_num)
    TextView scale_num;

    //endregion
    public boolean rudderRTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Dbug.i("PreviewActivityTAG", "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode) {
                    if (operationgMode == 3) {
                        // The wheel is only placed if the touch is at least two thirds of the
                        // wheel radius away from every screen edge. With mWheelRadius at 60, that
                        // margin is 40 px. The division is done in integers before the value
                        // becomes a float.
                        float x0ffset = mWheelRadius * 2 / 3;
                        if (event.getY() > x0ffset && event.getY() < (MainApplication.screenHeight - x0ffset)) {
                            if ((event.getX() < (MainApplication.screenWidth - x0ffset)) && event.getX() > x0ffset) {

                                // Stores the offset from the touch point to the wheel's top-left
                                // corner. Later MOVE events are reported relative to that corner.
                                xRightEvent = event.getX() - mWheelRadius;
                                yRightEvent = event.getY() - mWheelRadius;
                                // This touch view covers the right half of the screen, so half the
                                // screen width is added to turn local x into screen x.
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
                // On release, message 1 is sent first, then one pair of messages picked by hand
                // mode (22/23 for right-handed, 20/21 otherwise). The order matches how
                // workHandler handles them.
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

    public boolean viewTouch(View view, MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                // A new gesture cancels any spin that is still running from an earlier flick.
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // Two downs less than 300 ms apart count as a double tap. It resets zoom and
                // rotation, and the following ACTION_UP picks the final orientation. point_num was
                // just set to 1, so resetRotaton is always set in this branch.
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
                // A flick counts when it is shorter than 200 ms and travels more than a third of
                // the screen height vertically. The side of the screen and the direction together
                // choose the spin sense. The speed is in px per ms; for example, 500 px in 100 ms
                // gives 5.0.
                if (isRotate && (temp < 200 && tempHeight > (MainApplication.screenHeight / 3.0f))) {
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
                    rotationSpeed = tempHeight / temp;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2.0f, MainApplication.screenHeight / 2.0f);
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                } else if (resetRotaton) {
                    // Double-tap recovery: a tap on the right half restores 0 degrees, and a tap
                    // on the left half turns the image upside down (180 degrees).
                    if (downX >= MainApplication.screenWidth / 2.0f) {
                        mjpegView.setRotation(0);
                    } else {
                        mjpegView.setRotation(180);
                    }

                    mjpegView.setSize(1, 1);
                    scaleWidth = 1;
                    mHandler.removeCallbacks(xuanRunnable);
                }

                point_num = 0;
                downX = 0;
                downY = 0;
                break;
            // This case has no break, so it falls into ACTION_MOVE. The second finger therefore
            // applies the pinch branch at once, with point_num already raised to 2.
            case MotionEvent.ACTION_POINTER_DOWN:
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = oldScaleWidth;
                point_num++;

            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());

                if (point_num == 1) {
                    if (isRotate) {
                        double currentDistance = AppUtils.spacingCenter(event);
                        // The one-finger zoom is six times as sensitive as the two-finger pinch.
                        // For example, dragging 100 px farther from the centre on a 1200 px-wide
                        // screen adds 6*100/1200 = 0.5 to the scale.
                        setScaleOfIjk((float) (scaleWidth + 6 * (currentDistance - down2CenterDistance) / MainApplication.screenWidth));
                        oldAngleWidth = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2.0f, MainApplication.screenHeight / 2.0f);
                        mjpegView.setRotation(oldAngleWidth);
                    }
                } else if (point_num == 2) {
                    if (isVr) {
                        return false;
                    }
                    if (!isRotate && !isRoker) {
                        scale_num.setVisibility(View.VISIBLE);
                        double temp_tp = AppUtils.spacing(event);
                        // The pinch adds 3 * (change in finger spacing) / screen width to the
                        // scale at pointer-down. For example, spreading 400 px on a 1200 px screen
                        // adds 1.0. Scales below 1 are ignored here.
                        float tempScale = (float) (scaleWidth + 3 * (temp_tp - twoPointDistance) / MainApplication.screenWidth);
                        if (tempScale >= 1) {
                            // The label is rounded down to one decimal and capped at 4.0x,
                            // matching the upper clamp in setScaleOfIjk. For example, 2.37 is
                            // shown as "2.3x".
                            int i = (int) (tempScale * 10);
                            if (i >= 40) {
                                i = 40;
                            }
                            float tempSc = i / 10.0f;
                            scale_num.setText(tempSc + "x");
                            setScaleOfIjk(tempScale);
                            mjpegView.setTranslate(0, 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    float oldScaleWidth, oldAngleWidth;

    private double distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void setScaleOfIjk(float scaledFactor) {
        float scale_cur;
        // Clamps the scale to the range 0.2..4. The last else branch is only reached for NaN,
        // which shows at size 1 but stores NaN as the remembered scale.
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
        // The clamped value is remembered so the next gesture starts from it, because scaleWidth
        // is reloaded from oldScaleWidth.
        oldScaleWidth = scale_cur;
    }


    public void setLeftWheelPosition(float x, float y) {
        // Centres a square of side 2*mWheelRadius on (x, y). layout() puts it there directly,
        // without layout params, so the next layout pass of the parent may move it again.
        int left = (int) x - mWheelRadius;
        int top = (int) y - mWheelRadius;
        int right = (int) x + mWheelRadius;
        int bottom = (int) y + mWheelRadius;

        leftRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + leftRudder_hide.isShown());

        leftRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();

    }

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
            // sendThread must already be started before onResume runs, because getLooper() is
            // called on it. The handler is only created once, so a restarted thread would not be
            // picked up.
            sendHandler = new Handler(sendThread.getLooper(), null);
        }
        syncDeviceStatus();


        if (!isMVMode) showMode();
        else {
            showMode();
            visibleMusic(true);
        }
        manualView.setHold(isHold);
        // Channel 3 carries the hold state: 0 while holding and 128 (the midpoint of 0..255)
        // otherwise. A later callback from the manual view overwrites it with the view's
        // "Channel4" value.
        if (isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        // Both rudders share one radius; the left rudder's width is read last, so it is the one
        // kept. The value is 0 until the views are laid out, and the touch and wheel-placement
        // math depends on it.
        mWheelRadius = leftRudder_hide.getWidth() / 2;

        Dbug.i("PreviewActivityTAG", "showFlyMode: "+rightRudder_hide.getWidth()+ " "+leftRudder_hide.getWidth());
    }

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
        Dbug.i("PreviewActivityTAG", "syncDeviceStatus is start!");
        String deviceStatus = mCommandManager.getDeviceStatus("0001");
        // An empty or missing status is mapped to "-403" so the string switch works the same way
        // as for the unknown state, and it is requested again.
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

        boolean isFront = mApplication.getFrontLastState();
        boolean isRear = mApplication.getRearLastState();
        Dbug.w("PreviewActivityTAG", "-syncDeviceStatus- isFront : " + isFront + " , isRear : " + isRear);
        // If neither camera's last state is recorded, both statuses are requested.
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
        // The receiver is registered on the application context, so it outlives this activity
        // unless it is unregistered from the same context.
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

    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);

        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131078) {
                    Bundle b = msg.getData();
                    protocol1.setChannel1(b.getInt("Channel1"));
                    protocol1.setChannel2(b.getInt("Channel2"));
                    // Channel3 and Channel4 are crossed on purpose: the view's "Channel4" value
                    // goes to protocol channel 3 and its "Channel3" value to channel 4. Keep this
                    // swap in step with onResume, which writes the hold state to channel 3.
                    protocol1.setChannel3(b.getInt("Channel4"));
                    protocol1.setChannel4(b.getInt("Channel3"));
                }
            }

            @Override
            public void onReset(Message msg) {

            }
        });
    }

}

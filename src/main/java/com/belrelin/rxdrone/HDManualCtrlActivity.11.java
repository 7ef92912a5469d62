package com.belrelin.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.task.UDPClientGPS;
import com.daldanex.utils.VideoManager;
import com.belrelin.service.hdservice.CommunicationService;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MicroTrimView;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions,
        VideoManager.Callback, OnWifiCallBack {

    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;
    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;
    /*
     * 起飞和返航
     */
    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;
    @Bind(R.id.con_land)
    ImageView con_land;
    @Bind(R.id.text_fly)
    TextView flyText;
    @Bind(R.id.text_on)
    TextView onText;

    @Bind(R.id.hd_ac)
    ImageView hd_ac;

    private boolean isFilter;

    /**
     * 航拍模块
     */
    @Bind(R.id.con_video)
    ImageView takevideo;
    @Bind(R.id.con_speed)
    ImageView btn_speed;

    @Bind(R.id.waitting)
    TextView waitting;

    /**
     * 是否已连接设备
     */
    private boolean online;

    /**
     * The udp gps
     */
    private UDPClientGPS clientGPS;
    private ProtocolOfGPS protocolGPS;
    private ProtocolOfQuanzhi protocolHuiYuan;


    private boolean isHold;
    private boolean isPortrait = false;// 是否为竖屏
    private boolean isTakeOnMediaPhoto;


    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };

    /* 添加控制组件 */
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;
    // motion和classical
    private boolean isMotion;
    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;

    @Bind(R.id.con_roll_center)
    ImageView con_roll_center;

    /**
     * The param of send task
     */
    private Protocol1 protocol1;
    /**
     * 启动录屏线程标志位
     */
    private boolean isRecordPrepared;
    private boolean rightmode;
    private boolean isRokerSend;
    private int operationgMode;
    private Runnable rcRunnable;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private final Handler mHandler;
    private boolean flyMode;
    // 设置速度
    private int speed = 0;
    private int isSpeed;

    private boolean longPress;
    private int channel;
    private int channel1;
    private int channel2;
    private boolean classicalSend;

    public void rokerOn() {
        // In portrait, the sticks are never enabled and no state changes.
        if (isPortrait)
            return;
        onText.setText(R.string.off);
        isRokerSend = true;
        con_stop.setVisibility(View.VISIBLE);
        // The trim bar is only shown when the device reports no rear view.
        if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
            boolean online = this.online;
            ll_trim.setVisibility(View.VISIBLE);
            trim1.setVisibility(View.VISIBLE);
            trim2.setVisibility(View.VISIBLE);
            trim3.setVisibility(View.VISIBLE);
        }
        // Motion mode shows the on-screen sticks directly. Classical mode shows the fly-mode
        // buttons instead.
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
        // Hold mode is passed to the view inverted. When hold is off, channel3 starts at 0; when
        // hold is on, it starts at the 128 centre.
        manualView.setHold(!isHold);
        if (!isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    public void rokerOff() {
        onText.setText(R.string.on);
        isRokerSend = false;
        con_stop.setVisibility(View.INVISIBLE);
        con_roll_center.setVisibility(View.INVISIBLE);
        trim3.setVisibility(View.INVISIBLE);
        trim4.setVisibility(View.INVISIBLE);
        ll_trim.setVisibility(View.INVISIBLE);
        hideFlyMode();
        con_rockercon.setImageResource(R.mipmap.on);
    }

    /**
     * 绘制轨迹
     */
    private boolean drawline;
    @Bind(R.id.con_drawline)
    ImageView con_drawline;

    private boolean isRoker;
    /**
     * The Handler of fly
     */
    private Handler workHandler;
    private Handler sendHandler;
    private int i;
    private int mFuncNUm;

    @OnClick(R.id.con_drawline)
    void drawline(View v) {
        if (isPortrait) {
            ToastUtils.show(R.string.func_msg_warn);
            return;
        }
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        drawline = !drawline;
        // Turning trajectory drawing on forces stick sending and starts the control runnable after
        // 50 ms. Drawing and hand or face detection exclude each other, so the method returns
        // above when either detection is active.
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
        // While recording, leaving first stops the recording and closes the stream, then posts
        // message 11 after 1 s so the stop can finish before the next step.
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
            // A visible waiting label means an operation is still running, so leaving is refused.
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
                return;
            }
            finish();
        }
    }

    Runnable holdRunnable;

    /**
     * This acts as an emergency stop. It stops both protocol builders and GPS, resets the takeoff
     * and land buttons, and runs holdRunnable after 1 s.
     */
    @OnClick(R.id.con_rl_stop)
    void stop(View v) {
        // Without a connection, stop does nothing.
        if (!online)
            return;
        protocol1.stop();
        protocolHuiYuan.stop();
        protocolGPS.setGpsStop();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    /**
     * The packet comes from protocolHuiYuan when MainApplication.isQuanzhi is set, and from
     * protocol1 otherwise. It is hex-encoded into the DRONE_DATA parameter, and the response is
     * ignored.
     */
    private void sendControlCmd() {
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

        // Taps within 800 ms of the last one are ignored. The record toggle is handed to mHandler
        // as message 2560, and any queued one is removed first so only one toggle is pending.
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(2560);
            mHandler.sendEmptyMessage(2560);
        }
    }

    private void palm_takePhoto() {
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
        // The photo is taken from the local video view only when pixel reading is available and
        // either the filter is on or a rotated rear camera of type 1 is in use. Otherwise the
        // device is asked to take it, and message 2561 follows 600 ms later.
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
            ToastUtils.show("Taking...");
            initVideoViewRecord();
            isTakeOnMediaPhoto = true;
            mStreamView1.take();
        }
    }


    @OnClick(R.id.con_speed)
    void speed(View v) {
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

    /**
     * The same speed level is pushed to the view and to all three protocol objects, so the two
     * packet builders and GPS stay in step with the button image.
     */
    private void setSpeed(int value) {
        manualView.setSpeed(value);
        protocol1.setLocalSpeed(value);
        protocolHuiYuan.setLocalSpeed(value);
        protocolGPS.setSpeed(value);
        isSpeed = value;
    }

    /**
     * On connection loss, the stick runnable and holdRunnable are cancelled so no more control
     * packets or hold actions go out, and the GPS UDP link is dropped.
     */
    public void net_lost() {
        // 取消遥控操作
        online = false;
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
        // Only an exact match on this address returns true. The name checks below compare that
        // same string, so they can never match and WIFI_Name is always set to 0. The "M8_" branch
        // leaves it unchanged, and a null argument throws.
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

    String KEY_SERVICE_CMD;


    /**
     * This overload uses KEY_SERVICE_CMD as the extra key, while the two-argument overload below
     * uses the literal "service_command".
     */
    public void sendCommandToService(int type) {
        Intent startServiceIntent = new Intent(this, CommunicationService.class);
        startServiceIntent.putExtra(KEY_SERVICE_CMD, type);
        mApplication.sendToService(this, startServiceIntent);
    }

    public void sendCommandToService(int type, String value) {
        Intent startServiceIntent = new Intent(this, CommunicationService.class);
        startServiceIntent.putExtra("service_command", type);
        // The IP extra is left out when the value is null or empty.
        if (!TextUtils.isEmpty(value))
            startServiceIntent.putExtra("connect_ip", value);
        mApplication.sendToService(this, startServiceIntent);
    }

    @Bind(R.id.left_up_img)
    ImageView leftUp;
    @Bind(R.id.left_down_img)
    ImageView leftDown;
    @Bind(R.id.roll_left_img)
    ImageView leftRLeft;
    @Bind(R.id.roll_right_img)
    ImageView leftRRight;
    @Bind(R.id.pitch_up_img)
    ImageView leftRUp;
    @Bind(R.id.pitch_down_img)
    ImageView leftRDown;

    @Bind(R.id.left_up_imgr)
    ImageView rightUp;
    @Bind(R.id.left_down_imgr)
    ImageView rightDown;
    @Bind(R.id.roll_left_imgr)
    ImageView rightLLeft;
    @Bind(R.id.roll_right_imgr)
    ImageView rightLRight;
    @Bind(R.id.pitch_up_imgr)
    ImageView rightLUp;
    @Bind(R.id.pitch_down_imgr)
    ImageView rightLDown;

    /**
     * Left and right button sets send the same key codes 0 to 5, so either layout drives the same
     * channels.
     */
    private void initClassicalBtn() {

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
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                longPress = true;
                classicalSend = true;
                // 按住期间每100ms重复写入对应通道，松开后摇杆回中
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // classicalSend is never cleared in this method. The loop exits only
                        // through the break in the else branch, after longPress turns false.
                        while(classicalSend) {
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
                                // When the thread sees the release, it recentres the rudder on the
                                // side opposite rightmode to 128,128, the same point ACTION_UP
                                // sets.
                                if (rightmode)
                                    manualView.setLeftRudderPoint(new Point(128,128));
                                else
                                    manualView.setRightRudderPoint(new Point(128,128));
                                break;
                            }
                            SystemClock.sleep(100);
                        }
                    }
                }.start();
                break;
            // On release, only the axes the key moved go back to 128. Throttle keys reset
            // channel3, and direction keys reset both channel1 and channel2.
            case MotionEvent.ACTION_UP:
                longPress = false;
                if (what == 0 || what == 1)
                    protocol1.setChannel3(128);
                else {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                }
                if (rightmode)
                    manualView.setLeftRudderPoint(new Point(128,128));
                else
                    manualView.setRightRudderPoint(new Point(128,128));
                // Every button's pressed background is reset, not just the touched one, because
                // one release ends whichever key was held.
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



    public IjkVideoView mStreamView1;
}

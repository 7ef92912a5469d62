package com.belrelin.rxdrone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.PathUtil;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon,
        FlyCommand, OnRecordListener, VideoManager.Callback {
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    // 左摇杆背图
    @ViewInject(R.id.classic_left_layout_ma)
    private RelativeLayout classicLeft;
    // 右摇杆背图
    @ViewInject(R.id.classic_right_layout_ma)
    private RelativeLayout classicRight;

    @ViewInject(R.id.righthand_classic_left_layout_ma)
    private RelativeLayout rightClassicLeft;
    // 右手摇杆背图
    @ViewInject(R.id.righthand_classic_right_layout_ma)
    private RelativeLayout rightClassicRight;
    // 仿真摇杆
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    // 显示模式
    @ViewInject(R.id.text_mode)
    private TextView modeText;
    // 无人机云台
    @ViewInject(R.id.ptz_layout)
    private RelativeLayout ptz_layout;
    // 无头模式
    @ViewInject(R.id.con_nohead)
    private ImageView onhead;
    // 掌上视频
    @ViewInject(R.id.con_palm)
    private ImageView open_palmVideo;
    // 掌上跟随
    @ViewInject(R.id.con_palm_follow)
    private ImageView palm_follow;

    @ViewInject(R.id.con_vr)
    private ImageView vr;

    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;
    // 身体跟随
    @ViewInject(R.id.con_body)
    private ImageView con_body;
    // 第一视角
    @ViewInject(R.id.con_face)
    private ImageView con_face;
    // 切换摄像头
    @ViewInject(R.id.con_vga)
    private ImageView switchCamera;
    @ViewInject(R.id.current_time)
    TextView current_time;
    @ViewInject(R.id.con_fix)
    private Button con_fix;
    //是否有校准
    private boolean hasFix = false;
    // 点亮
    @ViewInject(R.id.text_on)
    private TextView onText;
    @ViewInject(R.id.con_return)
    private ImageView con_return;
    @ViewInject(R.id.con_tips)
    RelativeLayout con_tips;
    @ViewInject(R.id.mode_layout)
    private ImageView mode_layout;
    @ViewInject(R.id.con_rev)
    private ImageView con_rev;
    @ViewInject(R.id.con_drawline)
    private ImageView con_drawline;
    // 摇杆模式显示界面
    @ViewInject(R.id.rocker_hide)
    private RelativeLayout rocker_hide;
    // 左摇杆
    private RockerBgView leftRudder_hide;
    // 右摇杆
    private RockerBgView rightRudder_hide;
    private LinearLayout hide_layout;
    // 顶部摇杆
    @ViewInject(R.id.topRudder_ma)
    private LeftRockerBgView topRudder;
    @ViewInject(R.id.con_roll)
    private ImageView rollView;
    // 点亮视图
    @ViewInject(R.id.rl_manualview_ma)
    private RelativeLayout rl_manual;
    // 微调
    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.trim_4)
    private MicroTrimView trim4;
    // 手指画
    private RectView mRectView;
    @ViewInject(R.id.motion_left_ma)
    private Button leftmotion;
    @ViewInject(R.id.motion_right_ma)
    private Button rightmotion;
    @ViewInject(R.id.tip_image1)
    ImageView tip_image1;
    @ViewInject(R.id.tip_text1)
    TextView tip_text1;
    @ViewInject(R.id.tip_text3)
    TextView tip_text3;
    private MyProgressBar download_progress;
    private SharedPreferences.Editor editor;
    private Handler mHandler;
    private boolean mDetectionFace;
    private boolean mDetectionHand;
    private Protocol1 protocol1 = new Protocol1();
    Runnable recTimeThread;
    ////////////////////////////////////////////////////////////////
    private HandlerThread sendThread;
    private Handler workHandler;
    private CommandHub mCommandHub;
    private long aa;
    private float cBodyWidth;
    private float cPalmWidth;
    private float initHeight;
    private float pScreenWidth;
    public MainApplication mApplication;
    private boolean isManual = true;
    private boolean flightMode = true;
    private boolean flyMode;
    private boolean followPalm;
    private boolean isRoker;
    private boolean palmVideo;
    private boolean followFaceMode;
    private int operationgMode;
    private boolean classicalSend;
    private Handler hRecFlag;
    private Handler hRecTime;
    ////////////////////////////////////////////////////////////////
    private boolean menuShow;
    /**
     * Posted 1.5 s after showMode enters master mode. It switches to OpenCV mode 2 and shows the
     * rectangle overlay and the first-person button.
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
    private boolean rightmode;
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;
    private boolean issave;
    @ViewInject(R.id.con_music)
    private ImageView con_music;
    Song song;
    boolean selectedMusic;
    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;
    private SeekBar musicProgress;
    String recordDir;
    private int languageMode;

    /**
     * commit writes synchronously on the calling thread and only stores the "flight" flag.
     */
    private void setEditor(boolean isflight) {
        editor.putBoolean("flight", isflight);
        editor.commit();
    }

    private void getEditor() {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sp.edit();
        rightmode = sp.getBoolean("right", false);
        operationgMode = sp.getInt("operateMode", 4);
        languageMode = sp.getInt("languageMode", AppUtils.getAppLanguage());
        issave = sp.getBoolean("saveparam", false);
        flightMode = sp.getBoolean("flight", true);
        // flyMode starts equal to the stored flightMode. sendFollowData branches on flyMode, while
        // showMode branches on flightMode.
        flyMode = flightMode;
    }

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
        // Message 29 is sent to mHandler after 4 s, whatever operationgMode is.
        mHandler.sendEmptyMessageDelayed(29, 4000);
    }

    private void setTrim() {
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);

        // 读取缓存值
        if (issave) {
            // Only trim1 is null-checked, yet all four trims are set inside this block.
            if (trim1 != null) {
                // Saved trims default to 128, the same neutral middle used for the follow
                // channels.
                int trimvalue1 = sp.getInt("trim1", 128);
                trim1.setPosition(trimvalue1);
                int trimvalue2 = sp.getInt("trim2", 128);
                trim2.setPosition(trimvalue2);
                // Both trim3 and trim4 read the "trim4" key.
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
        if (MainApplication.WIFI_Name != 3) {
            palm_follow.setVisibility(View.VISIBLE);//掌上跟随
            mode_layout.setVisibility(View.GONE);
            con_body.setVisibility(View.VISIBLE);// 身体跟随
            switchCamera.setVisibility(View.VISIBLE);// 切换摄像头
            // The calibration button appears only when the WIFI_Name value is neither 1 nor 3 and
            // hasFix is true.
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

    public void showMode() {
        // These two commands are sent on every mode change, before either branch runs.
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
            // startDetectionFace runs right away, while the mode-2 switch and overlay come later
            // through masterRunnable.
            mHandler.postDelayed(masterRunnable, 1500);
            startDetectionFace();
        }
    }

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
            // Mode 2 calls manualViewInit again here, on top of the call in initFlyMode.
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
        // Returns early only when workHandler is null and the send thread's looper exists; if
        // workHandler is null and the looper is null too, execution goes on to
        // workHandler.removeMessages and throws.
        if (workHandler == null && sendThread.getLooper() != null) return;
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
        // Boxes under 20 pixels on both sides are skipped, so a tiny detection sends no command
        // and the previous channel values and queued messages stay as they are.
        if (faceWidth < 20 && faceHeight < 20) {
            return;
        }
        // A box wider than three quarters of the screen and taller than three quarters of it is
        // also skipped. A box that is large on only one axis still gets through.
        if (faceWidth > 3 * MainApplication.screenWidth / 4.0f && faceHeight > 3 * MainApplication.screenHeight / 4.0f) {
            return;
        }
        // Queued sends from the previous frame are dropped first, so each detected frame leaves at
        // most one pending message of each what-code.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        faceMid_x = rect.left+faceWidth/2;//得到位置正中间
        Dbug.i("dgpdgp", "sendFollowData: " + rect.toString() + " " + faceWidth);
        if (!flyMode && !followFaceMode) {  //主控模式 控制量针对视频画面
            // In master mode the target point is raised 80 pixels above the box centre. If that
            // would put it above y = 50, the plain centre is used so the point stays on screen.
            faceMid_y = rect.top + faceHeight/2 - 80;//偏上 80
            if (faceMid_y < 50) {
                faceMid_y = rect.top + faceHeight / 2;
            }
            speed = cBodyWidth;
        } else {//手掌 飞行模式 控制量应该是中心位置
            faceMid_y = rect.top + faceHeight/2;
            speed = cPalmWidth;
        }
        // In flight mode only the yaw channel is driven. Distance is adjusted only in the else
        // branch below.
        if (flyMode) {
            // Within 80 pixels either side of pScreenWidth the x value is held at 128, the neutral
            // middle of the 0 to 256 range. Outside that band x maps linearly onto the screen, so
            // x = 960 on a 1920-wide screen gives 128. A centre at 0 or at the full screen width
            // also falls back to 128.
            if (faceMid_x < pScreenWidth - 80 && faceMid_x > 0) {
                faceMid_x = (int) (faceMid_x * 256 / MainApplication.screenWidth);
            } else if (faceMid_x > pScreenWidth + 80 && faceMid_x < MainApplication.screenWidth) {
                faceMid_x = (int) (faceMid_x *256/ MainApplication.screenWidth);
            } else {
                faceMid_x = 128;// Reset
            }
            x = faceMid_x;
            protocol1.setChannel4(x, 7);
            workHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            // Master and face modes use a narrower dead band of 70 pixels around pScreenWidth.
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
            // Messages 20, 21 and 23 are posted at 90, 180 and 120 ms. The what-codes are not in
            // delay order, so the workHandler decides what each one does.
            workHandler.sendEmptyMessageDelayed(20, 90);
            workHandler.sendEmptyMessageDelayed(21, 180);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }//if end


        // Vertical mapping around initHeight uses a 30-pixel dead band. A point below the band
        // maps from 128 at the band edge down toward 0 at the screen bottom. A point above it maps
        // from 256 at the top down toward 128.
        if (faceMid_y > initHeight + 30 && faceMid_y < MainApplication.screenHeight) {
            faceMid_y = (int) ((MainApplication.screenHeight - faceMid_y) * 128
                    / (MainApplication.screenHeight - initHeight - 30));
        } else if (faceMid_y < initHeight - 30 && faceMid_y > 0) {
            // faceMid_y is an int but initHeight is a float, so the division is done in floating
            // point and the value is not truncated before scaling. With initHeight 330 and
            // faceMid_y 150, the result is 256 - 0.5 * 128 = 192.
            faceMid_y = (int) (256 - faceMid_y / (initHeight - 30) * 128);
        } else {
            Dbug.i("gestureData上下Reset", faceMid_y + " " + (initHeight) + "= Reset");
            faceMid_y = 128;// Reset
        }
        protocol1.setChannel3(faceMid_y, 5);
        workHandler.sendEmptyMessageDelayed(22, 100);
    }

    private void initView() {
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
        // The switch value is the constant 8, so only the default branch can ever run.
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
        // The path is joined with no separator after the storage root.
        recordDir = Environment.getExternalStorageDirectory().getPath() + "Camera";
        file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void showVideoUI() {
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            // Song duration is divided by 1000 for the seek bar and the label, so both work in
            // whole seconds.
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
        // The countdown is created once and reused on every later start.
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
        // The elapsed-second counter is reset whenever the recording UI is hidden.
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(ManualCtrlActivity.this);
        }
    }

    private void mergeLocationVideo(Song song) {
        // 新视频地址
        String newUrl = PathUtil.DCIM_PATH + "/" + "REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        // canRecord is cleared before the merge starts. It is not set back here.
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, newUrl, false);
    }

    private void videoChangeResolutionRatio(String inputPath) {
        // 新视频地址
        String newUrl = PathUtil.DCIM_PATH + "/" + "REC_" + System.currentTimeMillis() + "1080P" + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(inputPath, newUrl);
    }


    private void saveVideoToMP4(String mjpegUrl) {
        // A null or empty URL is ignored, so no file is written.
        if (!TextUtils.isEmpty(mjpegUrl)) {
            Uri uri = Uri.parse(mjpegUrl);
            Dbug.i("uri", "saveVideoToMP4: " + uri);
            // 新视频地址
            String newUrl = PathUtil.DCIM_PATH + "/" + "REC_" + System.currentTimeMillis() + "dp" + ".mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(uri, newUrl);
        }
    }
}

package com.belrelin.rxdrone;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.opencvstitcher.OpencvStitcher;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.dialog.EditDialog;
import com.belrelin.service.CommunicationService;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.RectView;
import org.opencv.core.Mat;

/*
 * Click handlers and helpers for the manual flight screen: palm and face
 * following, headless and return-home commands, speed selection, recording,
 * video and panorama capture.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    public MainApplication mApplication;

    @ViewInject(R.id.topRudder_ma)
    private LeftRockerBgView topRudder;
    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    @ViewInject(R.id.rl_manualview_ma)
    private RelativeLayout rl_manual;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    @ViewInject(R.id.text_mode)
    private TextView modeText;
    @ViewInject(R.id.con_palm)
    private ImageView open_palmVideo;
    @ViewInject(R.id.con_palm_follow)
    private ImageView palm_follow;

    @ViewInject(R.id.con_drawline)
    private ImageView con_drawline;
    @ViewInject(R.id.text_on)
    private TextView onText;
    @ViewInject(R.id.con_face)
    private ImageView con_face;

    @ViewInject(R.id.con_hide)
    private ImageView con_hide;

    @ViewInject(R.id.rocker_hide)
    private RelativeLayout rocker_hide;

    @ViewInject(R.id.con_rl_stop)
    private RelativeLayout con_stop;

    @ViewInject(R.id.con_land)
    private ImageView con_land;

    @ViewInject(R.id.h_ac)
    RelativeLayout h_ac;

    @ViewInject(R.id.con_return)
    private ImageView con_return;

    private RectView mRectView;
    @ViewInject(R.id.con_vr)
    private ImageView vr;
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();

    @ViewInject(R.id.con_rockercon)
    private ImageView con_rockercon;
    @ViewInject(R.id.con_nohead)
    private ImageView onhead;

    private Protocol1 protocol1 = new Protocol1();

    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;

    private int videoWidth = 1280, videoHeight = 720;

    private int frameRate = 15, currentSizePosition = 1;
    private int mState;
    @ViewInject(R.id.con_ll_trim)
    private LinearLayout ll_trim;

    private AVPlayer mAVPlayer;
    private int panoN;
    private int panoSpeed;
    private OpencvStitcher opencvStitcher;
    private CommandHub mCommandHub;
    private AvcEncoder avcCodec;
    String oldVideoUrl;
    @ViewInject(R.id.text_fly)
    private TextView flyText;

    private boolean mFirst;

    private boolean mDetectionHand;
    private boolean isSelectRTSLevel;
    @ViewInject(R.id.con_takeoff)
    private ImageView con_takeoff;
    private boolean flyMode;
    private boolean nohead;
    private boolean isHold;
    private boolean drawline;
    private boolean isVga;
    private boolean isPanorama;
    private boolean isVr;
    private boolean rightmode;
    private int isSpeed;
    private int speed;
    private int operationgMode;
    /**
     * 手掌识别的方式
     */
    private boolean palmVideo;
    /**
     * 手掌跟踪模式
     */
    private boolean followPalm;
    private int isTracker;
    String colorG;

    private boolean online;
    private boolean followFaceMode;
    private boolean mDetectionFace;

    private Handler mHandler;
    private boolean isRecording;
    private boolean canRecord;
    boolean selectedMusic;
    Song song;
    private boolean isShowPtz;
    private boolean isRoker;//遥控是否打开
    private Handler sendHandler;
    private Handler holdHandler;
    private Handler workHandler;
    private boolean sendData = true;

    @OnClick(2131296363)
    private void rev(View btn) {
        // Camera reversal is refused in VGA mode. The current state is requested first, and the
        // command then sends 1 when mState is 0 and 0 otherwise.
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
        if (drawline) {
            return;
        }
        // The remote-control toggle is ignored while line-drawing mode is active.
        isRoker = !isRoker;
        if (isRoker) {
            mCommandHub.sendCommand("3", "068", "1");
            mCommandHub.sendCommand("3", "0129", "1");
            sendData = true;
            // Any pending rcRunnable is removed before posting, so repeated toggles keep a single
            // scheduled run 1000 ms later.
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 1000);
            rokerOn();
        } else {
            sendData = false;
            rokerOff();
        }
        if (mDetectionFace) {
            // Turning the remote on or off while face detection runs passes control back through
            // returnControl.
            returnControl(null);
        }
    }

    public void rokerOn() {
        onText.setText(R.string.on);
        con_stop.setVisibility(View.VISIBLE);
        // The trim controls are shown only when WIFI_Name equals 3.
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
        // When hold is enabled, channel 3 is set to 0; otherwise it is set to the midpoint value
        // 128.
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
        // Both protocol objects, including the older noHead variant, get the same flag so they
        // stay consistent; only the icon differs between branches.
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
        protocol1.rth();
        con_return.setImageResource(R.mipmap.btn_return_home);
        // Removing the callback first keeps one pending holdRunnable, so repeated return presses
        // do not stack runs.
        holdHandler.removeCallbacks(holdRunnable);
        holdHandler.postDelayed(holdRunnable, 1000);
    }
    @OnClick(R.id.con_drawline)
    private void drawline(View btn) {//自动模式 设置 按钮
        drawline = !drawline;
        if (drawline) {
            hideFlyMode();
            manualView.setRight(rightmode);
            rocker_hide.setVisibility(View.GONE);

            manualViewInit();

            // The top rudder is shown only when operationgMode is 1.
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
            // Leaving line-drawing mode hands the remaining cleanup to workHandler message 1.
            workHandler.sendEmptyMessage(1);
        }
    }


    @OnClick(R.id.con_speed)
    private void speed(View btn) {
        // Cycles 0, 1, 2 and back: after the speed == 2 branch, speed is reset to -1, so the next
        // click increments it to 0. Starting from the default speed of 0, the first click selects
        // level 1. Any value outside -1..1 before the increment matches no branch, and the click
        // does nothing.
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
        // Palm recognition and palm follow exclude each other: turning either on resets the
        // other's flag and icon. Detection starts only if it is not already running.
        palmVideo = !palmVideo;
        palm_follow.setImageResource(R.mipmap.bg_palm);
        followPalm = false;
        modeText.setText(R.string.flight_mode);
        if (palmVideo) {//进入手掌识别模式
            mRectView.setLines(true);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
            mRectView.setVisibility(View.VISIBLE);
            // mDetectionHand is cleared when the mode is switched off, so the next activation
            // starts detection again.
            if (!mDetectionHand) {
                startDetection();
            }
        } else {// 点击了关闭手掌识别模式
            mRectView.setVisibility(View.GONE);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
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
            // In follow mode, the PTZ panel is refreshed if it is showing.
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
        // Each toggle switches between face tracking (mode 1) and body tracking (mode 2); tracker
        // state and hand detection are reset in both cases.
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
        // colorG is set to "R" now and set again after 500 ms.
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                colorG = "R";
            }
        }, 500);


    }

    @OnClick(R.id.con_album)
    private void openAlbum(View btn) {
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
        // The stream size can only be changed in master mode; otherwise a toast is shown.
        if (!flyMode){
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        // Switching stream size stops any playing front or rear stream. mFirst marks that the next
        // stream start is the first one after the change. The global CommunicationService flag is
        // updated before stopping so it matches isVga.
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
        if (mAVPlayer.isFrontStreamPlaying()) {//检测到有信号
            System.out.println("关闭流");
            // Each playing stream gets a stop command followed by a status request; the front and
            // rear streams use separate command codes.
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
        isVr = !isVr;
        // VR shows both views side by side with zero translation and unit scale; the canvases and
        // backgrounds are cleared so no earlier frame remains.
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

    public static String toHex(byte[] bytes) {
        // A null array yields an empty string instead of throwing; each byte adds exactly two
        // uppercase characters.
        if (bytes == null) return "";
        StringBuffer ret = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHex(ret, bytes[i]);
        }
        return ret.toString();
    }
    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // Upper nibble first, then lower; masking with 0x0f after the shift removes sign
        // extension, so the byte -1 gives "FF", not a negative index.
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
        // Clicks within 1500 ms of the previous one are ignored, so start and stop cannot toggle
        // twice from one double tap.
        if (!AppUtils.isFastDoubleClick(1500)) {
            if (isRecording) {//停止录像
                isRecording = false;
                // Recording is stopped encoder first, then the view; canRecord stays false until
                // the save callback sets it again, which blocks album access and a new recording
                // meanwhile.
                avcCodec.StopThread();
                mjpegView.stopRecord();
                hideVideoUI();
                canRecord = false;
            } else {//准备录像
                isRecording = true;
                Dbug.i("PreviewActivityTAG", "mjpegView-startRecord frameRate: " + frameRate);
                // Outside VGA the encoder uses videoWidth by videoHeight at 15 fps; in VGA the
                // size is fixed to 1280x720 at 25 fps. Both use the same bitrate of 9000000.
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
                        // Each frame from the view is queued for the encoder, so avcCodec must be
                        // assigned before startRecord is called.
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
                        if (!selectedMusic) {
                            ToastUtils.show(R.string.savesuccess);
                        }
                        mHandler.sendEmptyMessage(17);
                        // When music is selected and the song has a path, canRecord stays false
                        // and message 28 runs after 100 ms. Otherwise the file is pushed and
                        // recording is allowed again at once.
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
                // The view starts producing frames before the encoder thread starts; the frame
                // queue holds them until the thread consumes them.
                mjpegView.startRecord();
                avcCodec.StartThread();
                showVideoUI();
            }
            mApplication.playSound();
        }

    }

    @OnClick(R.id.con_know1)
    private void knowIt1(View btn) {
        // The pending message 29 is removed before sending it again, so it runs only once per tap.
        mHandler.removeMessages(29);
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
        // Panorama capture is refused in VR view and in VGA mode; both checks return silently
        // without a toast.
        if (isVga) {
            return;
        }
        // A positive panoN blocks starting a second panorama while one is running.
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
                // isPanorama was set to true on the line above, so the else branch with
                // stitchImageRelease is never reached from this callback.
                if (isPanorama) {
                    if (s.isEmpty()) {//没有更改默认
                        s = "30";
                    }
                    // The entered 0-100 value is offset by 150 before use; for example, the
                    // default "30" gives panoSpeed 180. A non-numeric entry would make parseInt
                    // throw, so the dialog's range check is the only guard on s.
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

    boolean canLand;
    @OnClick(R.id.con_takeoff)//start Fly 起飞
    private void takeoff(View btn) {
        if(!online){
            return;
        }
        canLand = true;
        protocol1.setOneKeyFly(true);
        protocolHuiYuan.setOneKeyFly(true);
        con_takeoff.setVisibility(View.GONE);
        con_land.setVisibility(View.VISIBLE);
        flyText.setText(R.string.con_land);
        // Unlike the return handler, this posts without removing earlier callbacks, so repeated
        // takeoff taps can queue more than one holdRunnable.
        holdHandler.postDelayed(holdRunnable, 1000);
    }
}

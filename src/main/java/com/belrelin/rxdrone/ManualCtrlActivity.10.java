package com.belrelin.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.hdutil.IActions;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.util.PreferencesHelper;
import com.micro.view.annotation.ViewInject;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.MyCountTimer;

/**
 * 套件透传操作界面
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;   //视频配置
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;   //视频配置
    @ViewInject(R.id.con_takephoto)
    private ImageView takephoto;
    @ViewInject(R.id.con_video)
    private ImageView takevideo;
    @ViewInject(R.id.con_time)
    private ImageView tv_time;

    //数据解码显示的宽高
    private int dataWidth = 1280;
    private int dataHeight = 720;
    //上面两个值会因为实际值而改变
    //保存的视频宽高
    private int videoSaveWidth = 1280;
    private int videoSaveHeight = 720;
    //保存的拍照图片宽高
    private int photoSaveWidth = 1280;
    private int photoSaveHeight = 720;
    private int light = 0;
    private int frameRate = 15;
    //相机现在使用的模式
    private int mState = 0;
    //SD状态，没有正常挂载，不能录像
    private boolean noCardRecording = false;
    //SD状态，没有正常挂载，不能拍照
    private boolean noCardTaking = false;
    //是否开启闪光灯拍照
    private boolean isOpenFlash = false;
    //发送命令标示
    private boolean isCmdSend = false;
    // 录像任务进行中
    private boolean isVideoTask = false;
    // 拍照任务进行中
    private boolean isPhotoTask = false;
    //是否是按720P设置的宽高
    private boolean is720PFirst = false;
    //是否已按设备返回的非默认帧率设置帧率
    private boolean is25RFirst = false;
    //打开实时流命令中发送给设备的尺寸值
    private String deviceRTSize = "0";
    //打开实时流命令中发送给设备的清晰度值
    private String deviceDefinition = "5";
    private AVPlayer mAVPlayer;
    private int currentSizePosition = 1;
    private Handler mHandler;
    private boolean candete;
    private CommandHub mCommandHub;
    private boolean isSelectRTSLevel;
    //是否VR双画面显示
    private boolean isVr = false;
    private boolean isNeedZoomImg;
    private final OnRTStreamListener onRTStreamListener;
    public MainApplication mApplication;

    // 设备状态广播接收
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "gesture_takevideo": {
                    // 手势录像倒计时
                    new MyCountTimer(ManualCtrlActivity.this, 3050L, 1000L, tv_time, "", false).start();
                    break;
                }

                case "time_finish_video": {
                    // 倒计时结束，开始录像
                    candete = true;
                    takeVideo(takevideo);
                    MjpegView.setIsGesture(false);
                    break;
                }

                case "time_finish": {
                    // 倒计时结束，开始拍照
                    candete = true;
                    takePhoto(takephoto);
                    MjpegView.setIsGesture(false);
                    break;
                }

                case "gesture_take": {
                    // 手势拍照倒计时
                    new MyCountTimer(ManualCtrlActivity.this, 3050L, 1000L, tv_time, "", true).start();
                    break;
                }

                case "com.jieli.dv.running2_init_ctp_socket_success": {
                    //套接字连接成功
                    Dbug.i("PreviewActivityTAG", "ACTION_INIT_CTP_SOCKET_SUCCESS:");
                    Dbug.i("52123", "ACTION_INIT_CTP_SOCKET_SUCCESS: ");
                    // A new socket connection resets the task flags and the recording no-card
                    // flag, then asks the device for several status values before syncing. Their
                    // replies come back through the broadcasts handled below.
                    noCardRecording = false;
                    isPhotoTask = false;
                    isVideoTask = false;
                    //同步设备信息
                    CommandHub.getInstance().requestStatus("1", "0056");
                    CommandHub.getInstance().requestStatus("1", "0057");
                    CommandHub.getInstance().requestStatus("1", "0052");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");

                    syncDeviceStatus();
                    break;
                }

                case "com.jieli.dv.running2_generic_data": {          // 普通状态批量返回广播
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                    if (stateInfo == null) {
                        Dbug.e("PreviewActivityTAG", "error:stateInfo is null");
                    } else {
                        String[] params = stateInfo.getParam();
                        String param1 = params != null && params.length > 0 ? params[0] : null;
                        // 记录设备状态
                        String cmdResult = stateInfo.getCmdNumber();
                        // The mode is taken from the first parameter of result "3100". A value
                        // that is missing or not a number leaves mState unchanged.
                        if ("3100".equals(cmdResult)) {
                            // 更新本地的相机模式
                            try {
                                mState = Integer.valueOf(param1);
                            } catch (NumberFormatException e) {
                                Dbug.e("PreviewActivityTAG", "error:invalid camera mode " + param1);
                            }
                        }
                        Dbug.i("PreviewActivityTAG", "ACTION_GENERIC_DATA:stateInfo cmdResult=" + stateInfo.getCmdNumber() + ", param1=" + param1);
                        // An empty command number is mapped to "-403", so a string switch never
                        // receives null.
                        if (TextUtils.isEmpty(cmdResult)) {
                            cmdResult = "-403";
                        }
                        switch (cmdResult) {
                            case "1000":
                            case "1003":
                            case "1004":
                            case "2000":
                            case "1005":
                            default:
                                break;
                        }
                    }
                    break;
                }
                case "com.jieli.dv.running2_sdcard_state": {          // SD卡状态返回
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    Dbug.i("52123", "ACTION_SDCARD_STATE: " + stateInfo);
                    String param1 = "-403";
                    String param2 = null;
                    if (stateInfo != null) {
                        // A missing parameter list falls back to "-403" for the first value and
                        // null for the second before the mount state is handled.
                        if (stateInfo.getParam().length >= 2) {
                            param1 = stateInfo.getParam()[0];
                            param2 = stateInfo.getParam()[1];
                        } else if (stateInfo.getParam().length == 1) {
                            param1 = stateInfo.getParam()[0];
                        }
                    }

                    // These messages from the device call the normal photo or video action again.
                    // Both run before onMountState sees the new state.
                    if (null != param2 && param2.equals("PHOTO_SD_found_wrong")) {
                        takePhoto(takephoto);
                    }
                    if (null != param2 && param2.equals("VIDEO_SD_found_wrong")) {
                        takeVideo(takevideo);
                    }
                    onMountState(param1, param2);
                    break;
                }
                case "com.jieli.dv.running2_device_language_changed":
                    // 设备语言改变后，重新请求设备状态
                    CommandHub.getInstance().requestStatus("1", "0001");
                    break;
                case "com.jieli.dv.running2_sdcard_online":
                    if (noCardRecording) {
                        noCardRecording = false;
                    }
                    if (noCardTaking) {
                        noCardTaking = false;
                    }
                    break;

                case "com.jieli.dv.running2_special_data": {
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    // The special-state data is handled only when at least one parameter exists.
                    // Without one, every case below is skipped.
                    String[] strings = stateInfo != null ? stateInfo.getParam() : null;
                    if (strings != null && strings.length > 0) {
                        String param1 = strings[0];
                        String cmdResult = stateInfo.getCmdNumber();
                        Dbug.i("52123", "ACTION_GENERIC_DATA11:stateInfo cmdResult=" + stateInfo.getCmdNumber() + ",stateInfo: " + stateInfo.toString() + ",cmdResult: " + cmdResult);

                        String cmd = cmdResult;
                        // The same "-403" fallback is used here, so the switch never receives null
                        // and failed results are logged in one place.
                        if (TextUtils.isEmpty(cmd)) {
                            cmd = "-403";
                        }
                        switch (cmd) {
                            //根据param1判断任务是否已完成
                            case "0001":
                                // A result of "-1" is ignored completely, so the task flags and
                                // the SD card flags stay as they were.
                                if (!"-1".equals(param1)) {
                                    switch (param1) {
                                        case "0":   // 视频录制结束
                                            // The handler message is sent only when a task was
                                            // actually running, so a duplicate completion report
                                            // does not post a second message.
                                            if (isVideoTask) {
                                                isVideoTask = false;
                                                if (mHandler != null) {
                                                    mHandler.sendEmptyMessage(43968);
                                                }
                                            }
                                            break;
                                        case "1":   // 拍照任务结束
                                            if (isPhotoTask) {
                                                isPhotoTask = false;
                                                if (mHandler != null) {
                                                    mHandler.sendEmptyMessage(43969);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Any completion report also clears both no-card flags, since
                                    // a finished task shows the card can be used.
                                    if (noCardRecording) {
                                        noCardRecording = false;
                                    }
                                    if (noCardTaking) {
                                        noCardTaking = false;
                                    }
                                }
                                break;
                            case "0012":
                                switch (param1) {
                                    case "0":
                                    case "1":
                                    case "2":
                                    case "3":
                                    case "4":
                                    default:
                                        break;
                                }
                                break;
                            // 拍照结果
                            case "0013":
                                // For a photo, "0" is the success value and any extra text is
                                // shown as it is. Any other value joins parameters 1 onward, each
                                // followed by a space, into the failure message.
                                if ("0".equals(param1)) {
                                    if (strings.length > 1) {
                                        String param2 = strings[1];
                                        if (!TextUtils.isEmpty(param2)) {
                                            Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), param2, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                }
                                if (strings.length > 1) {
                                    String param2 = "";
                                    // Each part is followed by a space, so the joined text is
                                    // never empty once a second parameter exists, even if that
                                    // parameter is empty.
                                    for (int i = 1; i < strings.length; i++) {
                                        param2 += strings[i] + " ";
                                    }
                                    if (!TextUtils.isEmpty(param2)) {
                                        String message = String.format(getString(R.string.take_photo_failed), param2);
                                        Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            // 开始录像结果
                            case "0014":
                                // For starting a recording, "1" is the value treated as success
                                // here. This differs from the photo and stop results, which use
                                // "0".
                                if ("1".equals(param1)) {
                                    if (strings.length > 1) {
                                        String param2 = strings[1];
                                        if (!TextUtils.isEmpty(param2)) {
                                            Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), param2, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                }
                                if (strings.length > 1) {
                                    String param2 = "";
                                    for (int i = 1; i < strings.length; i++) {
                                        param2 += strings[i] + " ";
                                    }
                                    if (!TextUtils.isEmpty(param2)) {
                                        String message = String.format(getString(R.string.take_video_open_failed), param2);
                                        Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            // 停止录像结果
                            case "0015":
                                // After recording stops, the status of whichever stream is still
                                // playing is requested again, and the reply comes back through the
                                // open-stream cases above.
                                if ("0".equals(param1)) {
                                    if (mAVPlayer.isFrontStreamPlaying()) {
                                        Dbug.i("52123", "CMD_RT_STREAM_OPEN: ");
                                        mCommandHub.requestStatus("1", "0050");
                                    }
                                    if (mAVPlayer.isRearStreamPlaying()) {
                                        Dbug.i("52123", "CMD_REAR_RTS_OPEN: ");
                                        mCommandHub.requestStatus("1", "0061");
                                    }
                                    break;
                                }
                                if (strings.length > 1) {
                                    String param2 = "";
                                    for (int i = 1; i < strings.length; i++) {
                                        param2 += strings[i] + " ";
                                    }
                                    if (!TextUtils.isEmpty(param2)) {
                                        String message = String.format(getString(R.string.take_video_close_failed), param2);
                                        Toast.makeText(ManualCtrlActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            case "0024":
                                switch (param1) {
                                    case "0":
                                    case "1":
                                    case "2":
                                    default:
                                        break;
                                }
                                break;
                            case "0027":
                                switch (param1) {
                                    case "0":
                                    case "1":
                                    default:
                                        break;
                                }
                                break;
                            // 设备连接上TF卡的状态
                            case "0031":
                                // 这个命令只是说明了当前是否允许进入浏览模式
                                if (!TextUtils.isEmpty(param1)) {
                                    int sdStatus_model2 = -1;
                                    try {
                                        sdStatus_model2 = Integer.parseInt(param1);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // A status of zero or below, or text that cannot be parsed and
                                    // so stays -1, allows browse mode. Any positive value blocks
                                    // it.
                                    if (sdStatus_model2 <= 0) {
                                        mApplication.setAllowEnterBrowseMode(true);
                                    } else {
                                        mApplication.setAllowEnterBrowseMode(false);
                                    }
                                }
                                break;
                            case "0032":
                                Dbug.i("PreviewActivityTAG", "CMD_EXIT_BROWSING_MODE------------------:");
                                // The device status is synced again only when browse mode was
                                // blocked, so repeated exit reports do not trigger repeated syncs.
                                if (!mApplication.isAllowEnterBrowseMode()) {
                                    mApplication.setAllowEnterBrowseMode(true);
                                    syncDeviceStatus();
                                }
                                break;
                            // 打开后置实时流
                            case "0061":
                                Dbug.i("52123", "打开流CMD_REAR_RTS_OPEN: ");
                                // An empty result, or one that sorts before "0" as a string, such
                                // as a leading '-', ends handling without touching the views.
                                if (TextUtils.isEmpty(param1) || param1.compareTo("0") < 0) {
                                    break;
                                }
                                mjpegView.setVisibility(View.VISIBLE);
                                if (isVr) {
                                    mjpegView1.setVisibility(View.VISIBLE);
                                } else {
                                    mjpegView1.setVisibility(View.GONE);
                                }

                                // When the rear stream is already playing, this report only
                                // updates decoding. The size comes from parameters 3 and 4 and the
                                // third value from parameter 5, so at least six parameters are
                                // needed.
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.i("52123", "mAVPlayer.isRearStreamPlaying: ");
                                    if (mAVPlayer != null) {
                                        try {
                                            mAVPlayer.clearCache();
                                        } catch (AVPlayerException e) {
                                        }
                                        mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                        Dbug.i("52123", "setOnRTStreamListener00: ");
                                    }

                                    if (stateInfo.getParam().length < 6) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param not exit");
                                        break;
                                    }
                                    int resolution;
                                    int height;
                                    int frameRate;
                                    try {
                                        resolution = Integer.parseInt(stateInfo.getParam()[3]);
                                        height = Integer.parseInt(stateInfo.getParam()[4]);
                                        frameRate = Integer.parseInt(stateInfo.getParam()[5]);
                                    } catch (NumberFormatException e) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param invalid");
                                        break;
                                    }
                                    // The earlier decode size is read before the new one is set,
                                    // because the comparison below needs the old values.
                                    int preW = mjpegView.getContrastCompressWidth();
                                    int preH = mjpegView.getContrastCompressHeight();
                                    // 设置视频大小，用于解码
                                    mjpegView.setJpegWidthAndHeightAndLevel(resolution, height, frameRate);
                                    if (mjpegView.getVisibility() == View.GONE) {
                                        Dbug.w("PreviewActivityTAG", " rear view visible");
                                        mjpegView.setVisibility(View.VISIBLE);
                                    } else {
                                        // The view is hidden and shown again only when the decode
                                        // size really changes, so the same size reported twice
                                        // does not reset the display.
                                        if (preW != resolution || preH != height) {
                                            Dbug.w("PreviewActivityTAG", " ====update rear view==========");
                                            mjpegView.setVisibility(View.GONE);
                                            mjpegView.setJpegWidthAndHeightAndLevel(resolution, height, frameRate);
                                            mjpegView.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    savePlayState();
                                } else {
                                    Dbug.i("52123", "mAVPlayer.isRearStreamPlaying-not: ");
                                    // The rear stream is not opened while the front one plays. The
                                    // two branches above also refuse to open one stream while the
                                    // other is running.
                                    if (mAVPlayer.isFrontStreamPlaying()) {
                                        Dbug.w("PreviewActivityTAG", "Front view is playing.");
                                        break;
                                    }
                                    if (stateInfo.getParam().length < 5) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param not exit");
                                        break;
                                    }
                                    int rearResolution;
                                    int rearHeight;
                                    try {
                                        rearResolution = Integer.parseInt(stateInfo.getParam()[3]);
                                        rearHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                    } catch (NumberFormatException e) {
                                        Dbug.e("PreviewActivityTAG", "rear stream param invalid");
                                        break;
                                    }
                                    Dbug.w("PreviewActivityTAG", "resolution = " + rearResolution);
                                    // The reported rear width is turned into a size value for the
                                    // command: 720 gives "1", while 640, 480 and any other width
                                    // give "0".
                                    String resolution = "0";
                                    if (rearResolution == 640) {
                                        resolution = "0";
                                    } else if (rearResolution == 720) {
                                        resolution = "1";
                                    } else if (rearResolution == 480) {
                                        resolution = "0";
                                    }
                                    // Only the height is kept from the rear report. dataWidth
                                    // keeps its earlier value.
                                    dataHeight = rearHeight;
                                    // The second parameter of the report is sent back unchanged,
                                    // together with the size value, to ask the device to open the
                                    // rear stream.
                                    mCommandHub.sendCommand("1", "0061", stateInfo.getParam()[1], resolution);
                                }
                                mjpegView.setBackground(null);
                                mjpegView1.setBackground(null);
                                break;
                            // 打开前置实时流
                            case "0050":
                                Dbug.i("52123", "打开流CMD_RT_STREAM_OPEN: ");
                                // 判断后置实时流是否已开启
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.w("PreviewActivityTAG", "Rear view is playing.");
                                    break;
                                }
                                mjpegView.setVisibility(View.VISIBLE);
                                if (isVr) {
                                    mjpegView1.setVisibility(View.VISIBLE);
                                } else {
                                    mjpegView1.setVisibility(View.GONE);
                                }
                                if ("0".equals(param1)) {//Stream open successful
                                    Dbug.i("52123", "打开流ARGS_RT_STREAM_OPEN_SUCCESS: ");
                                    // The open report needs a second and third parameter before
                                    // anything is applied. Stream size, brightness and frame
                                    // interval are read only when six or more parameters are
                                    // present.
                                    if (stateInfo.getParam().length <= 1) {
                                        Dbug.e("PreviewActivityTAG", "param2 not exit");
                                        return;
                                    }
                                    String param2 = stateInfo.getParam()[1];
                                    Dbug.i("PreviewActivityTAG", "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                    if (TextUtils.isEmpty(param2)) {
                                        Dbug.e("PreviewActivityTAG", "param2 not exit");
                                        return;
                                    }

                                    if (mAVPlayer != null) {
                                        try {
                                            mAVPlayer.clearCache();
                                        } catch (AVPlayerException e) {
                                        }
                                        Dbug.i("52123", "setOnRTStreamListener: ");
                                        mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                    }
                                    if (stateInfo.getParam().length <= 2) {
                                        Dbug.e("PreviewActivityTAG", "param3 not exit");
                                        return;
                                    }
                                    String param3 = stateInfo.getParam()[2];
                                    if (TextUtils.isEmpty(param3)) {
                                        Dbug.e("PreviewActivityTAG", "param3 is empty!");
                                        return;
                                    }
                                    switch (param3) {
                                        case "0":
                                            isCmdSend = false;
                                            break;
                                        case "1":
                                            //语音功能关闭
                                            isCmdSend = false;
                                            isSelectRTSLevel = false;
                                            mCommandHub.requestStatus("1", "0054");
                                            break;
                                    }
                                    if (stateInfo.getParam().length >= 6) {
                                        try {
                                            //宽度和高度
                                            dataWidth = Integer.parseInt(stateInfo.getParam()[3]);
                                            dataHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                            //亮度
                                            light = Integer.parseInt(stateInfo.getParam()[5]);
                                        } catch (NumberFormatException e) {
                                            Dbug.e("PreviewActivityTAG", "stream param invalid");
                                            return;
                                        }

                                        // 设置视频大小，用于解码
                                        Dbug.e("PreviewActivityTAG", " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying()
                                                + " ,w=" + dataWidth + ", h=" + dataHeight + ", l=" + light);
                                        if (mAVPlayer.isFrontStreamPlaying()) {
                                            int preW = mjpegView.getContrastCompressWidth();
                                            int preH = mjpegView.getContrastCompressHeight();
                                            mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            if (mjpegView.getVisibility() == View.GONE) {
                                                Dbug.w("PreviewActivityTAG", " mSurfaceView visible");
                                                mjpegView.setVisibility(View.VISIBLE);
                                            } else {
                                                // As with the rear view, the hide and show cycle
                                                // runs only when the reported width or height
                                                // differs from what the view held before.
                                                if (preW != dataWidth || preH != dataHeight) {
                                                    Dbug.w("PreviewActivityTAG", " ====mSurfaceView==========");
                                                    mjpegView.setVisibility(View.GONE);
                                                    mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                                    mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                                    mjpegView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        // The reported stream size sets the size value sent back
                                        // with the open-stream command and the save sizes. A
                                        // 1280x720 stream sets is720PFirst, and after that a later
                                        // 640x480 report no longer moves deviceRTSize back to "0".
                                        if (dataWidth == 1280 && dataHeight == 720) {
                                            deviceRTSize = "1";
                                            is720PFirst = true;

                                            if (currentSizePosition == 1) {
                                                videoSaveWidth = 1920;
                                                videoSaveHeight = 1080;
                                                photoSaveWidth = 1920;
                                                photoSaveHeight = 1080;
                                                isNeedZoomImg = false;
                                            } else {
                                                isNeedZoomImg = false;
                                            }

                                        } else if (dataWidth == 640 && dataHeight == 480) {
                                            // This guard keeps the 720P size choice once it has
                                            // been seen, so the command sent later still asks for
                                            // the larger stream.
                                            if (!is720PFirst) {
                                                deviceRTSize = "0";
                                            }
                                            isNeedZoomImg = false;
                                            if (currentSizePosition == 0) {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                            } else if (currentSizePosition == 1) {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                            } else {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                            }
                                        } else {
                                            deviceRTSize = "1";
                                            if (currentSizePosition == 0) {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                                isNeedZoomImg = false;
                                            } else if (currentSizePosition == 1) {
                                                videoSaveWidth = 1920;
                                                videoSaveHeight = 1080;
                                                photoSaveWidth = 1920;
                                                photoSaveHeight = 1080;
                                                isNeedZoomImg = false;
                                            } else {
                                                videoSaveWidth = 1280;
                                                videoSaveHeight = 720;
                                                photoSaveWidth = 1280;
                                                photoSaveHeight = 720;
                                                isNeedZoomImg = false;
                                            }

                                        }
                                        // 拍照保存宽高使用应用设定值
                                        photoSaveWidth = MainApplication.PICTURE_WIDTH;
                                        photoSaveHeight = MainApplication.PICTURE_HEIGHT;

                                        // 帧间隔，单位微秒
                                        int rate = -1;
                                        if (stateInfo.getParam().length >= 7) {
                                            try {
                                                rate = Integer.parseInt(stateInfo.getParam()[6]);
                                            } catch (NumberFormatException e) {
                                                Dbug.e("PreviewActivityTAG", "frame interval invalid");
                                            }
                                        }
                                        Dbug.i("52gggg", "onReceive:w = " + dataWidth + "," + "h = " + dataHeight + ",rate:"
                                                + (stateInfo.getParam().length >= 7 ? rate : ""));
                                        // Zero or a negative interval, including the -1 used when
                                        // the seventh parameter is missing or not a number, leaves
                                        // frameRate alone and avoids dividing by zero.
                                        if (rate > 0) {
                                            // Once the device reports any interval other than
                                            // 66666, is25RFirst stays set. A later 66666 report
                                            // then leaves the frame rate as it is. 66666 works out
                                            // to 15 frames per second, the same as the field's
                                            // starting value.
                                            if (rate != 66666) {
                                                is25RFirst = true;
                                                // The rate is a frame interval in microseconds, so
                                                // the frame rate is one million divided by it; for
                                                // example, an interval of 40000 gives 25 frames per
                                                // second. Integer division drops the remainder.
                                                frameRate = 1000000 / rate;
                                            } else {
                                                if (!is25RFirst) {
                                                    frameRate = 1000000 / rate;
                                                }
                                            }
                                        }
                                    }

                                    // The open command is sent only while the front stream is not
                                    // yet playing, and isCmdSend stops it being sent twice before
                                    // the device answers. The flag is cleared again when the
                                    // device reports a third parameter of "0" or "1", or when the
                                    // open fails.
                                    if (!mAVPlayer.isFrontStreamPlaying()) {
                                        //发送打开实时流命令
                                        if (!isCmdSend) {
                                            isCmdSend = true;
                                            mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                            Dbug.i("PreviewActivityTAG", "deviceDefinition: " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                        }
                                    } else {
                                        //正在预览播放，保存播放状态
                                        Dbug.i("PreviewActivityTAG", "deviceDefinition:-- " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                        savePlayState();
                                    }
                                } else {
                                    // A failed open clears the flag so that the next open report
                                    // can send the command again.
                                    isCmdSend = false;
                                }
                                mjpegView.setBackground(null);
                                mjpegView1.setBackground(null);
                                break;
                            // 关闭流的命令
                            case "0062":
                            case "0051":
                                Dbug.i("52123", "关闭流CMD_RT_STREAM_OPEN: ");

                                // Any result other than "0" means the close failed. The receiver
                                // returns at once, so the views and the listener are left
                                // untouched.
                                if (!"0".equals(param1)) {

                                    Dbug.w("PreviewActivityTAG", "CMD_RT_STREAM_CLOSE fail");
                                    return;
                                }

                                // After a close, the stream is reopened only when a level change
                                // is in progress. The fixed value "5" and the chosen size position
                                // are sent. Otherwise the listener is removed so no more frames
                                // reach this screen.
                                if (isSelectRTSLevel) {
                                    Dbug.i("52123", "切换:isCmdSend = " + isCmdSend + ",currentSizePosition = " + currentSizePosition);
                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", "5", currentSizePosition + "");
                                    }
                                } else {
                                    if (mAVPlayer != null)
                                        mAVPlayer.setOnRTStreamListener(null);

                                }
                                break;
                            case "0054":
                                if ("0".equals(param1)) {
                                    if (stateInfo.getParam().length <= 1) {
                                        Dbug.e("PreviewActivityTAG", "param2 not exit");
                                        return;
                                    }
                                    switch (stateInfo.getParam()[1]) {
                                        case "0":
                                        case "1":
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                Dbug.e("PreviewActivityTAG", "CMD_CONTROL_RTS_VOICE failed!");
                                break;
                            // 亮度等级
                            case "0057":
                                if (stateInfo.getParam().length >= 1) {
                                    int lightLevel = -1;
                                    try {
                                        lightLevel = Integer.parseInt(stateInfo.getParam()[0]);
                                    } catch (NumberFormatException e) {
                                        Dbug.e("PreviewActivityTAG", "light level invalid");
                                    }
                                    // Only levels from 0 to 16 are taken. An unparsable or
                                    // out-of-range value keeps the previous level, but the view is
                                    // still refreshed with it.
                                    if (lightLevel >= 0 && lightLevel <= 16 && light != lightLevel) {
                                        light = lightLevel;
                                    }
                                    mjpegView.updateLightLevel(light);
                                }
                                break;
                            // -403 返回错误
                            case "-403":
                                Dbug.e("PreviewActivityTAG", "error:cmdResult= " + cmdResult);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                case "com.jieli.dv.running2_modify_flash_setting": { // 拍照时候 闪光灯打开
                    // The flash setting is read again from the shared preferences on each change
                    // broadcast, with a default of off.
                    SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mApplication);
                    isOpenFlash = preferences.getBoolean("take_photo_flash_setting", false);
                    break;
                }

                case "com.jieli.dv.running2_device_connection_error": {
                    int error_code = intent.getIntExtra("device_connection_error", -1);
                    break;
                }

                case "com.jieli.dv.running2_flying_data": {// 飞行二级命令返回

                    // 取出StateInfo
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] strings = stateInfo != null ? stateInfo.getParam() : null;
                    if (strings != null && strings.length > 0) {
                        Dbug.i("PreviewActivityTAG", "收到航拍命令数据：\n" + stateInfo.toString());
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

}

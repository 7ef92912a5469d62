package com.belrelin.rxdrone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.listener.GpsDialogListener;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.BufChangeHex;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ToastUtils;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.dialog.GpsFuncDialog;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.media.RecordOpenGLCallback;
import com.belrelin.widget.media.VideoTextureRenderer;
import com.belrelin.widget.media.component.CameraRecordEncoder2;
import java.io.File;
import java.nio.IntBuffer;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions,
        VideoManager.Callback,
        OnWifiCallBack {

    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.con_light)
    ImageView con_light;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.con_vr)
    ImageView vr;
    @Bind(R.id.waitting)
    TextView waitting;

    public IjkVideoView mStreamView1;
    private SeekBar musicProgress;
    private boolean drawline;
    private boolean isTakeOnMediaPhoto;
    private int videoFPS;
    private int secondCount;

    private boolean recording; // 视频是否在录制
    private CameraRecordEncoder2 mRecordEncoder;
    private String savePathOfmpeg = "";
    private Bitmap bmp;
    private int videoWidth;
    private int videoHeight;
    private boolean isRotate;
    public int MAX_VID_DURATION; //视频时长
    boolean selectedMusic;
    Song song;

    private boolean hasFix;
    String oldVideoUrl;
    private Protocol1 protocol1;
    private ProtocolOfGPS protocolGPS;
    private boolean isRecordPrepared;
    private float videoScale;
    private float videoAngle;
    private float pivotoldX, pivotoldY;
    private final Handler mHandler;
    private int i;
    private int frameRateTime;
    private int frameTotalEnd;

    private GpsFuncDialog gpsFuncDialog;
    private boolean menuShow;
    private boolean isFrontCamera;
    private boolean isRecording;
    private boolean isLightOn;
    private int mFuncNUm;

    private class Countdown extends CountDownTimer {
        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {

            // MAX_VID_DURATION and millisUntilFinished are both in milliseconds, so total is the
            // elapsed time. For example, 60000 - 45000 = 15000 ms shows progress 15 and 00:15.
            int msecond = (int) millisUntilFinished;
            int total = MAX_VID_DURATION - msecond;
            tvRecTime.setText(DateUtil.getTime(msecond));
            musicProgress.setProgress((int) Math.round(total / 1000f));

            String current_date =
                    Common.intToTime2((int) Math.round(total / 1000f));
            // Integer division by frameRateTime throws ArithmeticException if frameRateTime is 0.
            frameTotalEnd = (total / frameRateTime);
            current_time.setText(current_date + "");
        }

        @Override
        public void onFinish() {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            if (!isRotate)
                takeVideo(null);
            else
                takeVideo(null);
        }
    }

    /**
     * Parses one received frame and then any frames chained after it. The command code sits at
     * index 3 after a 3-byte lead, so anything shorter than 6 bytes is dropped before any index is
     * read.
     */
    private void unpackRXData(byte[] RXdataBuf) {
        if (RXdataBuf == null || RXdataBuf.length < 3 + 3) {
            return;
        }
        switch (BufChangeHex.byteToInt(RXdataBuf[3])) {
            case 100:
                // This branch reads up to index 3 + 14 = 17, so the buffer must hold at least 18
                // bytes.
                if (RXdataBuf.length <= 3 + 14) {
                    break;
                }
                // Only sub-code 0x10 marks the reply as verified and stores the four ID bytes from
                // indices 14 to 17. Any other value clears verify but still ends the init phase
                // below.
                if (RXdataBuf[3 + 1] == 0x10) {
                    protocolGPS.verify = true;
                    protocolGPS.rxID0 = RXdataBuf[3 + 11];
                    protocolGPS.rxID1 = RXdataBuf[3 + 12];
                    protocolGPS.rxID2 = RXdataBuf[3 + 13];
                    protocolGPS.rxID3 = RXdataBuf[3 + 14];
                    Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x64 100  true");
                } else {
                    protocolGPS.verify = false;
                    Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x64 100  false");
                }
                Dbug.i("ReceiveDataGps" + 0, "hw_Version= " + BufChangeHex.byteToInt(RXdataBuf[3 +
                        4], RXdataBuf[3 + 3]) +
                        ",checkSum_Version= " + BufChangeHex.byteToInt(RXdataBuf[3 + 6], RXdataBuf[3 + 5]) +
                        ",sw_devVersion= " + BufChangeHex.byteToInt(RXdataBuf[3 + 8], RXdataBuf[3 + 7]) +
                        " ,sw= " + BufChangeHex.toHex(new byte[]{RXdataBuf[3 + 10], RXdataBuf[3 + 9],
                        RXdataBuf[3 + 8], RXdataBuf[3 + 7]}));
                // Both flags are cleared whether or not verification passed, so a failed reply
                // also stops the init and normal-command requests.
                protocolGPS.needInitialized = false;
                protocolGPS.needNormalCmd = false;
                break;
            case 101:
                protocolGPS.needInitialized = false;
                protocolGPS.setPlaneData(RXdataBuf);

                break;
            case 102:
                // The sub-event is at index 6, so a 6-byte frame carries no event and is skipped.
                if (RXdataBuf.length <= 3 + 3) {
                    break;
                }
                switch (BufChangeHex.byteToInt(RXdataBuf[3 + 3])) {
                    case 16:
                        ToastUtils.show(mApplication.getString(R.string.calibration));
                        break;
                    case 17:
                        ToastUtils.show(mApplication.getString(R.string.calibration_success));
                        break;
                    case 18:
                        ToastUtils.show(mApplication.getString(R.string.calibration_fail));
                        break;

                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 48:
                    case 49:
                    case 50:
                    case 64:
                        break;
                    case 129:
                    case 130:
                    case 131:
                    case 132:
                    case 133:
                    case 134:
                    case 135:
                    case 136:
                    case 137:
                    case 138:
                    case 139:
                        break;
                    default:
                        break;
                }
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x66 ");
                break;


            case 107:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x6B ");
                break;


            case 109:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x6D ");
                break;
            case 108:

                break;
            case 110:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x6E ");
                break;

            case 112:
                Dbug.i("ReceiveDataGps" + 0, "onGpsResult:0x70 ");
                break;
            case 113:
                if (RXdataBuf.length <= 3 + 3) {
                    break;
                }
                int hw = BufChangeHex.byteToInt(RXdataBuf[3 + 3]);

                break;
            // Sub-event 1 takes a photo. Event 2 only acts when recording is not prepared, and
            // event 4 only when it is, so a repeated start or stop command does not reach
            // takeVideo in the wrong state.
            case 0xA0: //拍照/录像指令
                if (RXdataBuf.length <= 3 + 3) {
                    break;
                }
                int tackeEvent = BufChangeHex.byteToInt(RXdataBuf[3 + 3]);
                switch (tackeEvent) {
                    case 1:
                        takePhoto(null);
                        break;
                    case 2:
                        if(!isRecordPrepared) takeVideo(null);
                        break;
                    case 4:
                        if(isRecordPrepared)takeVideo(null);
                        break;
                }
                break;
        }


        // The total frame length is the payload length, read from bytes 4 and 5, plus 7. For
        // example, a payload length of 10 means the next frame would start at index 17.
        int dataLength = BufChangeHex.bytesToInt(new byte[]{
                RXdataBuf[3 + 2], RXdataBuf[3 + 1]}) + 3 + 4;
        // The next frame needs at least its two marker bytes inside the buffer. Otherwise parsing
        // stops, which also avoids reading past the end.
        if (dataLength <= 0 || dataLength + 1 >= RXdataBuf.length) {
            return;
        }

        // 后面还有一帧数据时继续解析
        if (RXdataBuf[dataLength] == 0x46 && RXdataBuf[dataLength + 1] == 0x48) {
            Dbug.i("HDManualCtrlActivityTAG", "unpack data RX dataLength = " + dataLength);
            // The tail from dataLength onward is copied and parsed recursively, so a buffer
            // holding N chained frames recurses N deep.
            byte[] tmpBuf = new byte[RXdataBuf.length - dataLength];
            System.arraycopy(RXdataBuf, dataLength, tmpBuf, 0, tmpBuf.length);
            unpackRXData(tmpBuf);
        }

    }

    private void initVideoViewRecord() {
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {

            @Override
            public void onBuffer(final IntBuffer intBuffer) {
                // Every rendered frame arrives here. While prepared, the first buffer starts the
                // encoder, and each buffer after that is fed to it. Once preparation is withdrawn,
                // the next buffer stops the encoder.
                if (isRecordPrepared) {
                    if (!recording) {
                        // The file name uses the current millisecond time, so two recordings
                        // started within the same millisecond would share one path.
                        String currentTimeMillis = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis()
                                + ".mp4";
                        oldVideoUrl = currentTimeMillis;
                        mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(
                                currentTimeMillis,
                                mStreamView1.getSurfaceWidth(),
                                mStreamView1.getSurfaceHeight(),
                                videoWidth, videoHeight, 12441600, false, null, HDManualCtrlActivity.this));
                        mRecordEncoder.setTextureId(0);
                        recording = mRecordEncoder.isRecording();
                    }
                    int currentRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                    // This is the per-frame duration in milliseconds, for example 1000 / 30 = 33.
                    // A rate of 0 would throw.
                    int timeFrames = 1000 / currentRate;
                    // duplicate shares the pixel data but keeps its own position, so the same
                    // frame can be submitted up to three times.
                    IntBuffer intBufferCopy = intBuffer.duplicate();
                    mRecordEncoder.frameAvailable(timeFrames, videoFPS, intBufferCopy);
                    videoFPS++;
                    // 帧数落后于录制时长时补帧
                    if (videoFPS < secondCount * currentRate) {
                        mRecordEncoder.frameAvailable(timeFrames, videoFPS, intBufferCopy);
                        videoFPS++;
                    }
                    if (videoFPS < secondCount * currentRate -20) {
                        mRecordEncoder.frameAvailable(timeFrames, videoFPS, intBufferCopy);
                        videoFPS++;
                    }
                    Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onBuffer videoFPS= " + videoFPS);
                } else if (recording) {
                    mStreamView1.startRecordState(isRecordPrepared);
                    mRecordEncoder.stopRecording();
                    recording = false;
                    // When music is selected, muxing is deferred by a delayed message 28. Any
                    // pending message is removed first, so only one merge is scheduled. Without
                    // music the clip is published at once.
                    if (selectedMusic&&song!=null&&song.getPath()!=null) {
                        mHandler.removeMessages(28);
                        mHandler.sendEmptyMessageDelayed(28, 1000);

                    } else pushData(true, oldVideoUrl);

                }
                if (isTakeOnMediaPhoto) {
                    // The flag is cleared before the worker starts, so each request captures
                    // exactly one frame.
                    isTakeOnMediaPhoto = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Dbug.i("HDManualCtrlActivityTAG", " 拍照 onBuffer");
                            final String mTimeStamp = AppUtils
                                    .getLocalPhotoName();
                            String photoPath = AppUtils.getCameraPath()
                                    + File.separator
                                    + mTimeStamp;
                            savePathOfmpeg = photoPath;
                            Bitmap bitmap = Bitmap.createBitmap(mStreamView1.getSurfaceWidth(), mStreamView1.getSurfaceHeight(),
                                    Bitmap.Config.ARGB_8888);
                            // The buffer may have been read by the encoder, so the position is
                            // reset before copying the pixels.
                            intBuffer.rewind();
                            bitmap.copyPixelsFromBuffer(intBuffer);
                            bmp = BitmapUtil.getBitmapSizeByC(bitmap, 256, 144);

                            Bitmap newBM = null;
                            // The front camera saves at the application's picture size, while
                            // other cameras save at 1280x720. Both use the current pan, rotation
                            // and scale.
                            if (isFrontCamera)
                                newBM = BitmapUtil.adjustBitmapSizeByC(bitmap, MainApplication.PICTURE_WIDTH, MainApplication.PICTURE_HEIGHT, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            else
                                newBM = BitmapUtil.adjustBitmapSizeByC(bitmap, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            mHandler.sendEmptyMessage(38);
                            if (AppUtils.bitmapToFile(mApplication.getApplicationContext(), newBM, photoPath, mTimeStamp,
                                    99)) {
                                // The full-size bitmap is recycled only if saving succeeded. The
                                // media scan is requested either way.
                                if (!newBM.isRecycled()) {
                                    newBM.recycle();
                                }
                            }
                            System.gc();
                            FileUtil.notifyUpdate(mApplication.getApplicationContext(),
                                    new File(photoPath),
                                    "image/jpeg");
                        }
                    }).start();

                }
            }

            @Override
            public void onError(String where) {
                // Only errors whose text contains "failed" show the tip and hide the wait label.
                // Every error stops a prepared recording and posts message 25.
                if (where.contains("failed")) {
                    ToastUtils.show(R.string.recordtip);
                    waitting.setVisibility(View.GONE);
                }
                if (isRecordPrepared) stopLocalRecording();
                if(mHandler!=null)mHandler.sendEmptyMessage(25);
            }
        }, false);
    }

    private void initRecordFBO() {
        // The encoder and its callback are created once. Later calls keep the existing instance.
        if (mRecordEncoder == null) {
            mRecordEncoder = new CameraRecordEncoder2();
            mRecordEncoder.setCallback(new RecordOpenGLCallback() {
                @Override
                public void onSuccess(String savePath) {
                    // This is the same music check as in the stop path of onBuffer, so a finished
                    // clip is either merged after one second or published directly.
                    if (selectedMusic&&song!=null&&song.getPath()!=null) {
                        mHandler.removeMessages(28);
                        mHandler.sendEmptyMessageDelayed(28, 1000);

                    } else

                        pushData(true, savePath);

                }

                @Override
                public void onFailed() {
                    // The failure callback is moved to the UI thread because it shows a toast and
                    // changes recording state.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tip = getString(R.string.take_video_open_failed);
                            // The storage-permission hint is added only when write access is not
                            // granted.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                tip += "--" + getString(R.string.request_sdcard_permission);
                            }
                            ToastUtils.show(tip);
                            stopLocalRecording();
                        }
                    });
                }
            });
            recording = mRecordEncoder.isRecording();
        }
    }

    @Override
    public void onProgress() {

    }

    private void setSelectNum(int num){

    }
    private void showPicture() {

    }

    private void visibleTip() {

    }

    private void showFuncDialog() {
        if (gpsFuncDialog == null) {
            gpsFuncDialog = new GpsFuncDialog(HDManualCtrlActivity.this, new GpsDialogListener() {
                @Override
                public void on_gps_dialog_listener(int ret, int what) {
                    Dbug.i("HDManualCtrlActivityTAG", "gpsFuncDialog return= "+ret);
                    // Any real selection resets the remembered function number to -1, so the next
                    // show highlights nothing.
                    if(ret!=-1)mFuncNUm=-1;
                    switch (ret) {
                        case 0:
                            manualBtnClick(null);
                            break;
                        case 2:
                           openPalmVideo(null);
                            break;
                        case 3:
                            switchCamera(null);
                            break;
                        case 4:
                           setMode(null);
                            break;
                        case 5:
                           openFix(null);
                            break;
                        case 6:
                          setPalmFollow(null);
                            break;
                        case 7:
                           pano();
                            break;
                        case 8:
                            vr(null);
                            break;
                        case 9:
                           onHead(null);
                            break;
                        case 10:
                            drawline(null);
                            break;
                        case 11:
                          hdRev(null);
                            break;
                        case 12:
                         bizhang();
                            break;
                        case 13:
                            ToastUtils.show(R.string.func_mode_light_tip);
                            // The light state is toggled locally, and the icon and the command
                            // sent through protocol1 follow the new value.
                            isLightOn = !isLightOn;
                            if (isLightOn) {
                                con_light.setImageResource(R.mipmap.btn_light_on);
                            } else {
                                con_light.setImageResource(R.mipmap.btn_light_off);
                            }
                            protocol1.setLightState(isLightOn);

                            break;

                    }
                   menuShow=false;
                }
            },1);
        }
        // These flags are refreshed on every show, not only at creation, so the dialog reflects
        // the current device description. Picture-in-picture also requires hasFix.
        gpsFuncDialog.setRearExit(mApplication.getDeviceSettingInfo().isExistRearView() && mApplication.getDeviceDesc().isSwitch_rear_state());
        gpsFuncDialog.setPIPExit(hasFix && mApplication.getDeviceDesc().isPip_state());
        gpsFuncDialog.setPanoExit(mApplication.getDeviceDesc().isPano_state());
        gpsFuncDialog.setBodyFollowMode(mApplication.getDeviceDesc().isBody_state());
        gpsFuncDialog.setPalmFollowMode(mApplication.getDeviceDesc().isPlam_state());
        gpsFuncDialog.setPalmMode(mApplication.getDeviceDesc().isGesture_state());
        gpsFuncDialog.setBizhangMode(mApplication.getDeviceDesc().isBizhang_state());
        gpsFuncDialog.show(mFuncNUm);
    }
    private void updateDeleteUI(FileInfo selectInfo) {

    }
}

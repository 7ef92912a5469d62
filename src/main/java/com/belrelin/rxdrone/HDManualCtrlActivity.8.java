package com.belrelin.rxdrone;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.listener.RudderListener;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.task.OnRecordStateListener;
import com.task.VideoRecord;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.DeviceDesc;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.LeftRockerBgView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MotionView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;
import com.belrelin.widget.media.IMediaController;
import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {

    @Bind(R.id.con_video)
    ImageView takevideo;
    public IjkVideoView mStreamView, mStreamView1;
    private IMediaController iMediaController;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.total_time)
    TextView total_time;
    private SeekBar musicProgress;
    private boolean canRecord = true;

    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;

    private Handler workHandler;
    private boolean isPortrait = false;

    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer responseId) {

        }
    };

    private int videoWidth, videoHeight,dataWidth,dataHeight;
    public int    MAX_VID_DURATION;
    Song song;
    boolean selectedMusic;
    private int secondCount;
    private Handler hRecFlag, hRecTime;
    private Protocol1 protocol1;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.motionView)
    MotionView motionView;
    private boolean isManual;//是否是手动模式
    private boolean isHold;

    private boolean isIJKPlayerOpen;

    private int mCameraType;
    private boolean isRecordPrepared;
    private boolean recordSrcData;

    private AvcEncoder avcCodec;
    private VideoRecord mRecordVideo;
    private int filterNumber;
    private boolean mIsBiZhang;
    @Bind(R.id.left_layout_hide)
    View left_layout_hide;
    @Bind(R.id.right_layout_hide)
    View right_layout_hide;
    RockerBgView leftRudder_hide,rightRudder_hide;
    View.OnTouchListener  onRudderLTouch,onRudderRTouch;
    private RectView mRectView;

    String oldVideoUrl;
    private boolean online;
    private boolean rightmode;
    private long frameTime;
    private final Handler mHandler;
    private int i;
    private final LinkedBlockingQueue<byte[]> mBufList;
    private int frameTotalEnd;
    private int frameTotalSave;
    private int downloadSpeed;
    Runnable downloadRunnable;
    private Runnable recTimeThread;
    Runnable recFlagThread;
    private boolean isVr;
    private boolean flyMode;
    private boolean isMVMode;



    private void startRecordJL() {
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
        }
        recordSrcData = true;
        mRecordVideo.setAddMusic(selectedMusic);

        // A 2048-wide stream is recorded at 1920x1080 unless the pixel size has already been read,
        // and a 1920-wide stream drops to 1280x720 when 1080p is not supported and the size is
        // unread. Every other width records at the stream's own size.
        if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
            mRecordVideo.setResolution(1920,1080);
        }else if(videoWidth == 1920){
            if(!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel){
                mRecordVideo.setResolution(1280,720);
            }else {
                mRecordVideo.setResolution(videoWidth, videoHeight);
            }
        }else {
            mRecordVideo.setResolution(videoWidth, videoHeight);
        }
        // The UI switches into the recording state only after onPrepared, not when prepare is
        // called, so the timer and icon never show for a recorder that failed to start.
        mRecordVideo.prepare(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                isRecordPrepared = true;
                showVideoUI();
            }

            @Override
            public void onStop(String videoPath) {
                isRecordPrepared = false;
                stopLocalRecording();
                FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(videoPath), "video/mp4");
                oldVideoUrl = videoPath;
                // With background music chosen and a song path present, the push is deferred:
                // message 28 is posted 1s later, and any pending 28 is removed first so that only
                // one is ever queued. Otherwise the file is pushed straight away.
                if (selectedMusic && song != null && song.getPath() != null) {
                    mHandler.removeMessages(28);
                    mHandler.sendEmptyMessageDelayed(28, 1000);
                } else {
                    pushData(true, videoPath);
                }

            }

            @Override
            public void onError(String s) {
                if (!TextUtils.isEmpty(s)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Record error:" + s);
                } else {
                    s = "";
                }
                // When storage write permission is missing, the toast also tells the user to grant
                // it, because that is a likely cause of the failure.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    s += "--" + getString(R.string.request_sdcard_permission);
                }
                ToastUtils.show(s);
                // The recorder is dropped so the next startRecordJL builds a new VideoRecord
                // instead of reusing the failed one.
                mRecordVideo = null;
                hideVideoUI();
                stopLocalRecording();
            }
        });
    }

    private void initRecord() {
        int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
        // Milliseconds per frame. For example, a rate of 25 gives 40 ms, and a rate of 30 gives 33
        // through integer division. A rate of 0 would throw here.
        frameRateTime = 1000/rate;
        Dbug.e(tag,"ConnectionMSG:Record -rate : "+rate );
        // The encoder bit rate is fixed at 8,500,000 bits/s whatever the resolution.
        avcCodec = new AvcEncoder(videoWidth, videoHeight, rate, 8500000);
        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] mbyte) {
                // Encoded frames are queued only while a recorder exists; frames that arrive
                // before it is created, or after an error nulls it, are dropped.
                if(mRecordVideo!=null) {
                    mBufList.add(mbyte);
                }
            }

            @Override
            public void onRate() {
                // Only the first onRate call sets frameTime; later calls keep that value, so it
                // marks when encoding began.
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }

                Dbug.i("testtime"," mStreamView1.getCacheSize() = "+mStreamView1.getCacheSize());
                // When the queued and saved frames fall behind the expected total, duplicate a frame
                if (frameTotalEnd  >= (avcCodec.MATQueue.size()+avcCodec.BYTEQueue.size()+avcCodec.cByteQueue.size()+mBufList.size()+frameTotalSave+mStreamView1.getCacheSize())) {
                    Dbug.i("testtime"," 保存帧 "+(avcCodec.MATQueue.size()+avcCodec.BYTEQueue.size()+avcCodec.cByteQueue.size()+mBufList.size()+frameTotalSave));
                    Dbug.i("testtime"," 补帧 frameTotalEnd = "+frameTotalEnd+" ,frameTotalSave = "+frameTotalSave);
                    avcCodec.setDoubles();
                    frameTotalSave = frameTotalSave+1;
                }else {
                    frameTotalSave = frameTotalSave+1;
                    Dbug.i("testtime"," ,frameTotalSave = "+frameTotalSave);
                }
            }


            @Override
            public void onSuccess(String videoPath) {
                oldVideoUrl = videoPath;
                if (!selectedMusic) {
                    // Callbacks may arrive off the UI thread, so the toast is posted to it. When
                    // music is selected, no toast is shown at this point.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.savesuccess);
                        }
                    });
                }
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
                mHandler.sendEmptyMessage(17);
                // A new recording is allowed again only after the file has been written.
                canRecord = true;
                if (selectedMusic && song != null && song.getPath() != null) {
                    mHandler.removeMessages(28);
                    mHandler.sendEmptyMessageDelayed(28, 1000);
                } else {
                    pushData(true, videoPath);
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.error);
            }
        });
    }


    private void showVideoUI() {
        // The duplicate-frame check in onRate compares against this counter, so it starts again
        // from zero for each recording.
        frameTotalEnd = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        // Without music, the elapsed-time runnable drives the timer display. With music, the
        // progress bar follows the song length in seconds. song must be non-null whenever
        // selectedMusic is true.
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            musicProgress.setMax(song.getDuration() / 1000);
            // The total time shown comes from MAX_VID_DURATION, not from the song length used for
            // the progress bar's maximum.
            String total = Common.intToTime2(MAX_VID_DURATION / 1000);
            total_time.setText("" + total);
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(HDManualCtrlActivity.this, song.path);
        }
    }

    private void hideVideoUI() {
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        // The elapsed-second counter resets so the next recording's timer starts at zero.
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(HDManualCtrlActivity.this);
        }
    }

    private MyProgressBar download_progress;
    int downTIme, totalTimeD;

    private void showDownload(int totalTime) {
        totalTimeD = totalTime;
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        // Progress is advanced by downloadRunnable; the first tick comes 700 ms after the download
        // is shown.
        downloadSpeed = 700;
        mHandler.postDelayed(downloadRunnable, downloadSpeed);
    }


    private void initPlayer(String url) {
        if (mStreamView == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        Uri uri = Uri.parse(url);
        // The primary view is shown only in VR mode, but it is still fed the stream and started
        // either way.
        if (isVr) {
            mStreamView.setVisibility(View.VISIBLE);
        }else{
            mStreamView.setVisibility(View.GONE);
        }
        Dbug.i(tag,"ConnectionMSG:mStreamView2: ");
        // The native player libraries are loaded and profiling begun at most once while
        // isIJKPlayerOpen is false. deinitPlayer ends profiling and clears the flag.
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        mStreamView.setRealtime(true);
        mStreamView.setVideoURI(uri);
        mStreamView.start();
    }


    private void initPlayer1(String url) {
        if (mStreamView1 == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        Uri uri = Uri.parse(url);
        mStreamView1.setVisibility(View.VISIBLE);
        Dbug.i("ConnectionMSG","mStreamView1: "+mApplication.getDeviceDesc().getRear_rotation());
        // The GL surface is sized to the stream's data dimensions, which may differ from the
        // recording size.
        mStreamView1.setGLSize(dataWidth,dataHeight);
        mStreamView1.setRealtime(true);
        mStreamView1.setVideoURI(uri);
        // Rear rotation is applied only for camera type 1.
        if(mApplication.getDeviceSettingInfo().getCameraType()== 1) {
            mStreamView1.setRotationMode(mApplication.getDeviceDesc().getRear_rotation());
        }
        mStreamView1.start();
        mStreamView1.invalidate();
        // A filter is applied only in MV mode.
        if(isMVMode){
            mStreamView1.setFilter(filterNumber);
        }
    }

    private void loadIJK(){
        // Unlike initPlayer and initPlayer1, this loads the libraries without checking
        // isIJKPlayerOpen first.
        if(mStreamView1 != null || mStreamView != null){
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;

        }
    }

    private int getRtsFormat() {
        // Defaults to 1 when no device description is available.
        int ret = 1;

        DeviceDesc desc = MainApplication.getApplication().getDeviceDesc();
        if (desc != null) {
            ret = desc.getVideoType();
        }
        return ret;
    }

    private void releasePlayer() {
        if (mStreamView1 != null) {
            mStreamView1.release(true);
            mStreamView1.stopPlayback();
        }

        if (mStreamView != null) {
            mStreamView.release(true);
            mStreamView.stopPlayback();
        }
    }

    private void deinitPlayer() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        if (null != mStreamView) {
            // If background play is on, the view only goes to the background and is not released.
            if (!mStreamView.isBackgroundPlayEnabled()) {
                mStreamView.stopPlayback();
                mStreamView.release(true);
                mStreamView.stopBackgroundPlay();
            } else {
                mStreamView.enterBackground();
            }
        }
        // Profiling is ended only if it was begun. The flag is cleared either way, so the next
        // player init will start it again.
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void deinitPlayer1() {
        Dbug.w("HDManualCtrlActivityTAG", "ConnectionMSG:deinit player");
        if (null != mStreamView1) {
            if (!mStreamView1.isBackgroundPlayEnabled()) {
                mStreamView1.stopPlayback();
                mStreamView1.release(true);
                mStreamView1.stopBackgroundPlay();
            } else {
                mStreamView1.enterBackground();
            }
        }
    }

    private void requestFileMsgText() {
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }

    public void viewInit() {
        mStreamView1.setMediaController(iMediaController);
        // The rectangle overlay is shown only when online and not in fly mode.
        if(online && !flyMode){
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);
        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);
        // Portrait uses aspect mode 0 for the second view, landscape uses mode 3.
        if (isPortrait) {
            mStreamView1.setAspectRatio(0);
        } else {
            mStreamView1.setAspectRatio(3);
        }
    }

    public void manualViewInit() {

        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.INVISIBLE);
        // 128 is the centre (neutral) stick position on the 0–255 channel scale.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onReset(Message msg) {
                // Only in hold mode do all four channels return to centre when the stick is
                // released.
                if (isHold) {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                }
            }

            @Override
            public void onCallback(Message msg) {
                // While the manual view is visible, the bundle's Channel3 and Channel4 are written
                // swapped into protocol channels 4 and 3.
                if (msg.what == 131078) {
                    Bundle bundle = msg.getData();
                    if(manualView.getVisibility() == View.VISIBLE) {
                        protocol1.setChannel1(bundle.getInt("Channel1"));
                        int nYawVal= bundle.getInt("Channel2");
                        // In obstacle-avoidance mode, channel 2 values above 128 are ignored, so
                        // the last accepted value is kept.
                        if (!mIsBiZhang||nYawVal<=128) {//比障状态下 大于128不设置
                            protocol1.setChannel2(bundle.getInt("Channel2"));
                        }
                        protocol1.setChannel3(bundle.getInt("Channel4"));
                        protocol1.setChannel4(bundle.getInt("Channel3"));
                    }
                }
            }
        });
    }


    public void hideRockerInit() {
        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);
        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int index, Point rockerPosition) {
                if(leftRudder_hide.getVisibility() == View.VISIBLE) {
                    // rightmode swaps which physical stick drives channels 1/2 and which drives
                    // channels 3/4. The right-stick listener mirrors this branch.
                    if (rightmode) {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    } else {
                        // Channel 3 is clamped to 0–255; the stick can report positions outside
                        // that range.
                        if(rockerPosition.y > 255) {
                            protocol1.setChannel3(255);
                        }else if(rockerPosition.y < 0) {
                            protocol1.setChannel3(0);
                        }else {
                            protocol1.setChannel3(rockerPosition.y);
                        }
                        protocol1.setChannel4(rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean touch) {

            }
        });
        rightRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int index, Point rockerPosition) {
                Dbug.i("HDManualCtrlActivityTAG","thread29:"+Thread.currentThread().getName() + " " + Thread.currentThread().getId()
                        +",main:"+getMainLooper().getThread().getName() + " "
                        + getMainLooper().getThread().getId());
                if(rightRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        if(rockerPosition.y > 255) {
                            protocol1.setChannel3(255);
                        }else if(rockerPosition.y < 0) {
                            protocol1.setChannel3(0);
                        }else {
                            // The byte cast does not change the value, because y has already been
                            // checked to be within 0–255 on this branch.
                            protocol1.setChannel3((byte) rockerPosition.y);
                        }
                        protocol1.setChannel4(rockerPosition.x);
                    } else {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean touch) {

            }
        });
    }

    private int frameRateTime;

    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int index, Point rockerPosition) {
                // The top stick sets only channel 4 (x axis), and only while it is visible.
                if(topRudder.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel4(rockerPosition.x);
                    Dbug.i("HDManualCtrlActivityTAG", "rockerPosition.x=" + rockerPosition.x);
                }
            }

            @Override
            public void onTouch(boolean b) {

            }
        });
    }

}

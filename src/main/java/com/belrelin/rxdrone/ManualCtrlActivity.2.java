package com.belrelin.rxdrone;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.IActions;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.libyuv.util.YuvUtil;
import com.micro.util.CommandManager;
import com.micro.view.annotation.ViewInject;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.MicroTrimView;
import com.belrelin.widget.MjpegView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Activity for flying by hand: holds the channel and trim state in protocol1 and protocolHuiYuan,
 * shows the live stream in two MjpegViews, and records stream frames to an AVI file.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    public MainApplication mApplication;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    @ViewInject(R.id.record_flag)
    private ImageView record_flag;
    @ViewInject(R.id.tvRecTime)
    private TextView tvRecTime;
    private int secondCount = 0;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private int dataWidth = 1280;
    private int dataHeight = 720;
    private int light = 0;
    private boolean issave;
    private Bitmap mBitmap;
    private BitmapFactory.Options mOptions;
    private float initHeight;
    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    private boolean noCardRecording = false;
    private boolean cameraType = true;
    private AVPlayer mAVPlayer;
    private boolean isRTSVoiceOpen = false;
    private SharedPreferences.Editor editor;
    private boolean rightmode;
    private boolean isPhotoStyle = false;
    private boolean isVideoTask = false;
    private boolean isPhotoTask = false;
    private final int MSG_NET_RECONNECT = 241;
    /**
     * Message codes 14, 241, 7, 8 and 10 fall through and do nothing. Every path returns false, so
     * the message is never marked as handled.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            int i = msg.what;
            // 14 and MSG_NET_RECONNECT are ignored here
            if (i != 14 && i != MSG_NET_RECONNECT) {
                if (i != 7 && i != 8 && i != 10) {
                    switch (i) {
                        case 1:
                            // While isHold is set, the stick channels keep their current values
                            // instead of going back to centre.
                            if (!isHold) {
                                // 128 is the centre of a 0 to 255 channel range, so all four
                                // sticks go back to neutral.
                                protocol1.setChannel1(128);
                                protocol1.setChannel2(128);
                                protocol1.setChannel3(128);
                                protocol1.setChannel4(128);
                            }
                            break;
                        case 2:
                            Dbug.i("PreviewActivityTAG", "ConnectionMSG:SERVICE_CMD_DISCONNECT_CTP-HD");
                            if (mApplication != null) {
                                mApplication.CloseSocket();
                            }
                            break;
                        case 9: {
                            // The result is discarded, so this message has no lasting effect.
                            ClientManager.getClient().isConnected();
                            break;
                        }
                        case 11:
                            finish();
                            break;
                        default:
                            // reset a single channel to its centre value
                            switch (i) {
                                case 20:
                                    if (!isHold) {
                                        protocol1.setChannel1(128);
                                    }
                                    break;
                                case 21:
                                    if (!isHold) {
                                        protocol1.setChannel2(128);
                                    }
                                    break;
                                case 22:
                                    if (!isHold) {
                                        protocol1.setChannel3(128);
                                    }
                                    break;
                                case 23:
                                    if (!isHold) {
                                        protocol1.setChannel4(128);
                                    }
                                    break;
                            }
                    }
                }
            }
            return false;
        }
    };
    private boolean isHold;
    private CommandManager mCommandManager;
    private CommandHub mCommandHub;
    /**
     * Main UI handler for record and photo requests, panorama steps and tip views. CommandHub is
     * fetched lazily on the first message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            if (mCommandHub == null) {
                mCommandHub = CommandHub.getInstance();
            }
            switch (msg.what) {
                // take video
                case 43968: {
                    // Status "0001" is the device mode. "0" leads to the video branch and "1" to
                    // the photo branch.
                    String devMode = mCommandManager.getDeviceStatus("0001");
                    Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                    if ("0".equals(devMode)) {
                        String devState = mCommandManager.getDeviceStatus("0027");
                        Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                        // Status "0027" drives the choice. "0" sends "0014" and any other known
                        // value sends "0015". An empty or "-1" value only asks for the status
                        // again, so nothing is toggled on unknown state.
                        if ("0".equals(devState)) {
                            mCommandHub.sendCommand("1", "0014", "1");
                        } else if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                            mCommandHub.sendCommand("1", "0015", "1");
                        } else {
                            mCommandHub.requestStatus("1", "0027");
                        }
                    } else {
                        // In the wrong mode this only requests the switch to mode "0" and sets
                        // isVideoTask. The record command itself is not sent here.
                        mCommandHub.sendCommand("1", "0001", "0");
                        isVideoTask = true;
                    }
                    break;
                }
                // take photo
                case 43969: {
                    String devMode = mCommandManager.getDeviceStatus("0001");
                    Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode);
                    if ("1".equals(devMode)) {
                        String devState = mCommandManager.getDeviceStatus("0009");
                        Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                        // Status "0009" drives the photo step. "0" sends "0013", "1" does nothing,
                        // and anything else asks for the status again.
                        if ("0".equals(devState)) {
                            mCommandHub.sendCommand("1", "0013", "1");
                        } else if ("1".equals(devState)) {
                        } else {
                            mCommandHub.requestStatus("1", "0009");
                        }
                    } else if ("0".equals(devMode) && "1".equals(mCommandManager.getDeviceStatus("0027"))) {
                        return false;
                    } else {
                        // In the wrong mode this requests mode "1" and sets isPhotoTask instead of
                        // taking the photo.
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                    }
                    break;
                }
                case 17:
                    waitting.setVisibility(View.GONE);
                    break;
                case 35:
                    // This ends one panorama step. Channel 4 goes back to centre, the pending
                    // repeat of 35 is removed, and after a 300 ms pause the next frame may start
                    // another step.
                    protocol1.setChannel4(128);
                    mHandler.removeMessages(35);
                    // This sleep runs on the handler's thread and blocks it for the whole 300 ms.
                    SystemClock.sleep(300);
                    isPanoramaA = true;
                    break;
                case 43971:
                    // msg.obj must be an Integer. A null or any other type throws when it is cast.
                    int status = (int) msg.obj;
                    break;
                case 29:
                    con_tips.setVisibility(View.GONE);
                    con_tips1.setVisibility(View.GONE);
                    tip_text3.setVisibility(View.GONE);
                    break;
                case 28:
                    mergeLocationVideo(song);
                    break;
            }
            return false;
        }
    });
    private int mCount = 0;
    private boolean candete = true;
    private boolean isNeedZoomImg = false;
    private int frameCount = 0;
    private int addFrameCount = 0;
    private boolean zoomRecording = false;
    /**
     * Receives frames from the zoom path. A frame is counted and zoomRecording is set only when
     * addData accepts it.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo streamInfo) {
            if (streamInfo != null) {
                if (mAVIStreamer != null) {
                    // Type 2 is the video track. Type 1 is used for audio in onAudio.
                    boolean result = mAVIStreamer.addData(2, streamInfo.getData(), streamInfo.getData().length);
                    if (!result) {
                        Dbug.i("PreviewActivityTAG", "zoom add data failed : " + frameCount + ", type : " + streamInfo.getType() + ", data size : " + streamInfo.getData().length);
                        return;
                    }
                    frameCount++;
                    ToastUtils.show(R.string.wait);
                    zoomRecording = true;
                }
                Dbug.i("PreviewActivityTAG", "zoom image success.seq : " + frameCount + ", type : " + streamInfo.getType() + ", data size : " + streamInfo.getData().length);
            } else {
                Dbug.i("52gggg", "stopRecording: ");
            }
        }

        @Override
        public void onError(int error, String msg) {
            Dbug.e("PreviewActivityTAG", "zoom image failed. code : " + error + ", message : " + msg);
            // Only error 1580 during an active recording ends it. Other errors are just logged.
            if (error == 1580 && mAVIStreamer != null && mAVIStreamer.isRecording()) {
                ToastUtils.show(R.string.savesuccess);
                Dbug.e("PreviewActivityTAG", "停止录像");
                zoomRecording = false;
                mAVIStreamer.stopRecording();
            }
        }
    };
    private AVIStreamer mAVIStreamer;

    private boolean Recording = false;
    /**
     * The queue is bounded at 1000 frames and holds raw frames waiting to be written by
     * runnable_save_video.
     */
    private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<>(1000);
    /**
     * Writer loop. With noCardRecording off it drains the whole queue once and then stops
     * recording. With it on it writes frames in batches of 30.
     */
    private Runnable runnable_save_video = new Runnable() {
        public void run() {
            Recording = true;
            while (Recording) {
                if (!noCardRecording) {
                    while (!mBufList.isEmpty()) {
                        // When no streamer exists, queued frames are thrown away instead of being
                        // written.
                        if (mAVIStreamer == null) {
                            mBufList.clear();
                            break;
                        }
                        // Clearing Recording here means the outer loop stops after this drain.
                        Recording = false;
                        if (isNeedZoomImg) {
                            StreamInfo streamInfo = new StreamInfo();
                            streamInfo.setData(mBufList.poll());
                            streamInfo.setType(2);
                            addZoomData(streamInfo);
                        } else {
                            byte[] frame = mBufList.poll();
                            boolean result = mAVIStreamer.addData(2, frame, frame.length);
                            if (!result) {
                                com.fh.util.Dbug.e("PreviewActivityTAG", "Write video failed");
                            }
                        }
                    }
                    // This is reached even when the queue was empty or mAVIStreamer is null. A
                    // null streamer makes this call throw.
                    mAVIStreamer.stopRecording();
                } else {
                    // Frames are written only once 30 are queued, so a partial batch waits for
                    // more frames.
                    if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                        for (int i = 0; i < 30; i++) {
                            if (isNeedZoomImg) {
                                StreamInfo streamInfo = new StreamInfo();
                                streamInfo.setData(mBufList.poll());
                                streamInfo.setType(2);
                                addZoomData(streamInfo);
                            } else if (mAVIStreamer != null) {
                                byte[] frame = mBufList.poll();
                                mAVIStreamer.addData(2, frame, frame.length);
                            }
                        }
                    }
                }
                // The loop sleeps 450 ms between checks only while fewer than 30 frames are
                // queued.
                if (mBufList.size() < 30) {
                    try {
                        SystemClock.sleep(450);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Called for each stream packet. It sets up sizes on the first decodable frame, feeds
     * panorama, detection and recording, and then draws the frame.
     */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {

        @Override
        public void onVideo(byte[] data, int streamType, int streamId) {

            // mFirst is cleared before decoding. If the first frame fails to decode, setup is
            // skipped for good.
            if (mFirst) {
                mFirst = false;
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                Display display = ManualCtrlActivity.this.getWindowManager().getDefaultDisplay();

                Point point = new Point();
                display.getSize(point);
                if (mBitmap == null) {
                    return;
                }
                // These locals hide the fields dataWidth and dataHeight. The fields stay at
                // 1280x720 and are the ones used later in this method.
                int dataWidth = mBitmap.getWidth();
                int dataHeight = mBitmap.getHeight();
                MainApplication.screenHeight = point.y;
                MainApplication.screenWidth = point.x;
                // Ratios map frame pixels to screen pixels. For example, a 1920 px wide screen
                // over a 1280 px frame gives 1.5.
                mWidthRatio = point.x / (dataWidth + 0.0f);
                mHeightRatio = point.y / (dataHeight + 0.0f);
                initHeight = MainApplication.screenHeight / 2.0f;
                // These use integer division before the float assignment. For example, a 1920 px
                // screen gives cBodyWidth 590, cPalmWidth 192 and pScreenWidth 960.
                cBodyWidth = (point.x * 4) / 13;
                cPalmWidth = point.x / 10;
                pScreenWidth = point.x / 2;
                mMat = new Mat(dataHeight, dataWidth, CvType.CV_8UC4);
                mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
            }

            if (yuvtest) {
                yuvtest = false;
                long oldtime = System.currentTimeMillis();
                // The buffer is sized from dataWidth squared rather than width times height.
                byte[] pixels1 = new byte[dataWidth * dataWidth * 3 / 2];
                YuvUtil.ARGBToNV12(data, pixels1, dataWidth, dataWidth, dataHeight);
                Dbug.i("yuv耗时测试", "onVideo: " + (System.currentTimeMillis() - oldtime));
            }

            if (isPanoramaA) {
                // Each panorama frame sets channel 4 to panoSpeed and schedules message 35 one
                // second later to centre it again.
                mHandler.sendEmptyMessageDelayed(35, 1000);
                protocol1.setChannel4(panoSpeed);
                // The frame is copied so the decode and saveMergePicture do not depend on the
                // caller's buffer.
                byte[] data1 = new byte[data.length];
                System.arraycopy(data, 0, data1, 0, data.length);
                bmp = BitmapFactory.decodeByteArray(data1, 0, data1.length, mOptions);

                saveMergePicture(bmp);

            }
            if (mDetectionHand || mDetectionFace) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
            }


            // After onPhoto, one video frame is used only to resize both views, and that frame is
            // not drawn or recorded.
            if (isPhotoStyle) {
                isPhotoStyle = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);

                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }

            // add data to AviStreamer
            if (noCardRecording) {
                // The frame is copied before it is handed to the recorder, because the caller's
                // buffer may be reused.
                byte[] data1 = new byte[data.length];
                System.arraycopy(data, 0, data1, 0, data.length);
                if (isNeedZoomImg) {
                    // 先将data添加到zoom缓存队列
                    StreamInfo streamInfo = new StreamInfo(2, dataWidth, dataHeight, data1);
                    addZoomData(streamInfo);
                } else {
                    // The data null check comes after data.length has already been read above.
                    if (mAVIStreamer != null && data != null) {
                        mAVIStreamer.addData(2, data1, data1.length);
                    }
                }
            }
            // front stream
            if (mAVPlayer.isFrontStreamPlaying() && streamId == 1) {
                switch (streamType) {
                    case 4: {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cameraType) {
                                    cameraType = true;
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                        }
                        break;
                    }
                    case 5: {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraType) {
                                    cameraType = false;
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                    case 2: {
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                }

            // rear stream
            } else if (2 == streamId && mAVPlayer.isRearStreamPlaying()) {
                switch (streamType) {
                    case 6: {
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                    case 7: {
                        if (mjpegView != null) {
                            mjpegView.drawBitmap(data, true);
                            mjpegView1.drawBitmap(data, true);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onAudio(byte[] data) {
            // add data to AviStreamer
            if (noCardRecording) {
                if (mAVIStreamer != null) {
                    mAVIStreamer.addData(1, data, data.length);
                }
            }

            if (isRTSVoiceOpen) {
                if (mjpegView != null) {
                    mjpegView.writeAudioData(data);
                }
            }
        }

        @Override
        public void onPhoto(byte[] data) {
            // This marks that a photo arrived, so the next onVideo resizes the views instead of
            // drawing.
            if (!isPhotoStyle) {
                isPhotoStyle = true;
            }
            if (mjpegView != null) {
                mjpegView.drawThumbnail(data);
            }
        }
    };
    private boolean mRefreshData = false;
    private boolean bFirstFrame_video = true;
    Lock lock_Gesture = new ReentrantLock();
    List<GestureInfo> mGestureInfos = new ArrayList<>();
    List<Rect> mRects = new ArrayList<>();
    Rect mRect = new Rect();
    Rect palmRect = new Rect(0, 0, 0, 0);
    private Bitmap bmp;
    private Mat mMat;
    private Mat mMatGray;
    private boolean mDetectionHand = false;
    private boolean mDetectionFace = false;
    private boolean mFirst = true;
    private boolean yuvtest;
    private Handler hRecTime;
    private Handler hRecFlag;
    String color = "";
    String colorG = "R";
    View.OnTouchListener onRectTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rectTouch(view, motionEvent);
            return true;
        }
    };
    View.OnTouchListener onRudderLTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rudderLTouch(view, motionEvent);
            return true;
        }
    };

    View.OnTouchListener onRudderRTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rudderRTouch(view, motionEvent);
            return true;
        }
    };
    View.OnTouchListener viewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v, event);
            return true;
        }
    };

    private View view;
    private int isTracker = 0;
    private int point_num = 0;
    private float downX = 0;
    private float downY = 0;
    private float mWidthRatio;
    private float mHeightRatio;
    private int panoSpeed;
    private boolean resetRotaton = false;

    private boolean isPanoramaA;
    /**
     * The cast is a no-op because 636 is already an int.
     */
    private int mWheelRadius = (int) (636);
    boolean shace = true;

    private Handler timeHandler = new Handler();
    int time;
    Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            time++;
            // This reposts itself with a 1 ms delay, so time counts handler runs rather than real
            // milliseconds.
            timeHandler.postDelayed(timerunnable, 1);
        }
    };
    Runnable recTimeThread = new Runnable() {
        @Override
        public void run() {
            // The old value is shown before the increment, so the display starts at 0.
            int temp = secondCount++;
            String time = Common.intToTime(temp);
            tvRecTime.setText(time);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };
    Runnable recFlagThread = new Runnable() {
        @Override
        public void run() {
            // The record flag blinks by switching between no background and time_stamp every 300
            // ms.
            if (isFlagShow) {
                record_flag.setBackgroundResource(0);
            } else {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };
    private boolean isFlagShow;
    boolean canLand = false;
    private final int face_model = 1;
    private final int body_model = 2;
    private final int unknow_model = -1;
    private final int plam_model = 4;
    private final int v_plam_model = 5;
    private boolean flyMode = false;
    private boolean followPalm = false;
    private boolean followFaceMode = false;
    private boolean isRecording = false;
    private boolean canRecord = true;
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            // With rightmode set, the keys swap: trim1CB saves to "trim2" and drives trim 1,
            // otherwise it saves to "trim1" and drives trim 4. It changes only protocol1.
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim2", nTrim);
                } else {
                    editor.putInt("trim1", nTrim);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim1(nTrim);
            } else {
                protocol1.setTrim4(nTrim);
            }
        }
    };

    /**
     * This mirrors trim1CB with the mapping reversed, and it also updates protocolHuiYuan.
     */
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim1", nTrim);
                } else {
                    editor.putInt("trim2", nTrim);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim4(nTrim);
                protocolHuiYuan.setTrim4(nTrim);
            } else {
                protocol1.setTrim1(nTrim);
                protocolHuiYuan.setTrim1(nTrim);
            }
        }
    };
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            // Both trim3CB and trim4CB save to "trim4" and set trim 2. Only trim4CB also updates
            // protocolHuiYuan.
            if (issave) {
                editor.putInt("trim4", nTrim);
                editor.commit();
            }
            Dbug.i("trimT", "trim3CB == " + issave + ", pos = " + nTrim);
            protocol1.setTrim2(nTrim);
        }
    };

    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int nTrim) {
            if (issave) {
                editor.putInt("trim4", nTrim);
                editor.commit();
            }
            protocol1.setTrim2(nTrim);
            protocolHuiYuan.setTrim2(nTrim);
        }
    };


    private boolean booleanConnect = false;
    private boolean longPress = false;
    private boolean motionPress = false;
    private int channel1 = 0xA5;
    private int channel2 = 0x55;
    private boolean classicalSend = true;
    public int MAX_VID_DURATION = 0;
    boolean selectedMusic = false;
    Song song;
    float scaleWidth = 1.0f;
    float oldScaleWidth = 1.0f;
    float oldAngleWidth = 0.0f;
    private int filterNumber = 0;
    private int splitNumber = 0;
    private boolean palmVideo = false;
    private boolean isFilter = false;
    private boolean isMVMode = false;
    private boolean isRotate = false;
    boolean firstRotate = true;
    private boolean isShowPtz = false;
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private float pivotoldX = 0.0f;
    private float pivotoldY = 0.0f;
    private int isSpeed = 0;
    @ViewInject(R.id.tip_text3)
    TextView tip_text3;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.con_tips)
    RelativeLayout con_tips;
    @ViewInject(R.id.con_tips1)
    RelativeLayout con_tips1;
    @ViewInject(R.id.waitting)
    TextView waitting;
    private float rudderLessX = 0.0f;
    private float rudderLessY = 0.0f;
    private boolean isRoker = false;
    boolean isfull = true;
    private PackageInfo info;

}

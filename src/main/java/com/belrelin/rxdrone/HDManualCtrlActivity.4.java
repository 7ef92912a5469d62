package com.belrelin.rxdrone;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import com.Util.SoundPoolHelper;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.opencv.openCVJni;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.RectView;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack{
    @Bind(R.id.tip_bizhang)
    LinearLayout tip_bizhang;
    private int dataWidth, dataHeight;
    private Bitmap mBitmap;
    private boolean mDetectionFace,mBiZhang, mIsBiZhang,mRefreshData,bFirstFrame_video;
    private Mat mMat, mMatGray;
    private ExecutorService faceBodyThreadExecutor;
    private List<Rect> mRects;
    private Rect mRect;
    private boolean isRokerSend;
    int[] m_handleVideoCodec;
    // Latest decoded frame and the copy the detection loops work on
    byte[] out_yuv420;
    byte[] temp_yuv420;
    private Handler sendHandler,workHandler;
    private Runnable rcRunnable;
    private int  i;
    private AvcDecoder mAvcDecoder ;
    public IjkVideoView mStreamView1;
    private RectView mRectView;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private String color;
    private String colorG;
    private int mWidthBase;
    private int mHeightBase;
    private float mWidthRatio;
    private float mHeightRatio;

    int biZhangTime, biZhangTimeFalse;
    long lastTime;

    private float cPalmWidth,cBodyWidth;

    private final Handler mHandler;

    private boolean firstChoose;

    private boolean decodecRunning;
    private final LinkedBlockingQueue<byte[]> mH264List;
    private int screenMianji;
    private void startDetectionBiZhang() {
        if (!mBiZhang) {
            firstChoose = true;
            mBiZhang = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            // A frame width of 640 uses a first parameter of 1.0. Any other width uses 2.0.
            if (dataWidth == 640) {
                openCVJni.biZhangInit(1.0, 1.2, 0.15, 0.6, false);
            } else {
                openCVJni.biZhangInit(2.0, 1.2, 0.15, 0.6, false);
            }
            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "\u7ebf\u7a0b-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mBiZhang) {
                        // Without a new decoded frame, the loop retries at once. In JPEG mode it
                        // waits for mBitmap instead.
                        if (!mRefreshData && !MainApplication.getApplication().getJPEG()) {
                            continue;
                        }
                        if(mBitmap==null &&  MainApplication.getApplication().getJPEG()){
                            SystemClock.sleep(10);
                            continue;
                        }
                        if(mApplication.getDeviceSettingInfo().getCameraType() != 0){
                            // A camera type other than 0 is not processed. The loop only checks
                            // again every 3 s.
                            SystemClock.sleep(3000);
                            continue;
                        }
                        if (MainApplication.getApplication().getJPEG()) {
                            if(mMat ==null)
                                continue;
                            Utils.bitmapToMat(mBitmap,mMat);
                            // In JPEG mode the detector gets the colour Mat itself. Unlike the
                            // face loop, no grey conversion is done here.
                            mMatGray=mMat;
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                mBitmap.recycle();
                                mBitmap = null;
                            }
                        } else {
                            // This takes the same class lock the decoder callback holds while
                            // swapping out_yuv420, so the detector works on a stable copy and not
                            // on a buffer being replaced.
                            synchronized(HDManualCtrlActivity.class) {
                                System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                            }
                            MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                        }
                        mRefreshData = false;
                        if (mMatGray == null)
                            continue;
                        // The default of 2 means that if the native call throws, the result falls
                        // into the branch that resets both counters and skips this frame.
                        int result = 2;
                        long starttime = System.currentTimeMillis();
                        try {
                            result = openCVJni.biZhangStabMat(mMatGray.nativeObj);
                        } catch (Exception e) {
                        }
                        Dbug.i("ggppptime", "\u907f\u969c\u8017\u65f6: " + (System.currentTimeMillis() - starttime));
                        // 1: obstacle detected, 0: clear, anything else resets both counters
                        if (result == 1) {
                            biZhangTime++;
                            biZhangTimeFalse = 0;
                        } else if (result == 0) {
                            biZhangTime = 0;
                            biZhangTimeFalse++;
                        } else {
                            biZhangTime = 0;
                            biZhangTimeFalse = 0;
                            continue;
                        }

                        // Three results of 1 in a row are needed before the warning starts, so a
                        // single noisy frame does not trigger it. Each such frame cancels any
                        // pending message 40.
                        if (biZhangTime > 2 && mBiZhang) {
                            mHandler.removeMessages(40);
                            mIsBiZhang = true;
                            protocolHuiYuan.setOVWarn(true);
                            long currentTime = SystemClock.currentThreadTimeMillis();
                            // The sound plays at most once per 1200 ms. currentThreadTimeMillis
                            // counts this thread's CPU time, not wall-clock time.
                            if (currentTime - lastTime > 1200) {
                                SoundPoolHelper.getInstance().play(3);
                                lastTime = currentTime;
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tip_bizhang.getVisibility() != View.VISIBLE) {
                                        tip_bizhang.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // Limit the throttle to its center value while an obstacle is seen
                            if ((protocol1.getChannel2() & 0xff) > 128) {
                                protocol1.setChannel2(128);
                            }

                        } else if (biZhangTimeFalse > 2) {
                            mHandler.sendEmptyMessageDelayed(40, 3000);
                        }
                    }
                    // The native state is released on the worker thread only after mBiZhang turns
                    // false and the loop exits.
                    openCVJni.biZhangStabRelease();
                }
            });

        }
    }
    private float pScreenWidth;
    private float initHeight;
    private void startDetectionFace() {
        mWidthBase = mStreamView1.getSurfaceWidth();
        mHeightBase = mStreamView1.getSurfaceHeight();
        pScreenWidth = mWidthBase / 2;
        initHeight = mHeightBase / 2;
        // This is 13/18 of the view area in integer arithmetic. For example, 1920 × 1080 × 13 / 18
        // = 1497600.
        screenMianji = mStreamView1.getWidth() * mStreamView1.getHeight() * 13 / 18;
        if (MainApplication.isGuangJiao){
            // These are integer divisions. For a 1920-wide view this gives 640 - 128 = 512 for the
            // body width and 192 - 50 = 142 for the palm width. In the other branch it gives 640 -
            // 120 = 520 and 192.
            cBodyWidth = (mStreamView1.getWidth()/3) - (mStreamView1.getWidth() / 15);
            cPalmWidth = (mStreamView1.getWidth() / 10)-50;
        }else {
            cBodyWidth = (mStreamView1.getWidth()/3) - (mStreamView1.getWidth() / 16);
            cPalmWidth = (mStreamView1.getWidth() / 10);
        }
        Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:"+cBodyWidth+" = "+mStreamView1.getHeight()+"  "+mStreamView1.getWidth()+" ,cPalmWidth"
                +"= "+ cPalmWidth);
        // Scale factors from frame coordinates to surface coordinates
        mWidthRatio = (float) mStreamView1.getSurfaceWidth()/ dataWidth;
        mHeightRatio = (float) mStreamView1.getSurfaceHeight()/ dataHeight;
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            isRokerSend = true;
            // The first send of rcRunnable runs 40 ms after following starts.
            sendHandler.postDelayed(rcRunnable, 40);
            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "\u7ebf\u7a0b-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());

                while (mDetectionFace) {
                    if(!mRefreshData && !MainApplication.getApplication().getJPEG()){
                        continue;
                    }
                    if(mBitmap==null &&  MainApplication.getApplication().getJPEG()){
                        SystemClock.sleep(10);
                        continue;
                    }
                    if(mApplication.getDeviceSettingInfo().getCameraType() != 0){
                        SystemClock.sleep(3000);
                        continue;
                    }
                    if (MainApplication.getApplication().getJPEG()) {

                        if(mMat ==null)
                            continue;
                        Utils.bitmapToMat(mBitmap,mMat);
                        if (mBitmap != null) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                    } else {
                        synchronized(HDManualCtrlActivity.class) {
                            System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                        }
                        MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                    }
                    mRefreshData=false;
                    if(mMatGray ==null)
                        continue;
                    long starttime = System.currentTimeMillis();
                    String result = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                    if(result==null)
                        continue;
                    // Result format: "x:y:w:h:color" entries separated by "---"; only green ones are followed
                    mRects.clear();
                    if (!result.isEmpty()) {
                        String[] resultRect = new String[100];
                        resultRect=result.split("---");
                        for (int i = 0 ;i<resultRect.length;i++) {
                            String[] rect = new String[5];
                            rect = resultRect[i].split(":");
                            Rect faceRect = new Rect();
                            // Each entry is x, y, width and height in frame pixels. These are
                            // turned into left, top, right and bottom, then scaled to surface
                            // coordinates.
                            faceRect.set((int) (Integer.parseInt(rect[0])*mWidthRatio),(int)  (Integer.parseInt(rect[1])  * mHeightRatio),
                                    (int) ((Integer.parseInt(rect[0])+Integer.parseInt(rect[2]))*mWidthRatio),(int) ((Integer.parseInt(rect[1])+Integer.parseInt(rect[3])) * mHeightRatio));
                            color =  rect[4];
                            // Once a green entry has been seen, colorG stays "G" in this code.
                            // After that, non-green entries are no longer drawn and message 1 is
                            // sent to workHandler after 10 ms.
                            if (color.equals("G") ){
                                colorG = "G";
                                mRects.add(faceRect);
                                sendFollowData(faceRect);
                            }else {
                                if (!colorG.equals("G")) {
                                    mRects.add(faceRect);
                                } else{
                                    workHandler.sendEmptyMessageDelayed(1, 10);
                                }
                            }
                        }

                    } else {
                        // No detections sends message 1 to workHandler after 180 ms.
                        workHandler.sendEmptyMessageDelayed(1, 180);
                        // An empty rect keeps the view drawing
                        mRects.add(new Rect(0,0,0,0));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRects,color);
                            }
                    });
                }
                // When following stops, the drawn rectangle is cleared on the UI thread.
                mRect.set(0, 0, 0, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRectView.setValue(mRect);
                    }
                });

            }
        });
    }
}
/**
 * The decoder object is created only once, but the WF_VCodec init and create calls run on every
 * call.
 */
private void initDecoder(){
    if (mAvcDecoder == null) {
        mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
    }
    WF_VCodec.WFVC_Init();
    WF_VCodec.WFVC_Create(m_handleVideoCodec);
}

/**
 * In JPEG mode frames arrive as bitmaps, so no H.264 decoding is started.
 */
private void startDecode() {
    if(MainApplication.getApplication().getJPEG())
        return;
    if (MainApplication.useMediacodec) {
        // The frame callback is registered only if none is set, so repeated starts do not add
        // handlers.
        if(!mAvcDecoder.checkCallback()){
            mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
                        @Override
                        public void onSuccess(String debugLog) {

                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onFrame(byte[] out_yuv420) {
                            synchronized(HDManualCtrlActivity.class) {
                                Dbug.i("MeidaDecodec","yuvI420ToNV21");
                                // The reference is swapped under the class lock that the detection
                                // loops use for copying. mRefreshData marks the frame as new for
                                // those loops.
                                HDManualCtrlActivity.this.out_yuv420 = out_yuv420;
                                mRefreshData = true;
                            }
                        }

                        @Override
                        public void onRate() {
                        }
                    }
            );
        }
        mAvcDecoder.initDecoder(dataWidth, dataHeight);
    } else {
        // The flag allows only one software decode thread. Setting it to false ends the thread,
        // which then empties the queue.
        if (!decodecRunning) {
            decodecRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "\u7ebf\u7a0b-Decode: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (decodecRunning) {
                        // Queued H.264 buffers are decoded in order. When the queue is empty, the
                        // thread sleeps 2 ms between checks.
                        if (!mH264List.isEmpty()) {
                            byte[] h264 = mH264List.poll();
                            h264ToYUV(h264);
                        } else {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mH264List.clear();
                }
            }).start();
        }
    }
}


}

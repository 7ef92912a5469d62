package com.belrelin.rxdrone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.utils.VideoManager;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.ManualView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.RectView;
import com.belrelin.widget.RockerBgView;
import java.util.List;

public class HDManualCtrlActivity extends BaseActivity implements IConstant,IActions,VideoManager.Callback, OnWifiCallBack
{

    @Bind(R.id.manualView)   ManualView manualView;

    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    RockerBgView leftRudder_hide;
    RockerBgView rightRudder_hide;

    private LinearLayout hide_layout;

    private TextView tvFPS;
    private Bitmap mBitmap;
    private boolean mDetectionHand;
    private int dataWidth;
    private int dataHeight;
    private ZHThinkjoyGesture mGesture;
    private boolean bFirstFrame_video;
    private Protocol1 protocol1;

    //for mRectView
    private int mWidthBase, mHeightBase;
    private RectView mRectView;
    private SeekBar musicProgress;
    private EditText editText;
    private float mWidthRatio, mHeightRatio;
    private Handler workHandler;
    private Handler sendHandler;
    private Runnable rcRunnable;
    private boolean mRefreshData;
    private MyProgressBar download_progress;
    private float pScreenWidth;
    private float initHeight;
    private float cBodyWidth;
    private float cPalmWidth;
    byte[] out_yuv420;
    byte[] temp_yuv420;

    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;

    private List<GestureInfo> mGestureInfos;
    private Rect mRect;
    private boolean candete;
    private float stopParam;
    /**
     * Starts gesture detection on the video stream and sizes the follow thresholds to the current
     * view. The detection thread is created only when mDetectionHand is false, but the view sizes
     * and the rcRunnable post are refreshed on every call.
     */
    private void startDetectionHand()
    {
        if (mGesture == null)
        {
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }

        //for mRectView
        mWidthBase = mStreamView1.getSurfaceWidth();
        mHeightBase = mStreamView1.getSurfaceHeight();
        pScreenWidth = mWidthBase / 2;
        initHeight = mHeightBase /2;
        // Any hand or body box larger than 13/18 of the view area is ignored by sendFollowData.
        // For example, a 1280x720 view gives 1280*720*13/18 = 665600.
        screenMianji = mStreamView1.getWidth()* mStreamView1.getHeight()*13/18;
        if(MainApplication.isGuangJiao)
        {
            // The wide-angle camera uses a smaller reference body width and a palm width 50 px
            // lower than the normal lens.
            cBodyWidth = mStreamView1.getWidth() / 3 - mStreamView1.getWidth() /15;
            cPalmWidth = mStreamView1.getWidth() / 10 -50;
        }else {
            cBodyWidth = mStreamView1.getWidth() / 3 - mStreamView1.getWidth() / 16;
            cPalmWidth = mStreamView1.getWidth() / 10;
        }
        Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:" + cBodyWidth+" = " +mStreamView1.getHeight()+" cPalmWidth: "+mStreamView1.getWidth()+" = " +cPalmWidth);
        // These ratios map detector frame coordinates to surface pixels. For example, a 1280-wide
        // surface with 640-wide data gives a ratio of 2.0, so box x=100 is drawn at 200.
        mWidthRatio = (float) mStreamView1.getSurfaceWidth() / dataWidth;
        mHeightRatio = (float) mStreamView1.getSurfaceHeight() / dataHeight;
        sendHandler.postDelayed(rcRunnable, 40);

        if (! mDetectionHand)
        {
            mDetectionHand = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            // This single worker runs until mDetectionHand turns false. The hit counters live in
            // it, so each counts consecutive frames of one gesture.
            new Thread(new Runnable()
            {
                int yeahCount = 0;
                int okCount = 0;
                int palmCount = 0;
                final int YEAH_MAX = 3;

                @Override
                public void run()
                {
                    Dbug.i("ggppptime","线程-DetectionHand: "+Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionHand)
                    {
                        // A frame is processed only when new YUV data has been flagged or the JPEG
                        // path is active. In JPEG mode the worker waits in 10 ms steps until a
                        // bitmap exists.
                        if (mRefreshData || MainApplication.getApplication().getJPEG())
                        {
                            if (mBitmap == null && MainApplication.getApplication().getJPEG()){
                                SystemClock.sleep(10);
                                continue;
                            }
                            // For any camera type other than 0, detection is skipped and
                            // re-checked every 4 s.
                            if (BaseActivity.mApplication.getDeviceSettingInfo().getCameraType()  != 0)
                            {
                                SystemClock.sleep(4000);
                                continue;
                            }
                        } else {
                            continue;
                        }

                        mGestureInfos.clear();

                        try {
                            if (MainApplication.getApplication().getJPEG() && mBitmap != null) {
                                mGesture.gestureDetect(mBitmap, mGestureInfos);
                            } else {
                                // The copy takes the class monitor, so the writer of out_yuv420
                                // must lock the same monitor. The detector then reads a stable
                                // snapshot in temp_yuv420 while new frames keep arriving.
                                synchronized (HDManualCtrlActivity.class) {
                                    System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                }
                                mGesture.gestureDetect(temp_yuv420, 1, dataWidth, dataHeight, mGestureInfos);
                                Dbug.d("startDetectionHand", "###startDetectionHand###mGestureInfos =" + mGestureInfos.size());
                            }
                        } catch (Exception e)
                        {
                            Dbug.i("ggppptime","Exception: "+e.getMessage());
                            continue;
                        }

                        //for mRectView
                        mRect.set(0, 0, 0, 0);
                        if (mGestureInfos.size() > 0)
                        {
                            // Only the first detected gesture is used. Any others in the list are
                            // ignored.
                            GestureInfo gestureInfo = mGestureInfos.get(0);
                            //不可检测图案，所有框都是空的
                            if(!candete)
                            {
                                mRect.set(0, 0, 0, 0);
                            }
                            switch (gestureInfo.type)
                            {
                                case 0:
                                    yeahCount = 0;
                                    palmCount = 0;
                                    okCount = 0;
                                    break;
                                case 2: // OK
                                    // Corner 0 is top-left and corner 1 is bottom-right, both
                                    // scaled to surface pixels before drawing or following.
                                    mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                            (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));

                                    Dbug.d("startDetectionHand", "###startDetectionHand###OK =" + palmVideo);
                                    if (followPalm )
                                    {
                                        sendFollowData(mRect);
                                    }
                                    // 拍视频
                                    if (palmVideo && okCount > 3)
                                    {
                                        // When candete is false the gesture is still counted, but
                                        // the box is hidden and no broadcast is sent.
                                        if (candete)
                                        {
                                            mRect.set(0, 0, 0, 0);
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_takevideo");
                                            sendBroadcast(intent);
                                            okCount = 0;
                                        }else
                                        {
                                            mRect.set(0, 0, 0, 0);
                                        }
                                    }
                                    // Any frame of a different gesture resets the other two
                                    // counters, so only an unbroken run can trigger an action.
                                    okCount ++;
                                    yeahCount = 0;
                                    palmCount = 0;
                                    break;
                                case 1: // PALM
                                    mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                            (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio),
                                            (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));

                                    Dbug.d("startDetectionHand", "###startDetectionHand###PALM =" + palmVideo);
                                    if (followPalm)
                                    {
                                        sendFollowData(mRect);
                                    }
                                    // 拍视频
                                    if (palmVideo && palmCount > 3)
                                    {
                                        if (candete)
                                        {
                                            mRect.set(0, 0, 0, 0);
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_takevideo");
                                            sendBroadcast(intent);
                                            palmCount = 0;
                                        }else
                                        {
                                            mRect.set(0, 0, 0, 0);
                                        }
                                    }
                                    palmCount ++;
                                    yeahCount = 0;
                                    okCount = 0;
                                    break;
                                case 3:
                                    if (followPalm)
                                    {
                                        mRect.set(0, 0, 0, 0);
                                    }

                                    // 拍照
                                    if (flyMode && palmVideo)
                                    {
                                        mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        // With YEAH_MAX = 3, the photo broadcast fires on the
                                        // fifth consecutive frame of this gesture.
                                        if (yeahCount > YEAH_MAX) {
                                            if (candete) {
                                                mRect.set(0, 0, 0, 0);
                                                Intent intent = new Intent();
                                                intent.setAction("gesture_take");
                                                sendBroadcast(intent);
                                                yeahCount = 0;
                                            } else {
                                                mRect.set(0, 0, 0, 0);
                                            }
                                        }
                                    }
                                    yeahCount ++;
                                    palmCount = 0;
                                    okCount = 0;
                                    break;
                                default:
                                    yeahCount = 0;
                                    palmCount = 0;
                                    okCount = 0;
                                    break;

                            }
                        } else {
                            if (followPalm)
                            {
                                // With nothing detected while following, message 1 is queued after
                                // 80 ms.
                                workHandler.sendEmptyMessageDelayed(1,80);
                            }
                            mRect.set(0, 0, 0, 0);
                        }


                        // mRect is shared with the UI thread, and this worker may change it again
                        // before the posted runnable reads it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRectView.setValue(mRect);
                            }
                        });


                        mRefreshData = false;
                    }

                    // When the loop exits, the box is cleared once so no stale rectangle stays on
                    // screen.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            }).start();
        }
    }
    private int firstCenterW;
    private boolean firstChoose;
    private boolean firstFollow;
    private int screenMianji;
    private int i;
    private boolean flyMode;
    private boolean isRokerSend;
    private boolean followFaceMode;
    private boolean palmVideo;
    private boolean followPalm;
    /**
     * Turns a detected box into stick values on protocol1. Nothing is sent while the user touches
     * the manual view, when the box is empty, or when the box is larger than screenMianji.
     */
    private void sendFollowData(Rect rect)
    {
        if(workHandler ==null)
        {
            return;
        }
        if(manualView.isOnTouch())
        {
            return;
        }
        int rectWidth = rect.right - rect.left;
        int rectHeight = rect.bottom - rect.top;

        int mianji = rectWidth * rectHeight;
        if(mianji > screenMianji)
        {
            return;
        }
        if(rect.right == 0 && rect.left == 0 || rectHeight == 0)
        {
            return;
        }
        int X = rect.left+rectWidth/2;
        int Y = 0;
        // The first box after firstChoose sets a reference centre. Following starts only after the
        // hand moves at least 80 px from it.
        if (firstChoose)
        {
            firstCenterW = X;
            firstChoose =false;
            firstFollow = true;
        }
        if (firstFollow)
        {
            if(AppUtils.getDistance(X, firstCenterW) < 80)
            {
                return;
            }else
                firstFollow = false;
        }
        float initWidth;
        if (flyMode ||followFaceMode)
        {
            Y = rect.top + rectHeight/2;
            initWidth = cPalmWidth -4;
        }else
        {
            // In body mode the aim point is lifted 50 px, unless that would push it above the top
            // edge.
            if (rect.top + rectHeight/2 < 50) {
                Y = rect.top + rectHeight / 2;
            } else {
                Y = rect.top + rectHeight / 2 - 50;
            }
            initWidth = cBodyWidth+25;
        }
        // Pending timed messages are dropped before new ones are queued, so each frame leaves at
        // most one of each pending.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        final int yuntaiRF = 128;

        if(flyMode)
        {
            int yunhang = 128;
            // A dead zone of 70 px either side of centre keeps yaw at 128. Outside it, X maps
            // linearly over the width: on a 1280-wide surface, X=200 gives 200*256/1280 = 40.
            if( X < pScreenWidth - 70 && X> 0)
            {
                yunhang = X * 256 / mWidthBase; //0--255
                Dbug.i("gestureData左右xiangzuo","= "+X * 256/mWidthBase);
            }else if( X > pScreenWidth + 70 && X < mWidthBase)
            {
                yunhang = X * 256 / mWidthBase;  // 0--255
                Dbug.i("gestureData左右xiangyou","= "+X * 256/mWidthBase);
            }
            protocol1.setChannel4(yunhang,5);

            workHandler.sendEmptyMessageDelayed(1,120);

            int xiafu = 128;
            //上下
            if(Y > (initHeight + 30) && Y < mHeightBase){
               // Below the centre band the value falls toward 0 at the bottom edge. With height
               // 720, initHeight 360 and Y=500: 220*128/330 = 85.
               xiafu  = (int) ((mHeightBase - Y) * 128 / (mHeightBase - initHeight-30));
                Dbug.i("gestureData上下xia",Y+" "+initHeight+"= "+ (int) ((mHeightBase - Y) * 128 / (mHeightBase - initHeight-30)));
            }else if(Y < (initHeight-30)  && Y > 0)
            {
                // Above the band the value rises toward 256 at the top edge. With Y=100 and the
                // same sizes: 256-(100/330)*128 ≈ 217.
                xiafu  = (int) (256 - (Y/(initHeight-30))*128);
                Dbug.i("gestureData上下shang",Y+" "+initHeight+"= "+ (int)(256- (Y/(initHeight-30))*128));
            }
            protocol1.setChannel3(xiafu,5);
        }else {
            //方位
            int yunhang = 128;
            if( X < pScreenWidth - 70 && X> 0)
            {
                yunhang = X * 256 / mWidthBase; //0--255
                Dbug.i("gestureData左右xiangzuo","= "+X * 256/mWidthBase);
            }else if( X > pScreenWidth + 70 && X < mWidthBase)
            {
                yunhang = X * 256 / mWidthBase;  // 0--255
                Dbug.i("gestureData左右xiangyou","= "+X * 256/mWidthBase);
            }
            protocol1.setChannel4(yunhang,5);

            //前后：大于128前进，小于128后退，128为停
            stopParam = 0;
            int qianhou = 128;
            // A box narrower than the reference means the target is farther away, so the value
            // rises above 128 to move forward. With initWidth 200 and rectWidth 100:
            // (188-100)*128/170+128 = 194.
            if( (rectWidth < (initWidth - 10)&& rectWidth >= 20))
            {
                stopParam = 1;
               qianhou = (int) (((initWidth - 12)-rectWidth)*128/(initWidth-30) + 128);
               Dbug.i("gestureData前后Testqian", "= " + qianhou + " ,initWidth= " + initWidth);
            }else if((rectWidth > (initWidth+12) && rectWidth < initWidth*2))
            {
                stopParam = 2;
                qianhou = (int) (((initWidth+12)-rectWidth)*128/(initWidth-12) + 128);
                Dbug.i("gestureData前后Testhou", "= " + qianhou + " ,initWidth= " + initWidth);
            }else if( rectWidth <= 20)
            {
                stopParam = 1  ;
                qianhou = 255;
                Dbug.i("gestureData前后qianjin", "= 255 ,initWidth= " + initWidth+" ,rectWidth= "+rectWidth);
            } else if(rectWidth>= initWidth*2)
            {
                stopParam = 2;
                qianhou = 0;
                Dbug.i("gestureData前后houjin", "= 0 ,initWidth= " + initWidth+" ,rectWidth= "+rectWidth);
            }

            // Values from 130 to 137 are raised to 138. Nonzero movement therefore starts at 138
            // or above, while 126 to 129 pass unchanged as near-stop. Output is also kept between
            // 30 and 236.
            if(qianhou < 126 && qianhou>= 125)
            {
                qianhou = 125;
            }else if(qianhou > 129 && qianhou<138)
            {
                qianhou = 138;
            }else if( qianhou>236){
                qianhou = 236;
            }
            else if( qianhou < 30)
            {
                qianhou = 30;
            }

            protocol1.setChannel2(qianhou,7);

            //上下：只记录，不发送
            if(Y > (initHeight + 80) && Y < mHeightBase){
                Dbug.i("gestureData上下xia",Y+" "+initHeight+"= "+ (int) ((mHeightBase - Y) * 128 / (mHeightBase - initHeight-30)));
            }else if(Y < (initHeight-80)  && Y > 0){
                Dbug.i("gestureData上下shang",Y+" "+initHeight+"= "+ (int)(256- (Y/(initHeight-30))*128));
            }
            // Outside flyMode the vertical channel always stays at the neutral 128. The Y values
            // above are only logged.
            protocol1.setChannel3(yuntaiRF, 4);
            // Follow-up messages are queued at staggered delays. The removeMessages calls above
            // clear any that a previous frame queued.
            workHandler.sendEmptyMessageDelayed(20, 70);
            workHandler.sendEmptyMessageDelayed(21, 260);
            workHandler.sendEmptyMessageDelayed(22, 80);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }
    }

    private void initView()
    {
        mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1);
        mStreamView = (IjkVideoView) findViewById(R.id.videoview);

        mRectView = (RectView) findViewById(R.id.rect_view);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);

        tvFPS = (TextView) findViewById(R.id.text_view);
        musicProgress = (SeekBar)findViewById(R.id.music_player_progress);
        download_progress = (MyProgressBar)findViewById(R.id.download_progress);
        mRectView.setOnTouchListener(onRectTouch);
        mStreamView1.setOnTouchListener(viewTouch);
        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
}

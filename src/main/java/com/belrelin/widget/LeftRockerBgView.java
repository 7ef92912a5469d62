/*
 * Draws a joystick knob inside a wheel and turns touches into two 0..255 channel values for a
 * RudderListener. The geometry (knob radius, travel radius, rest point and the offsets of the
 * travel square's top-left corner) is derived from the laid-out child views when the window gains
 * focus or visibility changes; until then the 185-pixel defaults stand. onTouchEvent moves the
 * knob and reports the channels. setCtrlPoint works the other way, placing the knob from channel
 * values supplied from outside, and setHold parks it below the rest point. All positioning is done
 * by calling layout on the child images directly.
 */
package com.belrelin.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.fh.listener.RudderListener;
import com.fh.util.MathUtils;
import com.belrelin.rxdrone.R;

public class LeftRockerBgView extends RelativeLayout {
    private Context mContext;
    private boolean isStop = false;

    private ImageView rudderBtn;
    private ImageView rudderBtnWheel;

    /**
     * These values only hold until onWindowFocusChanged or onVisibilityChanged replaces the rest
     * and centre points, which happens once the knob has a width.
     */
    private Point mRockerPosition = new Point(185, 185);
    /**
     * The knob's rest point: touch-down and release snap the knob here, and setCtrlPoint replaces
     * it with the point derived from incoming channel values.
     */
    private Point mCtrlPoint = new Point(185, 185);
    /**
     * The fixed reference for the touch-down hit test; unlike mCtrlPoint, setCtrlPoint does not
     * move it.
     */
    private Point centerPoint = new Point(185, 185);

    private int mRudderRadius = 40;
    private int mWheelRadius = 200;
    /**
     * Normally twice mWheelRadius; the channel formulas divide 256 by it.
     */
    private float mWheelDiameter = mWheelRadius * 2f;
    /**
     * offsetX and offsetY are the top-left corner of the square of side mWheelDiameter around the
     * rest point, so a knob coordinate minus its offset runs 0..mWheelDiameter.
     */
    private int offsetX;
    private int offsetY;
    private RudderListener listener = null;
    public static final int ACTION_RUDDER = 1;


    /**
     * Number of samples kept per axis in xQueue and yQueue.
     */
    private int queueLen = 9;
    private float[] xQueue = new float[queueLen];
    private float[] yQueue = new float[queueLen];
    //油门是否锁住
    private boolean isHold;

    public LeftRockerBgView(Context context) {
        super(context);
        this.mContext = context;

        initView();
        initQueue();
    }

    public LeftRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        initView();
        initQueue();
        initValue(attrs);

        // Only this constructor, the one used for XML inflation, keeps the screen on and makes the
        // view focusable.
        this.setKeepScreenOn(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public LeftRockerBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        initView();
        initQueue();
        initValue(attrs);
    }

    private void initValue(AttributeSet attrs) {
    }


    public int getmRudderRadius() {
        // Refreshes the cached radius from the knob's current width, so before layout, when the
        // width is 0, it sets and returns 0.
        if (rudderBtn != null)
            mRudderRadius = rudderBtn.getWidth() / 2;

        return mRudderRadius;
    }

    public int getmWheelRadius() {
        if (rudderBtnWheel != null) {
            // Overwrites the travel radius derived on focus, which subtracts 0.8 knob widths, with
            // half the whole wheel width; touch handling and setCtrlPoint use whichever value was
            // set last.
            mWheelRadius = rudderBtnWheel.getWidth() / 2;
            mWheelDiameter = rudderBtnWheel.getWidth();
        }
        return mWheelRadius;
    }

    public int getWheelRadius() {
        return mWheelRadius;
    }

    public void setWheelRadius(int rudderRadius) {
        this.mWheelRadius = rudderRadius;
        mWheelDiameter = this.mWheelRadius * 2f;
    }

    public Point getCtrlPoint() {
        return mCtrlPoint;
    }

    public void setCtrlPoint(Point point) {
        // xAVGf and yAVGf record the sample and return it unchanged, so no smoothing happens here.
        float x = xAVGf(point.x);
        float y = yAVGf(point.y);

        // scale the 0..255 channel value to the wheel, truncated before the offset is added
        x = (int) (x * mWheelRadius / 128f);
        y = (int) (y * mWheelRadius / 128f);

        // With radius 136 and offsetX = ctrl.x - 136, channel 128 scales to 136, and adding the
        // offset gives back the centre x; channel 0 gives the left edge.
        x = x + offsetX;
        y = y + offsetY;

        // The rest point itself moves to the commanded position, so later releases return the knob
        // here rather than to centerPoint.
        mCtrlPoint = new Point((int) x, (int) y);
        mRockerPosition = new Point(mCtrlPoint);
        if (mRockerPosition != null)
            setRockerPosition(mRockerPosition);

        postInvalidate();
    }


    private void initView() {
        inflate(mContext, R.layout.widget_top_rudder, this);
        rudderBtnWheel = (ImageView) findViewById(R.id.rudderTBtnWheel);
        rudderBtn = (ImageView) findViewById(R.id.rudderTBtn);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    private void setRockerPosition(Point rockerPosition) {
        if (rockerPosition == null)
            return;

        // Lays the knob out as a square of side 2*mRudderRadius centred on the point, in this
        // layout's coordinates.
        int left = rockerPosition.x - mRudderRadius;
        int top = rockerPosition.y - mRudderRadius;

        int right = rockerPosition.x + mRudderRadius;
        int bottom = rockerPosition.y + mRudderRadius;

        rudderBtn.layout(left, top, right, bottom);
        rudderBtn.postInvalidate();
        postInvalidate();
    }

    public void setWheelPosition(Point centerPosition) {
        // Uses the wheel's current width, so before layout the wheel collapses to a zero-size box
        // at the point.
        int rudderWheelRadius = rudderBtnWheel.getWidth() / 2;
        int left = centerPosition.x - rudderWheelRadius;
        int top = centerPosition.y - rudderWheelRadius;

        int right = centerPosition.x + rudderWheelRadius;
        int bottom = centerPosition.y + rudderWheelRadius;

        rudderBtnWheel.layout(left, top, right, bottom);
        rudderBtnWheel.postInvalidate();
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int channel1 = 128;
        int channel2 = 128;
        // Distance from the fixed centre; it is used only for the down hit test and to choose the
        // move branch.
        int len = MathUtils.getLength(centerPoint.x, centerPoint.y, x, y);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down outside the travel circle is consumed without moving the knob or notifying
            // the listener, and down stays false.
            if (len > mWheelRadius)
                return true;

            // Touch-down snaps the knob to the rest point; the channels keep their defaults, so
            // the listener receives 128,128.
            mRockerPosition.set(mCtrlPoint.x, mCtrlPoint.y);
            down = true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (len <= mWheelRadius) {
                // Only x follows the finger. y is pinned to the rest point's height, so on a move
                // channel2 depends only on where the rest point sits.
                mRockerPosition.set((int) x, mCtrlPoint.y);
            } else {
                // Outside the circle, the knob takes the x of the point that
                // MathUtils.getBorderPoint returns for mCtrlPoint, the finger and the radius.
                Point point = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
                if (!MathUtils.inCircle(point.x, point.y, mCtrlPoint, mWheelRadius)) {
                    point = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
                }
                mRockerPosition.set(point.x, mCtrlPoint.y);
            }
            // With a diameter of 272, a knob at offsetX+136 gives 136*256/272 = 128; at the right
            // edge 272 gives 256, which is clamped to 255 below.
            channel1 = (int) ((mRockerPosition.x - offsetX) * (256f / mWheelDiameter));
            // y is inverted because screen y grows downwards: the top edge gives 256, clamped to
            // 255, and the bottom edge gives 0.
            channel2 = (int) ((mWheelDiameter - (mRockerPosition.y - offsetY)) * (256f / mWheelDiameter));
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isHold) {
                // With hold on, x springs back but the knob keeps its current height.
                mRockerPosition = new Point(mCtrlPoint.x, mRockerPosition.y);
            } else {
                mRockerPosition = new Point(mCtrlPoint);
            }

            // On release y is inverted as it is on move, so the same rocker height never yields a
            // different channel2 here. With the wheel radius 100 and the rocker back at centre,
            // both channels come out as 128.
            channel1 = (int) (((mRockerPosition.x - offsetX) / (2f * mWheelRadius)) * 256);
            channel2 = (int) ((mWheelDiameter - (mRockerPosition.y - offsetY)) * (256f / mWheelDiameter));
            down = false;
        }

        if (mRockerPosition != null) {
            setRockerPosition(mRockerPosition);
            if (listener != null) {
                // Every handled event reports, with each channel clamped to 0..255. Other actions,
                // such as cancel, report 128,128 and leave the knob where it is.
                listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(channel1 > 255 ? 255 : (channel1 < 0 ? 0 : channel1), channel2 > 255 ? 255 : (channel2 < 0 ? 0 : channel2)));
            }
        }

        postInvalidate();

        return true;
    }



    //设置是否进行油门锁定，如果为true，进行锁定
    public void setHold(boolean isHold) {
        this.isHold = isHold;

        if (this.isHold) {//如果锁定了
            // Parks the knob one wheel radius below the rest point. With the rest point at centre,
            // channel2 = (D - 2R)*256/D = 0. Only the knob moves; the listener hears nothing until
            // the next touch event.
            mRockerPosition = new Point(mCtrlPoint.x, mCtrlPoint.y + getWheelRadius());
        } else {//如果不锁定
            mRockerPosition = new Point(mCtrlPoint);
        }

        setRockerPosition(mRockerPosition);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (rudderBtn == null)
                return;

            // Before layout the knob has no width and every derived value would be zero, so the
            // old geometry is kept.
            if (rudderBtn.getWidth() == 0)
                return;

            mRudderRadius = rudderBtn.getWidth() / 2;
            // The rest point is the knob's laid-out centre; centerPoint shares this same Point
            // object.
            mCtrlPoint = new Point(rudderBtn.getLeft() + mRudderRadius, rudderBtn.getTop() + mRudderRadius);
            centerPoint = mCtrlPoint;
            double dis = rudderBtn.getWidth() * 0.8;
            // The travel radius is half the wheel minus 0.8 knob widths; for example, a wheel of
            // 400 and a knob of 80 give 200 - 64 = 136.
            mWheelRadius = (int) (rudderBtnWheel.getWidth() / 2 - dis);
            mWheelDiameter = mWheelRadius * 2;
            offsetX = mCtrlPoint.x - mWheelRadius;
            offsetY = mCtrlPoint.y - mWheelRadius;

            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSpeed(int speed) {
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (rudderBtn == null)
            return;
        if (rudderBtn.getWidth() == 0)
            return;

        // Same derivation as on window focus, with its zero-width check, so a call before
        // layout keeps the geometry it had.
        mRudderRadius = rudderBtn.getWidth() / 2;
        mCtrlPoint = new Point(rudderBtn.getLeft() + mRudderRadius, rudderBtn.getTop() + mRudderRadius);
        centerPoint = mCtrlPoint;
        double dis = rudderBtn.getWidth() * 0.8;
        mWheelRadius = (int) (rudderBtnWheel.getWidth() / 2 - dis);
        mWheelDiameter = mWheelRadius * 2;
        offsetX = mCtrlPoint.x - mWheelRadius;
        offsetY = mCtrlPoint.y - mWheelRadius;
    }

    // 初始化队列队
    private void initQueue() {
        // Fills both histories with zeros, so the first averages are pulled towards 0.
        for (int i = 0; i < queueLen; ++i)
            xQueue[i] = 0;

        for (int i = 0; i < queueLen; ++i)
            yQueue[i] = 0;
    }

    /**
     * Moving average: shifts the history left, appends x and divides by queueLen. On a fresh
     * queue, x = 90 returns 90/9 = 10.
     */
    private float xAVG(float x) {
        float rtn = 0;

        for (int i = 1; i < queueLen; ++i) {
            xQueue[i - 1] = xQueue[i];
            rtn += xQueue[i - 1];
        }

        xQueue[queueLen - 1] = x;

        rtn += x;
        return rtn / queueLen;
    }

    /**
     * The same moving average over the y history.
     */
    private float yAVG(float y) {
        float rtn = 0;

        for (int i = 1; i < queueLen; ++i) {
            yQueue[i - 1] = yQueue[i];
            rtn += yQueue[i - 1];
        }

        yQueue[queueLen - 1] = y;

        rtn += y;
        return rtn / queueLen;
    }

    /**
     * Stores x as the newest sample and returns it unaltered.
     */
    private float xAVGf(float x) {
        for (int i = 1; i < queueLen; ++i) {
            xQueue[i - 1] = xQueue[i];
        }

        xQueue[queueLen - 1] = x;
        return x;
    }

    /**
     * Stores y as the newest yQueue entry and returns it unaltered.
     */
    private float yAVGf(float y) {
        for (int i = 1; i < queueLen; ++i) {
            xQueue[i - 1] = xQueue[i];
        }

        yQueue[queueLen - 1] = y;
        return y;
    }

    /**
     * True from an accepted touch-down until release; getState exposes it.
     */
    private boolean down = false;

    public boolean getState() {
        return down;
    }


}

/*
 * Turns touches on the wheel into a pair of channel values and turns those values back into a knob
 * position. onTouchEvent and onTouchHide map a point through toChannel. sendChannels records the
 * pair in lastChannels, places the knob with moveKnob and tells the listener, while setCtrlPoint
 * only records and places it. measureWheel has to run before any mapping, because the centre and
 * radius come from the wheel image's current layout. In line mode, touches build a path in the
 * PathView instead; on release, trackStep replays its segments on the main-thread handler until
 * stopTrack cancels it and centres the stick.
 */
package com.belrelin.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelin.rxdrone.R;
import com.fh.listener.RudderListener;

import java.util.List;

/**
 * A two-axis stick: the knob's place in the wheel gives x and y channel values (0..255, 128 in the
 * middle, up is high) to its {@link RudderListener}. In track mode a line drawn on the wheel is
 * flown: the stick follows the line's direction, one step every 40 ms.
 */
public class RockerBgView extends RelativeLayout {
    /**
     * Passed as the first argument of every onSteeringWheelChanged call this view makes.
     */
    public static final int ACTION_RUDDER = 1;
    private static final int TRACK_STEP_MS = 40;
    /**
     * Channel offset of a track step: each step sends a unit direction times 64, so its values
     * stay between 64 and 192.
     */
    private static final int TRACK_AMPLITUDE = 64;

    private ImageView rudderBtn;
    private ImageView rudderBtnWheel;
    private PathView pathView;
    private RudderListener listener;

    private Point mCtrlPoint = new Point(0, 0);
    /**
     * Starts at 1, not 0, so toChannel and moveKnob never divide by zero before the wheel has been
     * measured.
     */
    private int mWheelRadius = 1;

    private boolean down;
    private boolean isHold;
    private boolean isMotion;
    private boolean drawLineEnable;
    /**
     * The last pair sent or shown; onLayout uses it to put the knob back, and release uses it to
     * keep a held throttle.
     */
    private Point lastChannels = new Point(128, 128);

    /**
     * Runs on the main looper, the same thread as touch events, so the track fields are only ever
     * touched from one thread.
     */
    private final Handler trackHandler = new Handler(Looper.getMainLooper());
    private List<PointF> track;
    private int trackIndex;

    public RockerBgView(Context context) {
        this(context, null);
    }

    public RockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_rudder, this);
        rudderBtnWheel = (ImageView) findViewById(R.id.rudderBtnWheel);
        rudderBtn = (ImageView) findViewById(R.id.rudderBtn);
        pathView = (PathView) findViewById(R.id.rudderPath);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    /**
     * The wheel's centre and radius, taken from the laid-out wheel image.
     */
    private void measureWheel() {
        // Before layout the width is 0; the old centre and radius are kept rather than setting a
        // zero radius.
        if (rudderBtnWheel.getWidth() == 0) return;
        mWheelRadius = rudderBtnWheel.getWidth() / 2;
        mCtrlPoint = new Point(rudderBtnWheel.getLeft() + mWheelRadius, rudderBtnWheel.getTop() + mWheelRadius);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measureWheel();
        // super.onLayout puts rudderBtn back at its place in the layout, so the knob has to be
        // moved again to match lastChannels.
        moveKnob(lastChannels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        measureWheel();
        if (drawLineEnable) {
            return drawTrack(event);
        }
        // Returning true for every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                notifyTouch(true);
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                down = false;
                notifyTouch(false);
                // With the throttle held, only x springs back to the middle.
                release();
                break;
        }
        return true;
    }

    /**
     * A move given relative to the wheel's top-left corner, as the screen's hidden sticks pass it.
     */
    public void onTouchHide(float x, float y) {
        measureWheel();
        // Shifts the wheel-relative point into view coordinates: with radius 100, (100, 100) lands
        // on the centre and gives 128, 128.
        touchAt(mCtrlPoint.x - mWheelRadius + x, mCtrlPoint.y - mWheelRadius + y);
    }

    private void touchAt(float x, float y) {
        // y is taken as centre minus touch, so a touch above the centre gives a value above 128.
        sendChannels(toChannel(x - mCtrlPoint.x), toChannel(mCtrlPoint.y - y));
    }

    private int toChannel(float offset) {
        // Offset scaled so the wheel's edge is 128 away from the middle: radius 100, offset 50
        // gives 192; offset 150 gives 320, clamped to 255; offset -150 gives -64, clamped to 0.
        int value = 128 + (int) (offset * 128 / mWheelRadius);
        return value > 255 ? 255 : (value < 0 ? 0 : value);
    }

    private void release() {
        sendChannels(128, isHold ? lastChannels.y : 128);
    }

    private void sendChannels(int x, int y) {
        lastChannels = new Point(x, y);
        moveKnob(lastChannels);
        if (listener != null) {
            // The listener gets its own Point, separate from lastChannels.
            listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(x, y));
        }
    }

    private void notifyTouch(boolean onTouch) {
        if (listener != null) listener.onTouch(onTouch);
    }

    private void moveKnob(Point channels) {
        int half = rudderBtn.getWidth() / 2;
        // Inverse of toChannel in integer steps: radius 100, channel 255 gives 127 * 100 / 128 =
        // 99 pixels right of the centre.
        int cx = mCtrlPoint.x + (channels.x - 128) * mWheelRadius / 128;
        int cy = mCtrlPoint.y - (channels.y - 128) * mWheelRadius / 128;
        rudderBtn.layout(cx - half, cy - half, cx + half, cy + half);
        invalidate();
    }

    /**
     * Shows the stick at the given channel values without telling the listener.
     */
    public void setCtrlPoint(Point point) {
        measureWheel();
        // Copies the point, so later changes to the caller's Point don't move the stored values.
        lastChannels = new Point(point);
        moveKnob(lastChannels);
    }

    public boolean getState() {
        return down;
    }

    public void setHold(boolean isHold) {
        this.isHold = isHold;
        // A held throttle starts at its lowest place.
        setCtrlPoint(new Point(lastChannels.x, isHold ? 0 : 128));
    }

    public void setSpeed(int speed) {
    }

    /**
     * In gravity mode the wheel shows that the phone's tilt drives it.
     */
    public void setBackground(boolean isMotion) {
        this.isMotion = isMotion;
        rudderBtnWheel.setImageResource(isMotion ? R.drawable.rudder_wheel_motion : R.drawable.rudder_wheel);
    }

    public boolean getMotionReady() {
        // True only while gravity mode is on and a finger is on the stick.
        return isMotion && down;
    }

    public void setWheelVisib(boolean visible) {
        // INVISIBLE keeps the wheel's space in the layout, so measureWheel still finds its size.
        rudderBtnWheel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        rudderBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPathViwVisib(boolean visible) {
        pathView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDrawLineEnable(boolean enable) {
        drawLineEnable = enable;
        if (!enable) {
            // Leaving line mode ends any track being flown and centres the stick.
            stopTrack();
        }
    }

    /**
     * Puts the stick back in the middle of the wheel.
     */
    public void setPosi() {
        measureWheel();
        setCtrlPoint(new Point(128, 128));
    }

    private boolean drawTrack(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new line cancels the one being flown and wipes its drawing before the first
                // point is added.
                stopTrack();
                pathView.clear();
                pathView.addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                pathView.addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                pathView.addPoint(event.getX(), event.getY());
                track = pathView.getPoints();
                // Starts at 1 so the first step runs from point 0 to point 1.
                trackIndex = 1;
                trackHandler.post(trackStep);
                break;
        }
        return true;
    }

    private final Runnable trackStep = new Runnable() {
        @Override
        public void run() {
            if (track == null) return;
            // Past the last point the track ends; stopTrack then clears the drawing and centres
            // the stick.
            if (trackIndex >= track.size()) {
                stopTrack();
                return;
            }
            PointF from = track.get(trackIndex - 1);
            PointF to = track.get(trackIndex++);
            // Each segment is reduced to its direction: a rightward segment (dx 10, dy 0) sends
            // 192, 128; one going up the screen (dy -10) sends 128, 192.
            double length = Math.hypot(to.x - from.x, to.y - from.y);
            // A zero-length segment sends nothing but still takes its 40 ms step.
            if (length > 0) {
                sendChannels(128 + (int) ((to.x - from.x) / length * TRACK_AMPLITUDE),
                        128 - (int) ((to.y - from.y) / length * TRACK_AMPLITUDE));
            }
            trackHandler.postDelayed(this, TRACK_STEP_MS);
        }
    };

    private void stopTrack() {
        // Removing pending steps first means no step can run after the reset below.
        trackHandler.removeCallbacks(trackStep);
        // Without a running track it only cancels, so leaving line mode while idle sends no
        // values.
        if (track != null) {
            track = null;
            pathView.clear();
            sendChannels(128, 128);
        }
    }
}

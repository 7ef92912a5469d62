/*
 * Hosts two RockerBgView sticks and two press areas, and merges the sticks' outputs into four
 * channel values sent to a MsgCallback. isRight picks the routing: when true, the left stick feeds
 * channel1 and channel2 and the right stick feeds channel3 and channel4; when false, the roles
 * swap. Every stick change sends all four channels. Releasing a press area, or clearing the press
 * through setMotionPress, sends a reset and recentres the channel1/2 stick. In motion mode, points
 * pushed in from outside reach a stick only while the press is held or latched.
 */
package com.belrelin.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.micro.ViewUtils;
import com.belrelin.rxdrone.R;

public class ManualView extends RelativeLayout {
    private RockerBgView leftRudder;
    private RockerBgView rightRudder;
    private View leftPress;
    private View rightPress;

    /**
     * All four channels start at 128, so a stick not yet moved reports centre in the first
     * message.
     */
    private int channel1 = 128;
    private int channel2 = 128;
    private int channel3 = 128;
    private int channel4 = 128;
    private int speed = 2;

    private Context mContext;

    private MsgCallback msgCallback;
    int index, counter;
    /**
     * isOnTouchL and isOnTouchR mirror the latest onTouch report from each stick.
     */
    private boolean isRight, isOnTouchL, isOnTouchR;

    public ManualView(Context context) {
        super(context);
        this.mContext = context;
        initView(this.mContext);
    }

    public ManualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(this.mContext);
    }

    public ManualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(this.mContext);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_rx_manual, this);
        ViewUtils.inject(this);

        leftPress = findViewById(R.id.leftmotion_press);
        rightPress = findViewById(R.id.rightmotion_press);

        leftRudder = (RockerBgView) findViewById(R.id.leftRudder);
        rightRudder = (RockerBgView) findViewById(R.id.rightRudder);
        leftRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point point) {
                // isRight is read at event time, so calling setRight changes routing for later
                // events only; channels already stored keep their values.
                if (isRight) {
                    channel1 = point.x;
                    channel2 = point.y;
                } else {
                    channel3 = point.x;
                    channel4 = point.y;
                }

                // Sends all four channels even though only two changed.
                sendValue();
            }

            @Override
            public void onTouch(boolean isOnTouch) {
                isOnTouchL = isOnTouch;
            }
        });

        rightRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point point) {
                if (isRight) {
                    channel3 = point.x;
                    channel4 = point.y;
                } else {
                    channel1 = point.x;
                    channel2 = point.y;
                }

                sendValue();
            }

            @Override
            public void onTouch(boolean isOnTouch) {
                isOnTouchR = isOnTouch;
            }
        });

        // Both press areas share one handler, so either one drives motionPress.
        leftPress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LongTouchSendCmd(event);
                return true;
            }
        });
        rightPress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LongTouchSendCmd(event);
                return true;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

    private void sendValue() {
        if (msgCallback != null) {
            // Builds a fresh Message on each call; keys Channel1 to Channel4 carry the current
            // values, with what set to 131078.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("Channel1", channel1);
            bundle.putInt("Channel2", channel2);
            bundle.putInt("Channel3", channel3);
            bundle.putInt("Channel4", channel4);

            msg.what = 131078;
            msg.setData(bundle);
            msgCallback.onCallback(msg);
        }
    }

    /**
     * Uses the same what code but an empty bundle, and goes to onReset instead of onCallback.
     */
    private void resetValue() {
        if (msgCallback != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();

            msg.what = 131078;
            msg.setData(bundle);
            msgCallback.onReset(msg);
        }
    }

    public void setDrawLineEnable(boolean enable) {
        // Line drawing is toggled on the channel1/2 stick only.
        if (isRight)
            leftRudder.setDrawLineEnable(enable);
        else
            rightRudder.setDrawLineEnable(enable);

        // While lines are drawn, both press areas are hidden. Turning lines off in motion mode
        // restores the visibility setMotion uses; outside motion mode, visibility is left alone.
        if (enable) {
            leftPress.setVisibility(View.GONE);
            rightPress.setVisibility(View.GONE);
        } else if (isMotion) {
            if (isRight) {
                leftPress.setVisibility(View.VISIBLE);
                rightPress.setVisibility(View.GONE);
            } else {
                rightPress.setVisibility(View.VISIBLE);
                leftPress.setVisibility(View.GONE);
            }
        }
    }

    public void setRightRoker(boolean isOccur) {
        // In both branches, the channel1/2 stick shows its wheel when isOccur is false and its
        // path view when isOccur is true.
        if (isRight) {
            if (!isOccur) {
                leftRudder.setWheelVisib(!isOccur);
                leftRudder.setPathViwVisib(isOccur);
            } else {
                leftRudder.setWheelVisib(!isOccur);
                leftRudder.setPathViwVisib(isOccur);
            }
        } else {
            if (!isOccur) {
                rightRudder.setWheelVisib(!isOccur);
                rightRudder.setPathViwVisib(isOccur);
            } else {
                rightRudder.setWheelVisib(!isOccur);
                rightRudder.setPathViwVisib(isOccur);
            }
        }
    }

    public void setHold(boolean isHold) {
        // Hold goes to the channel3/4 stick.
        if (isRight)
            rightRudder.setHold(isHold);
        else
            leftRudder.setHold(isHold);

        this.isHold = isHold;
    }

    public void setSpeed(int speed) {
        leftRudder.setSpeed(2);
        rightRudder.setSpeed(2);
    }

    public void setRightRudderPoint(Point point) {
        // In motion mode, external points are dropped unless the press is held or latched by
        // setMotionPress(true).
        if (isMotion) {
            if (motionPress)
                rightRudder.setCtrlPoint(point);
        } else {
            rightRudder.setCtrlPoint(point);
        }

    }

    public void setLeftRudderPoint(Point point) {

        if (isMotion) {
            if (motionPress)
                leftRudder.setCtrlPoint(point);
        } else {
            leftRudder.setCtrlPoint(point);
        }
    }

    public boolean getRightState() {
        // True when no motion press is active.
        return !motionPress;
    }

    public boolean getRockerState() {
        // True while either stick's getState reports true.
        return leftRudder.getState() || rightRudder.getState();
    }

    private boolean isMotion = false;
    private boolean motionPress = false;
    /**
     * Latches a press set from code, so releasing a press area does not clear it.
     */
    private boolean motionPress_set = false;
    private boolean isHold = false;

    public void setMotion(boolean isMotion) {
        this.isMotion = isMotion;

        // The channel3/4 stick gets the highlighted background; outside motion mode, both
        // backgrounds are cleared again below.
        if (isRight) {
            rightRudder.setBackground(true);
            leftRudder.setBackground(false);
        } else {
            leftRudder.setBackground(true);
            rightRudder.setBackground(false);
        }

        if (this.isMotion) {
            if (isRight) {
                // The press area shown is on the side of the channel1/2 stick.
                leftPress.setVisibility(View.VISIBLE);
                rightPress.setVisibility(View.GONE);
            } else {
                rightPress.setVisibility(View.VISIBLE);
                leftPress.setVisibility(View.GONE);
            }

        } else {
            leftPress.setVisibility(View.GONE);
            rightPress.setVisibility(View.GONE);

            rightRudder.setBackground(false);
            leftRudder.setBackground(false);
        }
    }

    public boolean getLeftMotionReady() {
        return leftRudder.getMotionReady();
    }

    public boolean getRightMotionReady() {
        return rightRudder.getMotionReady();
    }


    public void setPosi() {
        leftRudder.setPosi();
        rightRudder.setPosi();
    }


    private void LongTouchSendCmd(MotionEvent event) {
        Dbug.i("556", "重力manualview: ");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionPress = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A latched press survives the release, with no reset or recentring; only
                // setMotionPress(false) clears it.
                if (motionPress_set)
                    return;
                motionPress = false;
                resetValue();
                if (isRight) {
                    // After the reset message, passes 128,128 to the channel1/2 stick's
                    // setCtrlPoint.
                    leftRudder.setCtrlPoint(new Point(128, 128));
                } else {
                    rightRudder.setCtrlPoint(new Point(128, 128));
                }
                break;
        }
    }

    public void setMotionPress(boolean press) {
        motionPress = press;

        // Clearing from code also drops the latch, sends the reset and recentres, just as a
        // release does.
        if (!motionPress) {
            motionPress_set = false;
            resetValue();
            if (isRight) {
                leftRudder.setCtrlPoint(new Point(128, 128));
            } else {
                rightRudder.setCtrlPoint(new Point(128, 128));
            }
        } else {
            motionPress_set = true;
        }
    }

    public boolean getMotionPress() {
        return motionPress;
    }

    public boolean isOnTouch() {
        Dbug.i("manualview", "isOnTouchL = " + isOnTouchL + " ,isOnTouchR =  " + isOnTouchR);
        // True if either stick last reported a touch.
        if (isOnTouchL || isOnTouchR)
            return true;

        return false;
    }
}

package com.belrelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.fh.util.MsgCallback;

/**
 * Gravity control: the phone's tilt as stick values. Each accelerometer reading becomes a message
 * 131077 with "Channel1" (roll) and "Channel2" (pitch), 0..255 with 128 level, "degreeCurrent"
 * (the phone's compass heading, 0..359) and "step" (a sharp jerk of the phone). The view draws the
 * tilt as a dot in a circle while gravity mode is on.
 */
public class MotionView extends View implements SensorEventListener {
    public static final int MSG_MOTION = 131077;
    /** A jerk: the acceleration differs from gravity by more than this, in m/s². */
    private static final float STEP_ACCELERATION = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MsgCallback msgCallback;
    private boolean grayFlag;
    private final float[] gravity = new float[3];
    /**
     * Null until the first compass reading, and the heading is reported as 0 until then.
     */
    private float[] magnetic;
    private int channel1 = 128, channel2 = 128;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(4);
    }

    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    /**
     * Gravity mode on or off: only shown while on.
     */
    public void setGrayFlagr(boolean grayFlag) {
        this.grayFlag = grayFlag;
        invalidate();
    }

    public void startSensor() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is required. The compass is added only if the phone has one.
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        Sensor compass = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (compass != null) {
            manager.registerListener(this, compass, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void finishSensor() {
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Copied because the system may reuse the event's array.
            magnetic = event.values.clone();
            return;
        }
        // Only two sensors are registered, so anything that is not the compass is the
        // accelerometer.
        System.arraycopy(event.values, 0, gravity, 0, 3);
        // Held in landscape: the phone's y axis is roll, its x axis pitch.
        channel1 = toChannel(gravity[1]);
        channel2 = toChannel(gravity[0]);
        // Near 0 at rest. Above 6 means the total is over about 15.8 or under about 3.8 m/s².
        double jerk = Math.abs(Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2])
                - SensorManager.GRAVITY_EARTH);
        int heading = 0;
        float[] rotation = new float[9];
        if (magnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // The azimuth runs -180..180 and is mapped to 0..359, so -90 becomes 270.
            heading = ((int) Math.toDegrees(orientation[0]) + 360) % 360;
        }
        invalidate();
        // The dot still redraws when no callback is set.
        if (msgCallback == null) return;
        Message msg = Message.obtain();
        msg.what = MSG_MOTION;
        Bundle b = new Bundle();
        b.putInt("Channel1", channel1);
        b.putInt("Channel2", channel2);
        b.putInt("degreeCurrent", heading);
        b.putBoolean("step", jerk > STEP_ACCELERATION);
        msg.setData(b);
        msgCallback.onCallback(msg);
    }

    /**
     * A full tilt (gravity along the axis) is the end of the stick.
     */
    private static int toChannel(float acceleration) {
        // Half a g (4.9 m/s²) gives 192. A full +g gives 256, which is clamped to 255, and -g
        // gives 0.
        int value = 128 + (int) (acceleration / SensorManager.GRAVITY_EARTH * 128);
        return Math.max(0, Math.min(255, value));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!grayFlag) return;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - 4, paint);
        paint.setStyle(Paint.Style.FILL);
        // Channel1 moves the dot across and Channel2 moves it down. Channel 192 with r = 100 puts
        // it 50 px off centre.
        canvas.drawCircle(getWidth() / 2f + (channel1 - 128) * r / 128, getHeight() / 2f + (channel2 - 128) * r / 128, 12, paint);
    }
}

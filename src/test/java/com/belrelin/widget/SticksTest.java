package com.belrelin.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrelin.rxdrone.R;
import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class SticksTest {

    /**
     * The view fills the window with match_parent on both axes, and idling the looper lets layout
     * run, so getLeft and getWidth give real positions afterwards.
     */
    private static ActivityController<Activity> show(View view) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, with meta state 0. x and y are in the
        // coordinates of the view receiving the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickOnManualViewGoesIntoBothPackets() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ManualView manualView = new ManualView(activity);
        show(manualView);
        final Protocol1 protocol1 = new Protocol1();
        // As the classic control screen joins them.
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                Bundle b = msg.getData();
                protocol1.setChannel1(b.getInt("Channel1"));
                protocol1.setChannel2(b.getInt("Channel2"));
                // Channel4 goes into channel 3 and Channel3 into channel 4, matching how the
                // classic screen joins them.
                protocol1.setChannel3(b.getInt("Channel4"));
                protocol1.setChannel4(b.getInt("Channel3"));
            }

            @Override
            public void onReset(Message msg) {
            }
        });
        View right = manualView.findViewById(R.id.rightRudder);
        View wheel = right.findViewById(R.id.rudderBtnWheel);
        // The centre of the wheel, worked out from its layout position, is where the finger goes
        // down.
        float cx = wheel.getLeft() + wheel.getWidth() / 2f;
        float cy = wheel.getTop() + wheel.getHeight() / 2f;
        touch(right, MotionEvent.ACTION_DOWN, cx, cy);
        // Half a wheel width to the right is enough to drive channel 1 to 0xff, as the packet
        // below shows.
        touch(right, MotionEvent.ACTION_MOVE, cx + wheel.getWidth() / 2f, cy);
        assertEquals(true, manualView.isOnTouch());

        protocol1.setOneKeyFly(true);
        byte[] packet = protocol1.packaging();
        // After the 0x66 header come channel 1 at 0xff, channels 2 to 4 at 0x80, and 0x01 from
        // one-key fly. The check byte is the XOR of those five bytes: 0xff^0x80 = 0x7f, ^0x80 =
        // 0xff, ^0x80 = 0x7f, ^0x01 = 0x7e. Then come 0x99, four zeros and 0xa5, for 13 bytes in
        // all.
        assertArrayEquals(new byte[]{0x66, (byte) 0xff, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x01,
                (byte) (0xff ^ 0x80 ^ 0x80 ^ 0x80 ^ 0x01), (byte) 0x99, 0, 0, 0, 0, (byte) 0xa5}, packet);

        // The same channel values and flag go into the 20-byte packet. Byte 1 carries its length,
        // 20, the channels and flag follow at 2 to 6, the same 0x7e check byte sits at index 18,
        // and 0x99 ends it.
        ProtocolOfQuanzhi quanzhi = new ProtocolOfQuanzhi();
        quanzhi.setChannel1(protocol1.getChannel1());
        quanzhi.setChannel2(protocol1.getChannel2());
        quanzhi.setChannel3(protocol1.getChannel3());
        quanzhi.setChannel4(protocol1.getChannel4());
        quanzhi.setOneKeyFly(true);
        byte[] q = quanzhi.packaging();
        assertEquals(20, q.length);
        assertArrayEquals(new byte[]{0x66, 20, (byte) 0xff, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x01, 0},
                java.util.Arrays.copyOf(q, 8));
        assertEquals((byte) (0xff ^ 0x80 ^ 0x80 ^ 0x80 ^ 0x01), q[18]);
        assertEquals((byte) 0x99, q[19]);

        // Letting go springs the stick back to the middle.
        touch(right, MotionEvent.ACTION_UP, cx + wheel.getWidth() / 2f, cy);
        // The up event makes the callback run again, so channel 1 is back at 0x80 without anything
        // else setting it.
        assertEquals((byte) 0x80, protocol1.getChannel1());
    }

    @Test
    public void topSliderTurnsDragIntoYaw() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LeftRockerBgView top = new LeftRockerBgView(activity, null);
        show(top).windowFocusChanged(true);
        final Point[] last = new Point[1];
        top.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point point) {
                last[0] = point;
            }

            @Override
            public void onTouch(boolean isOnTouch) {
            }
        });
        View knob = top.findViewById(R.id.rudderTBtn);
        float cx = knob.getLeft() + knob.getWidth() / 2f;
        float cy = knob.getTop() + knob.getHeight() / 2f;
        touch(top, MotionEvent.ACTION_DOWN, cx, cy);
        // Half the wheel radius to the right gives 192, which is 64 above the resting 128.
        touch(top, MotionEvent.ACTION_MOVE, cx + top.getWheelRadius() / 2f, cy);
        assertEquals(192, last[0].x);
        // A drag ten radii to the left stops at 0 and goes no further.
        touch(top, MotionEvent.ACTION_MOVE, cx - 10 * top.getWheelRadius(), cy);
        assertEquals(0, last[0].x);
        touch(top, MotionEvent.ACTION_UP, cx, cy);
        // Letting go reports 128 even though the last move was far to the left, so the slider
        // returns to the middle.
        assertEquals(128, last[0].x);
    }
}

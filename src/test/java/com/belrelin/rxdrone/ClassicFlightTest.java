package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ClassicFlightTest {
    private ClassicScreen screen;

    @After
    public void close() {
        // isQuanzhi is static and one test sets it, so it is reset here whether or not that test
        // passed.
        MainApplication.isQuanzhi = false;
        // screen is still null if the ClassicScreen constructor threw.
        if (screen != null) screen.close();
    }

    private void openWithSticks() throws Exception {
        screen = new ClassicScreen();
        // The mode is committed before open, so the screen starts with it; the tests that use this
        // helper then drive the ManualView sticks.
        screen.settings().putInt("operateMode", 2).commit();
        screen.open();
    }

    /** Moves the ManualView's right stick (roll and pitch) to the right or left edge. */
    private void pushRightStick(int direction) {
        View stick = screen.activity.findViewById(R.id.manualView_ma).findViewById(R.id.rightRudder);
        View wheel = stick.findViewById(R.id.rudderBtnWheel);
        // The wheel's centre, taken from its position within its parent, is where the drag begins.
        float cx = wheel.getLeft() + wheel.getWidth() / 2f, cy = wheel.getTop() + wheel.getHeight() / 2f;
        ClassicScreen.touch(stick, MotionEvent.ACTION_DOWN, cx, cy);
        // A move of one full wheel width, right for 1 or left for -1, reaches the stick's edge;
        // the next test expects roll 255 for a push to the right.
        ClassicScreen.touch(stick, MotionEvent.ACTION_MOVE, cx + direction * wheel.getWidth(), cy);
    }

    @Test
    public void openingStartsTheLinkAndDrawsTheLiveStream() throws Exception {
        screen = new ClassicScreen();
        BufferedImage scene = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // Red on the left half and green on the right, so a mirrored or missing picture fails the
        // check below.
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 480; y++) scene.setRGB(x, y, x < 320 ? 0xE00000 : 0x00C000);
        DroneStandIn.scene = scene;
        screen.open();
        View view = screen.activity.findViewById(R.id.jpegview);
        screen.await(() -> {
            Bitmap shown = ClassicScreen.draw(view);
            int left = shown.getPixel(view.getWidth() / 4, view.getHeight() / 2);
            int right = shown.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2);
            // The thresholds leave room for JPEG loss: the scene's red is 224 (must be above 180)
            // and its green is 192 (must be above 150).
            return Color.red(left) > 180 && Color.green(left) < 60 && Color.green(right) > 150 && Color.red(right) < 60;
        });
        // The screen's Camera folder is made under the storage root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Camera").isDirectory());
    }

    @Test
    public void remoteButtonStartsAndStopsTheStickPackets() throws Exception {
        openWithSticks();
        screen.click(0x7f09006d);
        pushRightStick(1);
        // Pitch stays at 128, the centre, while only the roll is pushed.
        String packet = screen.awaitPacket(line -> ClassicScreen.value(line, "roll") == 255);
        assertTrue(packet, packet.contains("Protocol1/13: roll=255 pitch=128"));

        screen.click(0x7f09006d);
        // The 200 ms lets any packet already under way be printed before the log is cleared.
        screen.run(200);
        screen.clearLog();
        pushRightStick(-1);
        screen.run(1000);
        // Had packets gone on after the second click, the left push would have printed roll 0
        // within that second.
        assertNull(ClassicScreen.printed("roll=0 "));
    }

    @Test
    public void buttonModeDrivesTheThrottleWithTheUpButton() throws Exception {
        screen = new ClassicScreen();
        screen.settings().putInt("operateMode", 0).commit();
        screen.open();
        screen.click(0x7f09006d);
        View up = screen.activity.findViewById(R.id.left_up_img_ma);
        assertTrue(up.isShown());
        ClassicScreen.touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding the up button gives throttle 0xA5, which is 165.
        screen.awaitPacket(line -> ClassicScreen.value(line, "throttle") == 0xA5);
        ClassicScreen.touch(up, MotionEvent.ACTION_UP, 5, 5);
        // The next button at once: only it goes on sending, and a touch the system cancels lets
        // go as a lift does.
        View left = screen.activity.findViewById(R.id.roll_left_img_ma);
        ClassicScreen.touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        screen.awaitPacket(line -> ClassicScreen.value(line, "roll") < 128);
        screen.run(500);
        // With the up button lifted, the throttle is back at 128 while the roll button is held.
        assertEquals(128, ClassicScreen.value(screen.lastPacket(), "throttle"));
        ClassicScreen.touch(left, MotionEvent.ACTION_CANCEL, 5, 5);
        // A cancelled touch puts the roll back to the centre, just as a lift does.
        screen.awaitPacket(line -> ClassicScreen.value(line, "roll") == 128);
    }

    @Test
    public void flightCommandsReachTheDroneAndClearAfterASecond() throws Exception {
        openWithSticks();
        screen.click(0x7f09006d);
        Object[][] commands = {{R.id.con_takeoff, " take-off"}, {R.id.con_land, " land"}, {0x7f090072, " stop"},
                {R.id.con_roll, " flip"}, {R.id.con_calibration, " calibrate"}, {R.id.con_return, " return"}};
        for (Object[] command : commands) {
            String flag = (String) command[1];
            screen.click((Integer) command[0]);
            screen.awaitPacket(line -> line.contains(flag));
            // awaitPacket only searches lines after its last match, so the flag must clear after
            // it was set, not just be absent from an earlier line.
            screen.awaitPacket(line -> !line.contains(flag));
        }
        screen.click(R.id.con_menu);
        // Headless stays on until the same button is clicked again, unlike the one-shot commands
        // above.
        screen.click(R.id.con_nohead);
        screen.awaitPacket(line -> line.contains(" headless"));
        screen.click(R.id.con_nohead);
        screen.awaitPacket(line -> !line.contains(" headless"));
    }

    @Test
    public void speedAndSavedTrimsShapeTheStickValues() throws Exception {
        screen = new ClassicScreen();
        // A trim saved past its limit comes back at the limit (192).
        screen.settings().putInt("operateMode", 2).putBoolean("saveparam", true).putInt("trim2", 250).commit();
        screen.open();
        screen.click(0x7f09006d);
        // The saved 250 comes back as 192, and at the starting speed the roll shows 0.4 of its
        // offset: 128 + 64 × 0.4 = 153.6, cast to 153.
        screen.awaitPacket(line -> ClassicScreen.value(line, "roll") == (int) (128 + (192 - 128) * 0.4));
        screen.click(R.id.con_speed);
        pushRightStick(1);
        // Speed level 1 is 5/9 of the travel, on top of the trim's offset.
        screen.awaitPacket(line -> ClassicScreen.value(line, "roll") == 128 + (255 + 64 - 128) * 5 / 9);
    }

    @Test
    public void quanzhiDevicesGetTheTwentyBytePacket() throws Exception {
        // The flag is set before open so the screen sends this device's packet from the start.
        MainApplication.isQuanzhi = true;
        openWithSticks();
        screen.click(0x7f09006d);
        // The line shows Quanzhi/20 in place of the Protocol1/13 packet the other tests see.
        screen.awaitPacket(line -> line.contains("Quanzhi/20"));
    }
}

package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Predicate;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ClassicVisionTest {
    private static final Color SKIN = new Color(224, 172, 140);
    /**
     * Set at the start of each test. It stays null if a test fails before building it.
     */
    private ClassicScreen screen;

    @After
    public void close() {
        // The null guard keeps a test that failed early from hiding its own failure behind a
        // NullPointerException here.
        if (screen != null) screen.close();
    }

    /** A 640x480 picture of a hand (a palm with the given fingers up) at x on a blue wall. */
    static BufferedImage hand(int x, int fingers) {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 60, 120));
        g.fillRect(0, 0, 640, 480);
        g.setColor(SKIN);
        // The palm is 120x120 from y 220. For hand(260, 2) it spans x 260..380, centred on x 320,
        // the middle of the 640-wide frame.
        g.fillRect(x, 220, 120, 120);
        // Fingers are 16 wide on a 24 pixel pitch and reach y 222, so they overlap the palm's top
        // by 2 pixels and join it. For x = 480 the fifth finger ends at x 594, inside the palm's
        // 600.
        for (int i = 0; i < fingers; i++) g.fillRect(x + 2 + i * 24, 130, 16, 92);
        g.dispose();
        return image;
    }

    /** A packet whose channel (roll, pitch, throttle or yaw) is between min and max. */
    private static Predicate<String> channel(String name, int min, int max) {
        // Both bounds are inclusive, so channel("roll", 192, 192) accepts only exactly 192.
        return line -> ClassicScreen.value(line, name) >= min && ClassicScreen.value(line, name) <= max;
    }

    @Test
    public void twoFingersTakeAPhotoAfterTheCountdown() throws Exception {
        screen = new ClassicScreen();
        DroneStandIn.scene = hand(260, 2);
        screen.open();
        screen.click(R.id.con_menu);
        screen.click(R.id.con_palm);
        // The JPG_ file is the proof that the countdown ended in a photo. The second palm click
        // then turns the mode off before close().
        screen.await(() -> !ClassicScreen.cameraFiles("JPG_").isEmpty());
        screen.click(R.id.con_palm);
    }

    @Test
    public void palmFollowTurnsTowardsThePalm() throws Exception {
        screen = new ClassicScreen();
        // The palm is centred on x 540, right of the frame's middle at 320.
        DroneStandIn.scene = hand(480, 5);
        screen.open();
        screen.click(0x7f09006d);
        screen.click(R.id.con_menu);
        screen.click(R.id.con_palm_follow);
        // The palm is on the right of the picture: the yaw channel turns right.
        screen.awaitPacket(channel("yaw", 160, 255));
        // The second click leaves palm follow so the screen closes with the mode off.
        screen.click(R.id.con_palm_follow);
    }

    @Test
    public void masterModeFollowsTheBodyPickedOnTheScreen() throws Exception {
        screen = new ClassicScreen();
        BufferedImage scene = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scene.createGraphics();
        g.setColor(new Color(210, 210, 200));
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(50, 40, 30));
        // A dark 60x200 body on a light wall spans x 470..530 and y 120..320, so its centre is the
        // frame point (500, 220) tapped below.
        g.fillRect(470, 120, 60, 200);
        g.dispose();
        DroneStandIn.scene = scene;
        screen.open();
        screen.click(R.id.mode_layout);
        Dialog help = ShadowDialog.getLatestDialog();
        // Opening master mode shows a help dialog first. Confirming it is needed before the mode
        // runs.
        help.findViewById(R.id.dialog_sure).performClick();
        // Lets the screen's clock run until the rectangle view is shown.
        screen.run(1600);
        View rects = screen.activity.findViewById(R.id.rect_view_ma);
        assertTrue(rects.isShown());
        // A tap on the body (frame 500,220 on an 800x400 screen showing a 640x480 frame).
        ClassicScreen.touch(rects, MotionEvent.ACTION_DOWN, 500 * 800 / 640f, 220 * 400 / 480f);
        // The same point as the down event, 625 x 183.3 in view pixels (500*800/640 and
        // 220*400/480), so the pair reads as a tap.
        ClassicScreen.touch(rects, MotionEvent.ACTION_UP, 500 * 800 / 640f, 220 * 400 / 480f);
        // The body lies right of the frame's centre, so yaw must rise to 150 or more.
        screen.awaitPacket(channel("yaw", 150, 255));
        screen.run(1000);
        screen.click(R.id.mode_layout);
    }

    @Test
    public void drawnTrackFliesTheSticks() throws Exception {
        screen = new ClassicScreen();
        // Committed before open() so the screen starts in stick mode 2.
        screen.settings().putInt("operateMode", 2).commit();
        screen.open();
        screen.click(0x7f09006d);
        screen.click(R.id.con_menu);
        screen.click(R.id.con_drawline);
        screen.run(1000);
        View stick = screen.activity.findViewById(R.id.manualView_ma).findViewById(R.id.rightRudder);
        ClassicScreen.touch(stick, MotionEvent.ACTION_DOWN, 40, 100);
        ClassicScreen.touch(stick, MotionEvent.ACTION_MOVE, 100, 100);
        // Down at x 40, a move to 100 and up at 160 on the same y draw a line straight to the
        // right.
        ClassicScreen.touch(stick, MotionEvent.ACTION_UP, 160, 100);
        // Flying the line to the right: roll right at the track's strength.
        screen.awaitPacket(channel("roll", 192, 192));
    }

    @Test
    public void tiltingThePhoneFliesInGravityMode() throws Exception {
        screen = new ClassicScreen();
        // Committed before open() so the screen starts in stick mode 1.
        screen.settings().putInt("operateMode", 1).commit();
        SensorManager sensors = (SensorManager) screen.app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // An accelerometer is added before open() so the screen finds one when it opens.
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        screen.open();
        screen.click(0x7f09006d);
        screen.click(R.id.con_zhongli);
        // Both gravity buttons held.
        ClassicScreen.touch(screen.activity.findViewById(R.id.motion_right_ma), MotionEvent.ACTION_DOWN, 5, 5);
        View press = screen.activity.findViewById(R.id.manualView_ma).findViewById(R.id.rightmotion_press);
        ClassicScreen.touch(press, MotionEvent.ACTION_DOWN, 5, 5);
        screen.run(300);
        // Tipped forward by half of gravity.
        tilt(sensors, SensorManager.GRAVITY_EARTH / 2);
        // Tipping forward lowers pitch below the centre value of 128.
        screen.awaitPacket(channel("pitch", 100, 115));
        // The system takes the press back (a dialog over the screen): tipping the phone back no
        // longer flies.
        ClassicScreen.touch(press, MotionEvent.ACTION_CANCEL, 5, 5);
        tilt(sensors, -SensorManager.GRAVITY_EARTH / 2);
        screen.run(1000);
        // The log is not cleared, so the earlier forward lines count too. They pass, since they
        // are below 128. No line may show pitch above 128 after the cancel.
        for (String line : DroneStandIn.lines()) assertTrue(line, ClassicScreen.value(line, "pitch") <= 128);
    }

    private static void tilt(SensorManager sensors, float forward) {
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{forward, 0, SensorManager.GRAVITY_EARTH * 0.866f})
                .build());
    }

    @Test
    public void panoramaTurnsAndJoinsTheFrames() throws Exception {
        screen = new ClassicScreen();
        BufferedImage scene = new BufferedImage(3600, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scene.createGraphics();
        // A fixed seed gives the same 1500 ovals, of 10..59 pixels, on every run. Overlapping
        // frames then have the same detail to join.
        Random random = new Random(7);
        for (int i = 0; i < 1500; i++) {
            g.setColor(new Color(random.nextInt(0xffffff)));
            g.fillOval(random.nextInt(3600), random.nextInt(480), 10 + random.nextInt(50), 10 + random.nextInt(50));
        }
        g.dispose();
        DroneStandIn.scene = scene;
        screen.open();
        screen.click(0x7f09006d);
        screen.click(R.id.con_pano);
        Dialog speed = ShadowDialog.getLatestDialog();
        ((EditText) speed.findViewById(R.id.dialog_number)).setText("50");
        speed.findViewById(R.id.dialog_sure).performClick();
        screen.awaitPacket(channel("yaw", 200, 200));
        screen.await(() -> !ClassicScreen.cameraFiles("QJ_").isEmpty());
        byte[] jpeg = Files.readAllBytes(ClassicScreen.cameraFiles("QJ_").get(0).toPath());
        Bitmap panorama = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The joined photo keeps the frame height of 480. A width over 1280 shows more than two
        // 640-wide frames were joined.
        assertEquals(480, panorama.getHeight());
        assertTrue(panorama.getWidth() > 2 * 640);
    }
}

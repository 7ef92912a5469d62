package com.belrelin.rxdrone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.Util.PreferencesHelper;
import com.belrelin.service.hdservice.CommunicationService;
import com.fh.hdutil.PathUtil;
import com.fh.util.ClientManager;
import com.fh.util.ToastUtils;
import com.task.UDPClientGPS;

import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DroneStandIn;

/**
 * Test helper: the HD screen as the home screen opens it, online (hd service connected to the
 * device stand-in) or offline, with the user agreement accepted and storage granted.
 */
final class HdScreen {
    final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ActivityController<HDManualCtrlActivity> controller;
    HDManualCtrlActivity activity;
    private ServiceController<CommunicationService> service;

    HdScreen() {
        // The phone: shared storage, its H.264 encoder, no tap seen yet.
        new Host();
        // MainActivity.onCreate's order.
        ToastUtils.init(app);
        // PathUtil.DCIM_PATH and the other paths the tests read are set here.
        PathUtil.initPath(app);
        app.initApp();
        app.initOther();
        // And its onResume: the OpenCV library the screens' picture work needs.
        OpenCVLoader.initDebug();
        // The agreement is taken as accepted, so no agreement dialog stands in the way.
        PreferencesHelper.putBooleanValue(app, "has_agreed_with_agreement", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The colour at (x, y) (fractions of its size) of the view as drawn. */
    static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // x and y must be below 1: a fraction of 1.0 would index one pixel past the bitmap.
        return bitmap.getPixel((int) (view.getWidth() * x), (int) (view.getHeight() * y));
    }

    /** The colour is within a JPEG's error of rgb. */
    static boolean near(int color, int rgb) {
        // Each of red, green and blue must be within 23 of the target; alpha is ignored.
        return Math.abs(((color >> 16) & 0xff) - ((rgb >> 16) & 0xff)) < 24
                && Math.abs(((color >> 8) & 0xff) - ((rgb >> 8) & 0xff)) < 24
                && Math.abs((color & 0xff) - (rgb & 0xff)) < 24;
    }

    /** The stand-in's frames are dark blue (0x1E3A5F) with a white bar in the middle third. */
    static final int FRAME_BLUE = 0x1E3A5F;

    /** A setting of the "data" preferences the settings screen writes. */
    HdScreen setting(String key, int value) {
        app.getSharedPreferences("data", 0).edit().putInt(key, value).commit();
        return this;
    }

    /** Connects the hd service to the stand-in, opens the screen and waits for its stream. */
    HdScreen online() throws Exception {
        DroneStandIn.start();
        // The service is only requested here. Robolectric does not run it, so it is built from the
        // intent that was sent.
        app.sendCommandToService(1, "192.168.80.1");
        service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        // The screen is opened only once the service reports the connection.
        assertTrue(until(() -> app.getConncetion()));
        open(true);
        final View video = view(R.id.videoview1);
        // 10 % down lies above the white bar in the middle third, so the pixel should be the
        // frame's blue.
        assertTrue(until(() -> saw("stream open") && near(pixel(video, 0.5f, 0.1f), FRAME_BLUE)));
        return this;
    }

    HdScreen open(boolean online) {
        controller = Robolectric.buildActivity(HDManualCtrlActivity.class,
                new Intent(app, HDManualCtrlActivity.class).putExtra("online", online)).setup();
        activity = controller.get();
        return this;
    }

    static boolean saw(String text) {
        try {
            // A timeout of 0 checks only the lines already logged.
            return DroneStandIn.awaitLine(text, 0) != null;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Runs the app's clock (delays, the 40 ms control loop) with real time for the device's threads, up to 15 s. */
    boolean until(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds move the app clock 30 s, with at least 15 s of real sleeps for the device
        // threads.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the app's clock ms on, in 20 ms steps that give the other threads time. */
    void step(long ms) throws InterruptedException {
        // The time is rounded up to whole 20 ms steps: step(30) runs 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** Taps the view, then lets the screen's clock run past the taps' 800 ms guard. */
    void tap(int id) throws InterruptedException {
        assertTrue(view(id).performClick());
        // 1000 ms clears the 800 ms guard, so the next tap counts.
        step(1000);
    }

    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        UDPClientGPS.getInstance().closeGpsUdp();
        UDPClientGPS.getInstance().releaseListener();
        ClientManager.release();
        DroneStandIn.stop();
    }
}

package com.belrelin.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrelin.service.CommunicationService;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.tools.CommandHub;

import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ClassicDevice;
import standin.DroneStandIn;

/**
 * Test helper: the classic control screen as the home screen opens it on the classic drone's
 * network (gateway 192.168.8.1, online), with the device stand-in running.
 */
final class ClassicScreen implements Closeable {
    final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    final ClassicDevice device;
    /** The phone: the screen opens on it, and what the screen starts runs there. */
    final Host host = new Host();
    /** Lines of the stand-in's log that awaitPacket has gone past. */
    private int seen;
    ManualCtrlActivity activity;

    ClassicScreen() throws Exception {
        DroneStandIn.start();
        DroneStandIn.clearLog();
        device = ClassicDevice.get();
        // What the home screen sets up before it opens a control screen.
        ToastUtils.init(app);
        PathUtil.initPath(app);
        app.initApp();
        app.initOther();
        app.initSound();
        OpenCVLoader.initDebug();
        DhcpInfo dhcp = new DhcpInfo();
        // Low byte first: C0 A8 08 01 reads as 192.168.8.1.
        dhcp.gateway = 0x0108A8C0;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** The settings screen's preferences. */
    SharedPreferences.Editor settings() {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
    }

    ClassicScreen open() throws Exception {
        Intent intent = new Intent(app, ManualCtrlActivity.class).putExtra("online", true);
        activity = (ManualCtrlActivity) host.start(intent);
        // Android starts the link service the screen asks for.
        Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The stream plays (what the stream buttons ask for) once the screen has drawn a frame
        // where its placeholder background was.
        View view = activity.findViewById(R.id.jpegview);
        // A null background and an opaque centre pixel together mean a real frame has been drawn.
        await(() -> view.getBackground() == null && Color.alpha(draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2)) == 255);
        return this;
    }

    /**
     * Lets time pass: the screen's clock in 20 ms steps, its send thread keeping up; the stand-in
     * and the stream run in real time.
     */
    void run(long ms) throws InterruptedException {
        // Time moves in whole 20 ms steps, so run(30) moves it 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The send thread's work that is due by the new clock is run each step, so it keeps up
            // with the main thread.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HandlerThread && thread.getName().equals("sendData")) {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
            Thread.sleep(2);
        }
    }

    /** Runs the screen until the condition holds (at most 30 s of real time). */
    void await(BooleanSupplier condition) throws Exception {
        // Thirty seconds of real time. The condition is checked before each step, so one that
        // already holds returns without running.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            run(20);
        }
    }

    /** Runs the screen until the stand-in printed (since the last clearLog) a line with text. */
    String awaitLine(String text) throws Exception {
        final String[] found = new String[1];
        await(() -> (found[0] = printed(text)) != null);
        return found[0];
    }

    static String printed(String text) {
        try {
            // InterruptedException is wrapped so this can be called inside lambdas.
            return DroneStandIn.awaitLine(text, 0);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the screen until the stand-in printed a control packet (it prints one when it differs
     * from the one before) that passes the test, after the one the last call returned; returns
     * its line.
     */
    String awaitPacket(Predicate<String> test) throws Exception {
        final String[] found = new String[1];
        await(() -> {
            List<String> lines = DroneStandIn.lines();
            // The search starts after the last match; moving seen past it makes the next call need
            // a newer packet.
            for (int i = seen; i < lines.size(); i++) {
                // Only lines with this prefix are control packets.
                if (lines.get(i).startsWith("[classic] ") && test.test(lines.get(i))) {
                    seen = i + 1;
                    found[0] = lines.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The line of the last control packet the stand-in printed. */
    String lastPacket() {
        List<String> lines = DroneStandIn.lines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("[classic] ")) return lines.get(i);
        }
        return null;
    }

    void clearLog() {
        DroneStandIn.clearLog();
        // The log lines are gone, so the search starts again from the first.
        seen = 0;
    }

    /** A number the packet line shows, e.g. value(line, "yaw"). */
    static int value(String line, String name) {
        Matcher m = Pattern.compile(name + "=(\\d+)").matcher(line);
        // -1 when the name is not in the line, so a check for a stick value fails.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The non-empty files in the camera folder whose names start with the prefix. */
    static List<File> cameraFiles(String prefix) {
        List<File> found = new ArrayList<>();
        for (File f : new File(AppUtils.getCameraPath()).listFiles()) {
            if (f.getName().startsWith(prefix) && f.length() > 0) found.add(f);
        }
        return found;
    }

    @Override
    public void close() {
        DroneStandIn.stop();
        try {
            Thread.sleep(200);
            host.close();
        } catch (InterruptedException ignored) {
        }
        CommandHub.getInstance().closeClient();
    }
}

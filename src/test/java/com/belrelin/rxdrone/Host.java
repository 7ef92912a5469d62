package com.belrelin.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fh.hdutil.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's part for the app under Robolectric (tests and the start): the phone's Wi-Fi, shared
 * storage, H.264 encoder and media framework (song lengths, MediaRetriever), the launcher, and the
 * activities and services that the app starts, run as the system would: results go back to the
 * activity that asked for them, and permission requests are answered as a user who taps Allow.
 */
public class Host {
    /** Every activity intent the app sent, in order; those of other apps are not run. */
    public final List<Intent> sent = new ArrayList<>();
    /**
     * Most recent activity first: peek() is the one on top.
     */
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
    /**
     * Keyed by class name, so there is at most one live instance per service class, as on the
     * system.
     */
    private final Map<String, Service> services = new HashMap<>();
    /** The activity each activity started for a result was started by. */
    private final Map<ActivityController<?>, Activity> callers = new IdentityHashMap<>();
    /**
     * Shared by all services and never reset, so the first start gets 1 and each later start of
     * any service gets the next number.
     */
    private int startId;
    /** Real milliseconds that pass with each 50 ms of the app's time (the start runs in real time). */
    public long realMs = 10;

    /**
     * The click-guard field is static, so it keeps its value between the tests of one JVM. It is
     * set with a null receiver because it is static.
     */
    public Host() {
        // The taps' double-click guard starts afresh with each run's clock.
        try {
            Field last = AppUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Shared storage as on a phone: the public folders (DCIM) and the app's own files under it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The phone's H.264 encoder, for Robolectric's MediaCodec: frames up to 1280x720.
        int w = 1280, h = 720;
        // High profile at level 5.1 is the only profile/level the encoder advertises.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("phone.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h))
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        // Both buffers hold one 4:2:0 frame at 1.5 bytes per pixel: 1280*720*3/2 = 1,382,400
        // bytes. The encoder copies input to output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                w * h * 3 / 2, w * h * 3 / 2, (in, out) -> out.put(in)));
    }

    /** The phone joins a Wi-Fi network with this SSID and gateway; a null gateway is none. */
    public static void joinWifi(String ssid, String gateway) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        if (gateway != null) {
            String[] b = gateway.split("\\.");
            dhcp.gateway = Integer.parseInt(b[0]) | Integer.parseInt(b[1]) << 8 | Integer.parseInt(b[2]) << 16 | Integer.parseInt(b[3]) << 24;
        }
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** A finger (action) on the window at the middle of the view, moved by dx, dy pixels, as the user touches. */
    public static void touch(View view, int action, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down time and event time are both now, and meta state is 0, so every call is a fresh
        // gesture point.
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f + dx, at[1] + view.getHeight() / 2f + dy, 0));
    }

    /** A finger down and up on the middle of the view, on its window, as the user taps. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Opens the app's launcher activity, as a tap on its icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // Throws if the package declares no launcher activity.
        return start(main.setClassName(app, launcher.activityInfo.name));
    }

    /** The activity on top, or null when the app has none left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets ms of the app's time pass, with real time for the device threads, running what it starts. */
    public void run(long ms) throws InterruptedException {
        // Time passes in 50 ms steps and rounds up: run(120) runs 3 steps (150 ms), and run(0)
        // runs none. Each step also sleeps realMs of wall time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(realMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dispatch();
        }
    }

    /**
     * Order per step: service stops, then service starts, then activity starts, then finished
     * activities are popped.
     */
    private void dispatch() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stops come before starts, so a service both stopped and started since the last step is
        // left running.
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            Service service = services.remove(i.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(serviceClass(name), i).create().get());
            }
            services.get(name).onStartCommand(i, 0, ++startId);
        }
        // Robolectric hands out the latest first; the system runs them in the order they were sent.
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            started.push(i);
        }
        // Intents whose component is outside the app, or that have none, are only recorded in
        // sent.
        for (Intent i : started) {
            sent.add(i);
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // Read before start(), which pushes the new activity over it.
                Activity caller = top();
                start(i);
                // Only a request code of 0 or more marks a start that wants a result back.
                if (caller != null && requestCode(i) >= 0) {
                    callers.put(stack.peek(), caller);
                }
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                // The system asks the user, who taps Allow: granted, and the activity told.
                String[] names = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                int[] results = new int[names.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // Passing the original intent lets Robolectric match the answer to the code the
                // request was sent with.
                shadowOf(top()).receiveResult(i, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            }
        }
        // Only this one is still resumed. The others were already paused and stopped by start().
        ActivityController<?> top = stack.peek();
        // The loop works on a copy because it removes from the stack.
        for (ActivityController<?> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                Activity caller = callers.remove(c);
                if (caller != null) {
                    ShadowActivity done = shadowOf(c.get());
                    // The caller receives what the finished activity set with setResult, before
                    // that activity is destroyed.
                    shadowOf(caller).receiveResult(c.get().getIntent(), done.getResultCode(), done.getResultIntent());
                }
                (c == top ? c.pause().stop() : c).destroy();
            }
        }
        // The stack's top changed and something is left: the newly exposed activity comes back to
        // the front.
        if (top != null && top != stack.peek() && !stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    /** The request code the intent was started with; -1 for none (no result wanted). */
    private static int requestCode(Intent intent) {
        // The record that Robolectric's instrumentation kept when the intent was started. Its
        // requestCode is -1 for a plain start.
        Object target = ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(target, "requestCode");
    }

    /** Stops what is left of the app: its activities, then its services. */
    public void close() throws InterruptedException {
        while (!stack.isEmpty()) {
            // Each pass finishes the top activity, and run(50) lets dispatch pop it. Each pass
            // also sleeps realMs.
            stack.peek().get().finish();
            run(50);
        }
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }

    /** Opens the activity that the intent names over the ones open. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        // The current top is paused and stopped before the new one is created, in the system's
        // order.
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(c, intent).setup());
            // Bugly (MainActivity.onCreate) ends the process when any thread dies: on a phone the
            // app's, here the tests' JVM. The JVM keeps its own handler.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // This check runs after setup(), whose onCreate installs the handler.
            if (handler != null && handler.getClass().getName().startsWith("com.tencent.bugly")) {
                Thread.setDefaultUncaughtExceptionHandler(null);
            }
            return top();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's media framework for MediaMetadataRetriever (robolectric.properties): it reads an
     * MP3's length from the file, as a phone does for a constant-bitrate one: the bitrate of the
     * first frame header (at the start or after an ID3v2 tag) over the size of the audio.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class MediaRetriever extends ShadowMediaMetadataRetriever {
        /** Layer III bitrates (kbit/s) by the header's index, MPEG-1 and MPEG-2/2.5. */
        private static final int[] MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        /**
         * Both tables have 15 entries. Index 0 (free format) and 15 (invalid) are excluded from
         * the lookup.
         */
        private static final int[] MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

        @Override
        @Implementation
        protected void setDataSource(String path) {
            // A file shorter than the 10 bytes read fails with an EOFException, so no duration is
            // recorded.
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                byte[] h = new byte[10];
                file.readFully(h);
                long offset = 0;
                if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                    // The ID3v2 size is 4 bytes of 7 bits each, plus the 10-byte header. For
                    // example, size bytes 00 00 02 01 give 257, so the audio starts at offset 267.
                    offset = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
                    file.seek(offset);
                    file.readFully(h, 0, 4);
                }
                // version: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5 and 1 is reserved. The masks
                // undo the sign extension of the bytes.
                int version = (h[1] >> 3) & 3, index = (h[2] >> 4) & 15;
                // An 11-bit frame sync must be present, with layer bits 01 (Layer III).
                if ((h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0 && ((h[1] >> 1) & 3) == 1 && version != 1 && index > 0 && index < 15) {
                    // Bits over kbit/s gives milliseconds. For example, 1,000,000 bytes at 128
                    // kbit/s give 62,500 ms.
                    long ms = (file.length() - offset) * 8 / (version == 3 ? MPEG1 : MPEG2)[index];
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                }
            } catch (IOException e) {
                // Not a file it can read, or too short: it tells nothing of it.
            }
            // Runs for every path, so a file without a readable header is still a data source,
            // just without a duration.
            super.setDataSource(path);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A started service whose class is not on the classpath fails the run here.
            throw new IllegalStateException(e);
        }
    }
}

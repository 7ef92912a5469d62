package com.belrelin.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fh.hdutil.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's part for the app under Robolectric (tests and the start): the phone's Wi-Fi, the
 * launcher, and the activities and services that the app starts, run as the system would.
 */
public class Host {
    /** Every activity intent the app sent, in order; those of other apps are not run. */
    public final List<Intent> sent = new ArrayList<>();
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    /** Real milliseconds that pass with each 50 ms of the app's time (the start runs in real time). */
    public long realMs = 10;

    public Host() {
        // The taps' double-click guard starts afresh with each run's clock.
        try {
            Field last = AppUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** Opens the app's launcher activity, as a tap on its icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        return start(main.setClassName(app, launcher.activityInfo.name));
    }

    /** The activity on top, or null when the app has none left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets ms of the app's time pass, with real time for the device threads, running what it starts. */
    public void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(realMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dispatch();
        }
    }

    private void dispatch() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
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
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            sent.add(i);
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(i);
            }
        }
        ActivityController<?> top = stack.peek();
        for (ActivityController<?> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                (c == top ? c.pause().stop() : c).destroy();
            }
        }
        if (top != null && top != stack.peek() && !stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    /** Stops what is left of the app: its activities, then its services. */
    public void close() throws InterruptedException {
        while (!stack.isEmpty()) {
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
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(c, intent).setup());
            // Bugly (MainActivity.onCreate) ends the process when any thread dies: on a phone the
            // app's, here the tests' JVM. The JVM keeps its own handler.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler != null && handler.getClass().getName().startsWith("com.tencent.bugly")) {
                Thread.setDefaultUncaughtExceptionHandler(null);
            }
            return top();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

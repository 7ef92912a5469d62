package com.belrelin.rxdrone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.DroneStandIn;

/**
 * The start (README), not a test: runs the app under Robolectric as Android starts it,
 * MainApplication and then the launcher activity, on the HD drone's Wi-Fi (-Dgateway=192.168.8.1
 * for the classic one) with the device stand-in on loopback. It saves a PNG of each screen it
 * shows in target/start/ and prints the screen's visible texts; -Dtaps=Agree,Start taps those
 * texts in turn, as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class Start {
    private final File dir = new File("target/start");
    private int screens;
    private int toasts;

    @Test
    public void start() throws Exception {
        DroneStandIn.start();
        String gateway = System.getProperty("gateway", "192.168.80.1");
        Host.joinWifi(gateway.equals("192.168.8.1") ? "RXDRONE-CAM" : "RXDRONE-HD", gateway);
        Host host = new Host();
        host.realMs = 50;
        host.launch();
        host.run(1500);
        show(host, "launch");
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            View view = find(host, tap.trim());
            if (view == null) {
                System.out.println("(no \"" + tap.trim() + "\" on the screen)");
                break;
            }
            tap(view);
            host.run(2000);
            show(host, tap.trim());
        }
        host.close();
        DroneStandIn.stop();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(Host host, String text) {
        List<View> views = new ArrayList<>();
        Dialog dialog = dialog();
        collect(dialog != null ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView(), views);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the view, on its window, as the user taps. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collect(View view, List<View> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void show(Host host, String step) throws Exception {
        Activity activity = host.top();
        if (activity == null) {
            System.out.println("== " + step + ": the app has closed");
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> texts = new ArrayList<>();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            collect(window, texts);
            name += "+" + dialog.getClass().getSimpleName();
        }
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + ": " + name + " (" + png + ")");
        for (View view : texts) {
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println("   " + mark + ((TextView) view).getText());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}

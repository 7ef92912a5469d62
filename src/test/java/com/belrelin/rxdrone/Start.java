package com.belrelin.rxdrone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;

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
import java.util.Arrays;
import java.util.List;

import standin.DroneStandIn;

/**
 * The start (README), not a test: runs the app under Robolectric as Android starts it,
 * MainApplication and then the launcher activity, on the HD drone's Wi-Fi (-Dgateway=192.168.8.1
 * for the classic one) with the device stand-in on loopback. It saves a PNG of each screen it
 * shows in target/start/ and prints the screen's visible texts; -Dtaps=Agree,Start taps those
 * texts in turn, as the user would. A tap may name a view by its id instead: #con_takephoto taps
 * it, #rightRudder>60:0 presses its middle, moves 60,0 dp, holds a second and lets go (a stick).
 * -Dscene=picture.png puts the picture in front of the stand-in's cameras (DroneStandIn).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class Start {
    /**
     * Each shown screen is saved here as NN-Screen.png, numbered by screens.
     */
    private final File dir = new File("target/start");
    private int screens;
    private int toasts;
    /** The intents of host.sent printed so far. */
    private int sent;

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
        // An empty -Dtaps would split into one empty string, so it is turned into no taps instead.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            // "view>dx:dy": the part before '>' finds the view, and the part after it is the move
            // in dp.
            String[] drag = tap.trim().split(">");
            View view = find(host, drag[0]);
            if (view == null) {
                System.out.println("(no \"" + drag[0] + "\" on the screen)");
                // A name missing from the screen ends the remaining taps. The tail still runs, and
                // the last screen is still saved.
                break;
            }
            if (drag.length > 1) {
                String[] by = drag[1].split(":");
                // dp are turned into pixels. The qualifiers give mdpi, a density of 1, so 60 dp is
                // 60 px here.
                float dp = view.getResources().getDisplayMetrics().density;
                drag(host, view, Float.parseFloat(by[0]) * dp, Float.parseFloat(by[1]) * dp);
            } else {
                Host.tap(view);
            }
            // Every tap gets 2 s of app time before its screen is saved.
            host.run(2000);
            show(host, tap.trim());
        }
        // The app runs on a while (-Dtail=seconds, 5 by default), so that what the last tap began
        // (a countdown, a merge) ends.
        int tail = Integer.getInteger("tail", 5);
        // The multiplication is done in long.
        host.run(tail * 1000L);
        show(host, tail + " s later");
        host.close();
        DroneStandIn.stop();
        File[] camera = new File(AppUtils.getCameraPath()).listFiles();
        System.out.println("== camera folder " + AppUtils.getCameraPath() + ":");
        Arrays.sort(camera);
        for (File file : camera) {
            System.out.println("   " + file.getName() + " (" + file.length() + " bytes)");
        }
    }

    /** The dialog on top: the latest one still showing. */
    private static Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in the shown list, so it is walked from the newest back to the
        // first one still showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The shown view with that text, or with that id for "#id", in the dialog on top or else the screen. */
    private View find(Host host, String text) {
        Dialog dialog = dialog();
        // A showing dialog covers the screen and takes the taps, so it is searched instead of the
        // activity.
        View window = dialog != null ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView();
        if (text.startsWith("#")) {
            View view = window.findViewById(window.getResources().getIdentifier(text.substring(1), "id", window.getContext().getPackageName()));
            // A hidden view counts as not on the screen.
            return view != null && view.isShown() ? view : null;
        }
        List<View> views = new ArrayList<>();
        collect(window, views);
        for (View view : views) {
            // The cast holds because collect adds only TextViews with text. The first match in
            // tree order wins.
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** A finger down on the middle of the view, moved by dx, dy pixels, held a second, and lifted. */
    private static void drag(Host host, View view, float dx, float dy) throws InterruptedException {
        Host.touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i <= 5; i++) {
            // Five equal steps 50 ms apart. For a dx of 60 the offsets are 12, 24, 36, 48, 60.
            Host.touch(view, MotionEvent.ACTION_MOVE, dx * i / 5, dy * i / 5);
            host.run(50);
        }
        // The stick is held at full deflection for a second before it is lifted at the same place.
        host.run(1000);
        Host.touch(view, MotionEvent.ACTION_UP, dx, dy);
    }

    private static void collect(View view, List<View> texts) {
        // isShown is false for a hidden view and for everything inside it, so the whole subtree is
        // skipped.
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
        // A window not yet laid out has a size of 0, and createBitmap rejects 0, hence the minimum
        // of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> texts = new ArrayList<>();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The screen is dimmed and the dialog is drawn centred over it. A 640×360 shot with a
            // 300×200 dialog is offset by 170, 80.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            collect(window, texts);
            name += "+" + dialog.getClass().getSimpleName();
        }
        dir.mkdirs();
        // The two-digit counter keeps the files in the order they were shown, up to 99.
        File png = new File(dir, String.format("%02d-%s.png", ++screens, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + ": " + name + " (" + png + ")");
        for (View view : texts) {
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println("   " + mark + ((TextView) view).getText());
        }
        // sent outlives each call, so every intent in host.sent is printed once, at the first
        // screen after it.
        for (; sent < host.sent.size(); sent++) {
            Intent intent = host.sent.get(sent);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("   permissions asked for, and allowed: "
                        + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            } else if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("   to another app: " + intent.getAction() + (inner != null ? " of " + inner.getAction() + " " + inner.getType() : ""));
            }
        }
        // If several toasts came since the last screen, only the latest is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}

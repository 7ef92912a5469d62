package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.belrelin.rxdrone.R;
import com.fh.listener.GpsDialogListener;

/**
 * The HD screen's function menu: one button a function (gravity control, gesture photo, camera
 * switch, master mode, picture-in-picture, palm follow, panorama, VR, headless, track flight,
 * image flip, obstacle avoidance, light); the listener gets the chosen function's number, or -1
 * when the menu is closed without a choice. Functions the device lacks are left out.
 */
public class GpsFuncDialog extends Dialog {

    /** The function numbers, in the order of the R.array.func_menu labels. */
    private static final int[] FUNCTIONS = {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Each must be one of FUNCTIONS; any other number makes setShown do nothing.
     */
    private static final int CAMERA = 3, MASTER = 4, PIP = 5, PALM_FOLLOW = 6, PANO = 7, GESTURE = 2, BIZHANG = 12;

    private final GpsDialogListener listener;
    private final int what;
    /**
     * The buttons are built once, and every function starts shown.
     */
    private final TextView[] items = new TextView[FUNCTIONS.length];
    private final boolean[] shown = new boolean[FUNCTIONS.length];
    private final GridLayout grid;
    private boolean chosen;

    public GpsFuncDialog(Context context, GpsDialogListener listener, int what) {
        super(context);
        this.listener = listener;
        this.what = what;
        grid = new GridLayout(context);
        // With 13 functions the grid has rows of 4, 4, 4 and 1.
        grid.setColumnCount(4);
        // The array must have at least FUNCTIONS.length labels, or the loop throws.
        String[] labels = context.getResources().getStringArray(R.array.func_menu);
        // 12 dp in pixels, e.g. 24 at density 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < FUNCTIONS.length; i++) {
            final int function = FUNCTIONS[i];
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss so that cancel does not also report -1 for this showing.
                    chosen = true;
                    dismiss();
                    GpsFuncDialog.this.listener.on_gps_dialog_listener(function, GpsFuncDialog.this.what);
                }
            });
            items[i] = item;
            shown[i] = true;
        }
        grid.setBackgroundColor(0xE0202830);
        setContentView(grid);
    }

    /**
     * Takes effect at the next show(int), which rebuilds the grid.
     */
    private void setShown(int function, boolean shown) {
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i] == function) this.shown[i] = shown;
        }
    }

    public void setRearExit(boolean exists) {
        setShown(CAMERA, exists);
    }

    public void setPIPExit(boolean exists) {
        setShown(PIP, exists);
    }

    public void setPanoExit(boolean exists) {
        setShown(PANO, exists);
    }

    public void setBodyFollowMode(boolean exists) {
        setShown(MASTER, exists);
    }

    public void setPalmFollowMode(boolean exists) {
        setShown(PALM_FOLLOW, exists);
    }

    public void setPalmMode(boolean exists) {
        setShown(GESTURE, exists);
    }

    public void setBizhangMode(boolean exists) {
        setShown(BIZHANG, exists);
    }

    /** Shows the menu of the functions the device has, with the running one (-1 for none) marked. */
    public void show(int current) {
        // Rebuilt each time, so hidden functions drop out. Every button's background is reset,
        // which clears the last mark.
        grid.removeAllViews();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            items[i].setBackgroundColor(FUNCTIONS[i] == current ? 0xFF1E88E5 : Color.TRANSPARENT);
            if (shown[i]) grid.addView(items[i]);
        }
        // Cleared for each showing, so an earlier choice doesn't silence a later -1.
        chosen = false;
        // The Dialog's own show(), not this method.
        show();
    }

    @Override
    public void cancel() {
        super.cancel();
        // -1 only when closed by back or a touch outside without a choice.
        if (!chosen) listener.on_gps_dialog_listener(-1, what);
    }
}

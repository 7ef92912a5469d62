/*
 * Builds an AlertDialog from the stored resource ids each time show is called, so the setters
 * change only later shows. Every way out reports one boolean to the listener: the positive button
 * true, the negative button or a cancel false.
 */
package com.belrelin.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belrelin.rxdrone.R;

/**
 * A yes/no question: title, message and the two buttons' texts can be set; the listener hears
 * which button was pressed (a cancel counts as no).
 */
public class GpsDialog {

    public interface DialogListener {
        void on_dialog_listener(boolean ok);
    }

    private final Context context;
    private final DialogListener listener;
    /**
     * 0 means no title; only a non-zero id is set on the builder.
     */
    private int title;
    /**
     * The setters take string resource ids, not text.
     */
    private int message = R.string.gps_dialog_message;
    private int positive = R.string.submit;
    private int negative = R.string.cancel;
    private AlertDialog dialog;

    public GpsDialog(Context context, DialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setdTitle(int title) {
        this.title = title;
    }

    public void setdMessage(int message) {
        this.message = message;
    }

    public void setdPositiveButton(int text) {
        positive = text;
    }

    public void setdNegativeButton(int text) {
        negative = text;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The AlertDialog buttons dismiss the dialog themselves; the listener only
                        // hears the answer.
                        listener.on_dialog_listener(true);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.on_dialog_listener(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.on_dialog_listener(false);
                    }
                });
        if (title != 0) builder.setTitle(title);
        // Kept only for isShowing; a second show replaces it without closing the first.
        dialog = builder.show();
    }

    public boolean isShowing() {
        // false before the first show as well as after the dialog closes.
        return dialog != null && dialog.isShowing();
    }
}

/*
 * A confirm dialog that carries the two selection flags and the type through unchanged and hands
 * them back with the user's answer, so the caller needs no state of its own to act on it.
 */
package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belrelin.rxdrone.R;

/**
 * Asks whether the selected files may be deleted and tells the listener the answer, with the
 * selection flags and the type it was opened with.
 */
public class DeleteDialog extends Dialog implements View.OnClickListener {
    private final boolean selectedPicsNull;
    private final boolean selectedVideosNull;
    private final DeleteDialogListener listener;
    private final int type;

    public interface DeleteDialogListener {
        void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean result, int type);
    }

    public DeleteDialog(Context context, boolean selectedPicsNull, boolean selectedVideosNull,
                        DeleteDialogListener listener, int type, boolean cancelable) {
        super(context, R.style.MyDialogStyle);
        this.selectedPicsNull = selectedPicsNull;
        this.selectedVideosNull = selectedVideosNull;
        this.listener = listener;
        this.type = type;
        // A cancel by the back key or an outside touch closes the dialog without calling the
        // listener, since only onClick reports.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        findViewById(R.id.btn_delete_ok).setOnClickListener(this);
        findViewById(R.id.btn_delete_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closed before the listener runs.
        dismiss();
        // result is true only for the OK button; the cancel button gives false.
        listener.on_delete_dialog_listener(selectedPicsNull, selectedVideosNull, v.getId() == R.id.btn_delete_ok, type);
    }
}

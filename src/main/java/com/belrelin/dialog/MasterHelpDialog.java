package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belrelin.rxdrone.R;

/**
 * Explains master mode (the drone follows a face or body picked on the screen) before the screen
 * switches to it; the listener hears whether the user went on (true) or cancelled (false).
 */
public class MasterHelpDialog extends Dialog {

    /**
     * A type of its own despite the name; it takes only the answer.
     */
    public interface DeleteDialogListener {
        void on_delete_dialog_listener(boolean isSure);
    }

    private final DeleteDialogListener listener;

    public MasterHelpDialog(Context context, DeleteDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_master_help);
        // Only the two buttons close it, so the listener always hears an answer.
        setCancelable(false);
        findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean sure) {
        // The dialog is closed before the listener runs.
        dismiss();
        listener.on_delete_dialog_listener(sure);
    }
}

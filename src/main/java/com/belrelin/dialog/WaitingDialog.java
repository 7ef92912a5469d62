/*
 * The message is kept in a field because the AlertDialog is only built in onCreateDialog. Text set
 * before showing is used there, and text updated while the dialog shows is also pushed into the
 * live dialog. A cancel by the user is passed on to the optional OnWaitingDialog.
 */
package com.belrelin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrelin.rxdrone.MainApplication;

/**
 * A "please wait" note with a text that can change while it shows; shown over the app's top
 * screen.
 */
public class WaitingDialog extends DialogFragment {

    public interface OnWaitingDialog {
        void onCancelDialog();
    }

    private String content = "";
    private OnWaitingDialog onWaitingDialog;

    public void setNotifyContent(String content) {
        this.content = content;
    }

    public void updateNotifyContent(String content) {
        this.content = content;
        Dialog dialog = getDialog();
        // Before the dialog exists getDialog() is null, so only the field changes, and
        // onCreateDialog picks the text up later.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).setMessage(content);
    }

    public void setOnWaitingDialog(OnWaitingDialog listener) {
        onWaitingDialog = listener;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /** Shows the note over the top screen, under tag. */
    public void showToastShort(String tag) {
        Object top = MainApplication.getApplication().getTopActivity();
        // When the top activity is missing or is not a FragmentActivity, nothing is shown.
        if (top instanceof FragmentActivity) show(((FragmentActivity) top).getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(content).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel, such as a back press or an outside tap, reaches here; dismissing the
        // dialog in code does not call onCancel.
        if (onWaitingDialog != null) onWaitingDialog.onCancelDialog();
    }
}

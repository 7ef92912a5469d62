/*
 * Collects one number. Setters store the title, message, hint, button texts and range, and
 * onCreate copies them into the layout, so they take effect only if called before the dialog is
 * first created. The yes button accepts an empty entry or an integer within the range and passes
 * the trimmed text to onYesClick; no dismisses and calls onNoClick.
 */
package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelin.rxdrone.R;

/**
 * Asks for a number in a range (the panorama speed). An empty entry means the default, shown as
 * the hint; a number outside the range is refused with a toast and the dialog stays open.
 */
public class EditDialog extends Dialog {

    public interface OnclickListener {
        void onNoClick();

        void onYesClick(String s);
    }

    private String title = "";
    private String message = "";
    private String defaultNum = "";
    private String noText;
    private String yesText;
    /**
     * With no range set, the bounds are the whole int range, so any parsable integer passes.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private OnclickListener listener;

    public EditDialog(Context context) {
        super(context);
    }

    public void setOnclickListener(String noText, String yesText, OnclickListener listener) {
        this.noText = noText;
        this.yesText = yesText;
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDefaultNum(String defaultNum) {
        this.defaultNum = defaultNum;
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, so it sits between super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        final EditText number = findViewById(R.id.dialog_number);
        number.setHint(defaultNum);
        Button no = findViewById(R.id.dialog_cancel);
        Button yes = findViewById(R.id.dialog_sure);
        // null texts keep the layout's own labels.
        if (noText != null) no.setText(noText);
        if (yesText != null) yes.setText(yesText);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onNoClick();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  7 " is checked and passed on as "7".
                String s = number.getText().toString().trim();
                // An empty entry skips the range check and is passed on as is.
                if (!s.isEmpty() && !inRange(s)) {
                    // The toast shows the allowed range, e.g. "1 - 10", and returning here keeps
                    // the dialog open.
                    Toast.makeText(getContext(), min + " - " + max, Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (listener != null) listener.onYesClick(s);
            }
        });
    }

    private boolean inRange(String s) {
        try {
            int value = Integer.parseInt(s);
            // Both bounds are inclusive: for range 1 to 10, "10" passes and "11" fails.
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            // Text that is not an int, such as "5.5" or a value past Integer.MAX_VALUE, counts as
            // out of range.
            return false;
        }
    }
}

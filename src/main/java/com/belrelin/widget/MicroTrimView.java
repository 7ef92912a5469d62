/*
 * Holds a trim position that the "-" and "+" buttons move by STEP. Every change goes through
 * setPosition, which clamps the value, refreshes the middle label and then notifies the callback.
 * A callback registered through onClickEvent receives each later change, including one made by
 * calling setPosition directly.
 */
package com.belrelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A trim control: "-" and "+" move the trim in steps of 4 between 64 and 192 (128 is no trim) and
 * tell the callback the new position; the middle shows the offset from 128.
 */
public class MicroTrimView extends LinearLayout {
    public static final int MIN = 64;
    public static final int MAX = 192;
    public static final int STEP = 4;

    public interface ICallBack {
        void onClickButton(int nTrim);
    }

    private final TextView label;
    private ICallBack callBack;
    /**
     * Starts at 128, the centre of the 64..192 range, which shows as 0.
     */
    private int position = 128;

    public MicroTrimView(Context context) {
        this(context, null);
    }

    public MicroTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        Button minus = new Button(context);
        minus.setText("-");
        Button plus = new Button(context);
        plus.setText("+");
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(position - STEP);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(position + STEP);
            }
        });
        // Fills the label before any click. No callback is registered yet, so none fires.
        showPosition();
    }

    public void onClickEvent(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Moves the trim (kept between MIN and MAX) and tells the callback.
     */
    public void setPosition(int position) {
        // Clamps out-of-range values. For example, 192 + 4 becomes 192, and the callback still
        // fires with the unchanged 192.
        this.position = Math.max(MIN, Math.min(MAX, position));
        showPosition();
        if (callBack != null) {
            callBack.onClickButton(this.position);
        }
    }

    private void showPosition() {
        // Shows the offset in steps. 140 shows 3 and 64 shows -16; the division truncates toward
        // zero, so setPosition(130) shows 0.
        label.setText(String.valueOf((position - 128) / STEP));
    }
}

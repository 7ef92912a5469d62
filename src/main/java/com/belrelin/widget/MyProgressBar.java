/*
 * Draws its completed percentage, centred, over the standard horizontal bar.
 */
package com.belrelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percentage written on it (panorama and save progress).
 */
public class MyProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes even the one-argument constructor draw a
        // horizontal bar.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer percent, for example progress 37 of max 50 gives 74. A max of 0 shows 0 instead
        // of dividing by zero.
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
        // Ascent is negative, so (height - ascent) / 2 places the baseline so that the text sits
        // about vertically centred.
        canvas.drawText(percent + "%", getWidth() / 2f, (getHeight() - textPaint.ascent()) / 2f, textPaint);
    }
}

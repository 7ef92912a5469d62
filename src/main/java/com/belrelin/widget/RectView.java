package com.belrelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The detection overlay: the boxes the hand, face or body detection found, in green for the
 * followed target ("G") and red for the others, and the centre cross of the flight modes. In VR
 * mode each box is drawn in both halves.
 */
public class RectView extends View {
    private final Paint boxPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final List<Rect> rects = new ArrayList<>();
    private boolean lines = true;
    private boolean vr;
    private float vrWidth;

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5);
        boxPaint.setColor(Color.GREEN);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
    }

    public void setLines(boolean lines) {
        this.lines = lines;
        invalidate();
    }

    /**
     * One box (the hand), drawn in green; an empty rect draws nothing.
     */
    public void setValue(Rect rect) {
        // A rect with zero or negative width or height clears the boxes instead of adding one.
        setValue(rect.isEmpty() ? new ArrayList<Rect>() : Collections.singletonList(rect), "G");
    }

    /**
     * Boxes in the colour the detection gives: "G" green, any other red.
     */
    public void setValue(List<Rect> list, String color) {
        // Each call replaces the boxes rather than adding to them.
        rects.clear();
        // The detection thread goes on filling the list it hands over, so read a copy of it.
        for (Rect rect : new ArrayList<>(list)) {
            // Null and empty entries are skipped. Each rect is copied, so later changes to the
            // caller's rects do not move the boxes.
            if (rect != null && !rect.isEmpty()) rects.add(new Rect(rect));
        }
        // One colour applies to every box from this call.
        boxPaint.setColor("G".equals(color) ? Color.GREEN : Color.RED);
        invalidate();
    }

    public void clean() {
        rects.clear();
        invalidate();
    }

    public void setVR(boolean vr, float screenWidth, float screenHeight) {
        this.vr = vr;
        vrWidth = screenWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lines) {
            // A centre cross with 30 px arms.
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f - 30, getWidth() / 2f, getHeight() / 2f + 30, linePaint);
            canvas.drawLine(getWidth() / 2f - 30, getHeight() / 2f, getWidth() / 2f + 30, getHeight() / 2f, linePaint);
        }
        for (Rect rect : rects) {
            if (vr) {
                // Each half shows the whole picture at half the width.
                canvas.save();
                canvas.scale(0.5f, 1);
                canvas.drawRect(rect, boxPaint);
                // This translate is in the halved units, so it moves vrWidth / 2 screen pixels.
                // With vrWidth 1920, a box at x 100..300 is drawn at 50..150 and 1010..1110.
                canvas.translate(vrWidth, 0);
                canvas.drawRect(rect, boxPaint);
                canvas.restore();
            } else {
                canvas.drawRect(rect, boxPaint);
            }
        }
    }
}

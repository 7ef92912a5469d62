/*
 * Builds the drawn line and the list of points together as each point is added. getPoints returns
 * the points, and clear empties both the list and the line.
 */
package com.belrelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The track drawn with a finger for track flight: it keeps the points and draws the line.
 */
public class PathView extends View {
    private final List<PointF> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void addPoint(float x, float y) {
        // The first point of a track starts a new subpath, and each later point extends the line
        // from the previous one.
        if (points.isEmpty()) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
        points.add(new PointF(x, y));
        invalidate();
    }

    public List<PointF> getPoints() {
        // Returns a copy, so callers cannot change the stored points.
        return new ArrayList<>(points);
    }

    /**
     * Both are reset together, so the next addPoint starts a fresh line with moveTo.
     */
    public void clear() {
        points.clear();
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}

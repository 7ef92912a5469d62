package com.fh.util;

import android.graphics.Point;

/**
 * Geometry for the sticks and number decoding for the drone's replies.
 */
public class MathUtils {

    public static int getLength(float x1, float y1, float x2, float y2) {
        // Truncated to int: points 3 and 4 apart give 5, a diagonal of 1 and 1 gives 1.
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * The point on the circle around center with the given radius, in the direction of touch.
     */
    public static Point getBorderPoint(Point center, Point touch, int radius) {
        // atan2 covers every quadrant; a touch on the center gives angle 0, the point to its
        // right.
        double angle = Math.atan2(touch.y - center.y, touch.x - center.x);
        return new Point(center.x + (int) (radius * Math.cos(angle)),
                center.y + (int) (radius * Math.sin(angle)));
    }

    public static boolean inCircle(int x, int y, Point center, int radius) {
        // Points on the border count as inside.
        return getLength(x, y, center.x, center.y) <= radius;
    }

    /**
     * Eight bytes, low byte first.
     */
    public static long getLong(byte[] bytes) {
        // Reads from the last byte back, so {1,0,0,0,0,0,0,0} gives 1; past eight bytes the last
        // ones shift out.
        long value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }
}

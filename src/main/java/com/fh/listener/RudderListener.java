package com.fh.listener;

import android.graphics.Point;

/**
 * Receives a stick's channel values (x and y, each 0..255) and whether a finger is on it.
 */
public interface RudderListener {
    /**
     * point holds channel values in x and y, not screen coordinates.
     */
    void onSteeringWheelChanged(int action, Point point);

    void onTouch(boolean isOnTouch);
}

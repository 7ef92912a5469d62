// Stand-in for the ThinkJoy gesture library's result bean (a native library no registry serves).
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

public class GestureInfo {
    /** 0 none, 1 open palm, 2 OK (a ring), 3 two fingers (V). */
    public int type;
    /** Top-left and bottom-right corner of the hand, in frame pixels. */
    public Point[] gestureRectangle = {new Point(), new Point()};
}

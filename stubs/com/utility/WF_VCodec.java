// Stand-in for the vendor's native video decoder library (com.utility.WF_VCodec, not served here).
// It decodes the JPEG frames the device stand-in streams into I420; H.264 input is reported as not
// decodable (-1), since no H.264 decoder is at hand.
package com.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WF_VCodec {

    private static int nextHandle = 1;

    public static int WFVC_Init() {
        return 0;
    }

    public static int WFVC_Uninit() {
        return 0;
    }

    public static synchronized int WFVC_Create(int[] handle) {
        handle[0] = nextHandle++;
        return 0;
    }

    public static int WFVC_Destroy(int[] handle) {
        handle[0] = -1;
        return 0;
    }

    /**
     * One frame into out as I420; outSize[0] holds out's room on entry and the frame's size after,
     * width[0] and height[0] the frame's size. The four plane arguments of the native call are unused.
     */
    public static int WFVC_Decode(int handle, byte[] in, int length, byte[] out, int[] outSize,
                                  Object y, Object u, Object v, Object stride, int[] width, int[] height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, length);
        if (bitmap == null) return -1;
        int w = bitmap.getWidth() & ~1, h = bitmap.getHeight() & ~1;
        if (w * h * 3 / 2 > outSize[0]) return -1;
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        int u0 = w * h, v0 = u0 + u0 / 4;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = argb[row * w + col];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[row * w + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int i = (row / 2) * (w / 2) + col / 2;
                    out[u0 + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[v0 + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        outSize[0] = w * h * 3 / 2;
        width[0] = w;
        height[0] = h;
        return 0;
    }
}

// Stand-in for the libyuv JNI wrapper (not served here): the same conversions, done in Java.
package com.libyuv.util;

public class YuvUtil {

    /**
     * I420 (Y plane, U plane, V plane) to NV12 (Y plane, then U and V interleaved).
     */
    public static void yuvI420ToNV12(byte[] i420, byte[] nv12, int width, int height) {
        interleave(i420, nv12, width * height, true);
    }

    /**
     * I420 (Y plane, U plane, V plane) to NV21 (Y plane, then V and U interleaved).
     */
    public static void yuvI420ToNV21(byte[] i420, byte[] nv21, int width, int height) {
        interleave(i420, nv21, width * height, false);
    }

    private static void interleave(byte[] i420, byte[] out, int ySize, boolean uFirst) {
        int uvSize = ySize / 4;
        System.arraycopy(i420, 0, out, 0, ySize);
        for (int i = 0; i < uvSize; i++) {
            byte u = i420[ySize + i], v = i420[ySize + uvSize + i];
            out[ySize + 2 * i] = uFirst ? u : v;
            out[ySize + 2 * i + 1] = uFirst ? v : u;
        }
    }
}

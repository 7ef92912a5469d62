// Stand-in for the libyuv JNI wrapper (not served here): the same conversions, done in Java.
package com.libyuv.util;

public class YuvUtil {

    /**
     * I420 (Y plane, U plane, V plane) to NV12 (Y plane, then U and V interleaved).
     */
    public static void yuvI420ToNV12(byte[] i420, byte[] nv12, int width, int height) {
        int ySize = width * height;
        int uvSize = ySize / 4;
        System.arraycopy(i420, 0, nv12, 0, ySize);
        for (int i = 0; i < uvSize; i++) {
            nv12[ySize + 2 * i] = i420[ySize + i];
            nv12[ySize + 2 * i + 1] = i420[ySize + uvSize + i];
        }
    }
}

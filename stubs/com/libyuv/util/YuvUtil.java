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

    /**
     * ARGB pixels (libyuv's order: B, G, R, A bytes; rows of stride pixels) to NV12 (BT.601).
     */
    public static void ARGBToNV12(byte[] argb, byte[] nv12, int stride, int width, int height) {
        int ySize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = 4 * (y * stride + x);
                int b = argb[i] & 0xff, g = argb[i + 1] & 0xff, r = argb[i + 2] & 0xff;
                nv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = ySize + (y / 2) * width + x;
                    nv12[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}

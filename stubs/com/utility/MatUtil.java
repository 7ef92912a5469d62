// Stand-in for the vendor's native Mat helper (com.utility.MatUtil, not served here), over
// org.openpnp:opencv: the luma plane of a YUV frame into the grey Mat the detectors read.
package com.utility;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class MatUtil {

    /** A view of a Mat the caller owns: it must not free the native Mat when collected. */
    private static class Borrowed extends Mat {
        Borrowed(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
        }
    }

    /** The Y plane of yuv (width x height, NV21 or I420) into the Mat at matAddr, as CV_8UC1. */
    public static void getMat(byte[] yuv, int width, int height, long matAddr) {
        Mat mat = new Borrowed(matAddr);
        mat.create(height, width, CvType.CV_8UC1);
        mat.put(0, 0, yuv, 0, width * height);
    }
}

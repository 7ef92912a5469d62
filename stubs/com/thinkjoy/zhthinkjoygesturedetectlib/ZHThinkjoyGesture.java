// Stand-in for the ThinkJoy gesture detection library (a native library no registry serves): a
// plain detector over OpenCV. The hand is the largest skin-coloured blob; a hole in it is the OK
// ring, and the fingers are counted as the separate runs of skin across its upper part (four or
// more: open palm; two: V).
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class ZHThinkjoyGesture {
    private static ZHThinkjoyGesture instance;

    public static synchronized ZHThinkjoyGesture getInstance(Context context) {
        if (instance == null) {
            instance = new ZHThinkjoyGesture();
        }
        return instance;
    }

    public void init() {
        OpenCVLoader.initDebug();
    }

    public void gestureDetect(Bitmap bitmap, List<GestureInfo> result) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        detect(rgb, result);
    }

    /**
     * format 1: NV21 (the HD stream's decoded frames).
     */
    public void gestureDetect(byte[] yuv, int format, int width, int height, List<GestureInfo> result) {
        Mat nv21 = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
        nv21.put(0, 0, yuv);
        Mat rgb = new Mat();
        Imgproc.cvtColor(nv21, rgb, Imgproc.COLOR_YUV2RGB_NV21);
        detect(rgb, result);
    }

    private static void detect(Mat rgb, List<GestureInfo> result) {
        Mat ycrcb = new Mat();
        Imgproc.cvtColor(rgb, ycrcb, Imgproc.COLOR_RGB2YCrCb);
        Mat skin = new Mat();
        Core.inRange(ycrcb, new Scalar(0, 133, 77), new Scalar(255, 173, 127), skin);
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(skin, contours, hierarchy, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);
        int hand = -1;
        double handArea = rgb.total() * 0.01;
        for (int i = 0; i < contours.size(); i++) {
            double area = Imgproc.contourArea(contours.get(i));
            // Outer contours only (no parent).
            if (hierarchy.get(0, i)[3] < 0 && area > handArea) {
                hand = i;
                handArea = area;
            }
        }
        if (hand < 0) return;
        Rect box = Imgproc.boundingRect(contours.get(hand));
        GestureInfo info = new GestureInfo();
        info.gestureRectangle[0].set(box.x, box.y);
        info.gestureRectangle[1].set(box.x + box.width, box.y + box.height);
        int child = (int) hierarchy.get(0, hand)[2];
        if (child >= 0 && Imgproc.contourArea(contours.get(child)) > handArea * 0.03) {
            info.type = 2;
        } else {
            int fingers = Math.max(runs(skin, box, box.y + box.height / 5), runs(skin, box, box.y + box.height * 3 / 10));
            info.type = fingers >= 4 ? 1 : (fingers == 2 ? 3 : 0);
        }
        result.add(info);
    }

    /**
     * The number of separate skin runs along one row of the box.
     */
    private static int runs(Mat skin, Rect box, int row) {
        byte[] line = new byte[box.width];
        skin.get(row, box.x, line);
        int runs = 0;
        boolean inside = false;
        for (byte b : line) {
            boolean on = b != 0;
            if (on && !inside) runs++;
            inside = on;
        }
        return runs;
    }
}

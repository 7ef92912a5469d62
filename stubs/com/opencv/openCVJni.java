// Stand-in for the vendor's JNI vision library (face/body following and obstacle warning; a native
// library no registry serves): a plain detector over OpenCV. Targets are the compact blobs that
// stand out from the background of the grey frame (Otsu threshold, the smaller side taken as
// foreground): roundish ones in face mode (1), upright ones in body mode (2). A tap (SetInixy)
// picks the blob under it as the followed target, reported "G"; the target is then followed as
// the blob nearest its last place; the others are "R".
package com.opencv;

import android.content.Context;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class openCVJni {
    private static int model = -1;
    private static int pickX = -1, pickY = -1;
    private static Rect target;
    private static double obstacleScale = 1, obstacleArea = 0.15, obstacleWindow = 0.6;

    /** The classifier files of the real library; the stand-in only needs OpenCV itself. */
    public static void initFile(Context context) {
        OpenCVLoader.initDebug();
    }

    public static void initOpencvFile() {
        OpenCVLoader.initDebug();
    }

    /** -1 off, 1 face, 2 body; a new mode drops the followed target. */
    public static synchronized void SetModel(int mode) {
        model = mode;
        target = null;
    }

    /** Picks the target under this frame point. */
    public static synchronized void SetInixy(int x, int y) {
        pickX = x;
        pickY = y;
    }

    /**
     * The targets in the frame at matAddr as "x:y:w:h:C" joined by "---" (C is G for the followed
     * one, R for the others), "" when none, null when detection is off.
     */
    public static synchronized String DeteFaceAndPlam(long matAddr) {
        if (model != 1 && model != 2) return null;
        List<Rect> blobs = blobs(borrow(matAddr), 0.002, 0.5);
        List<Rect> found = new ArrayList<>();
        for (Rect r : blobs) {
            double aspect = r.width / (double) r.height;
            if (model == 1 ? aspect > 0.6 && aspect < 1.6 : r.height >= r.width * 1.2) found.add(r);
        }
        Rect followed = null;
        if (pickX >= 0) {
            for (Rect r : found) {
                if (r.contains(new org.opencv.core.Point(pickX, pickY))) followed = r;
            }
            pickX = pickY = -1;
        } else if (target != null) {
            double best = Math.max(target.width, target.height);
            for (Rect r : found) {
                double d = Math.hypot(r.x + r.width / 2.0 - target.x - target.width / 2.0,
                        r.y + r.height / 2.0 - target.y - target.height / 2.0);
                if (d < best) {
                    best = d;
                    followed = r;
                }
            }
        }
        target = followed;
        StringBuilder out = new StringBuilder();
        for (Rect r : found) {
            if (out.length() > 0) out.append("---");
            out.append(r.x).append(':').append(r.y).append(':').append(r.width).append(':').append(r.height)
                    .append(':').append(r == followed ? "G" : "R");
        }
        return out.toString();
    }

    /**
     * Obstacle warning set-up: the frame is shrunk by scale, and an obstacle is a blob covering
     * more than minArea of the middle window (window: its share of the width and height).
     */
    public static synchronized void biZhangInit(double scale, double growth, double minArea, double window, boolean debug) {
        obstacleScale = scale;
        obstacleArea = minArea;
        obstacleWindow = window;
    }

    /** 1 obstacle ahead, 0 clear, 2 no frame. */
    public static synchronized int biZhangStabMat(long matAddr) {
        Mat frame = borrow(matAddr);
        if (frame.empty()) return 2;
        Mat small = new Mat();
        Imgproc.resize(frame, small, new org.opencv.core.Size(frame.cols() / obstacleScale, frame.rows() / obstacleScale));
        int w = (int) (small.cols() * obstacleWindow), h = (int) (small.rows() * obstacleWindow);
        Mat middle = small.submat(new Rect((small.cols() - w) / 2, (small.rows() - h) / 2, w, h));
        return blobs(middle, obstacleArea, 1.0).isEmpty() ? 0 : 1;
    }

    public static void biZhangStabRelease() {
    }

    /**
     * The caller's Mat at this address; it stays the caller's to free.
     */
    private static Mat borrow(long matAddr) {
        return new Mat(matAddr) {
            @Override
            protected void finalize() {
            }
        };
    }

    /**
     * Bounding boxes of the foreground blobs whose area is between min and max of the frame's.
     */
    private static List<Rect> blobs(Mat frame, double min, double max) {
        Mat gray = new Mat();
        if (frame.channels() == 4) Imgproc.cvtColor(frame, gray, Imgproc.COLOR_RGBA2GRAY);
        else if (frame.channels() == 3) Imgproc.cvtColor(frame, gray, Imgproc.COLOR_RGB2GRAY);
        else gray = frame;
        Mat mask = new Mat();
        Imgproc.threshold(gray, mask, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        if (Core.countNonZero(mask) > mask.total() / 2) Core.bitwise_not(mask, mask);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(mask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        List<Rect> boxes = new ArrayList<>();
        for (MatOfPoint c : contours) {
            double share = Imgproc.contourArea(c) / frame.total();
            if (share >= min && share <= max) boxes.add(Imgproc.boundingRect(c));
        }
        return boxes;
    }
}

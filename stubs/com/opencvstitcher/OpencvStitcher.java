// Stand-in for the vendor's JNI panorama stitcher (a native library no registry serves): joins the
// frames of a turn side by side over OpenCV, each placed by its shift from the frame before
// (phase correlation).
package com.opencvstitcher;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class OpencvStitcher {
    private static final List<Mat> frames = new ArrayList<>();

    /**
     * Adds a frame of the turn, shrunk or grown by scale.
     */
    public void setImage(Bitmap bitmap, float scale, boolean isColor) {
        if (bitmap == null) return;
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        if (scale != 1f) {
            Imgproc.resize(rgba, rgba, new Size(rgba.cols() * scale, rgba.rows() * scale));
        }
        if (!isColor) {
            Imgproc.cvtColor(rgba, rgba, Imgproc.COLOR_RGBA2GRAY);
            Imgproc.cvtColor(rgba, rgba, Imgproc.COLOR_GRAY2RGBA);
        }
        synchronized (frames) {
            frames.add(rgba);
        }
    }

    /**
     * The joined panorama of the frames added so far, or null when there are fewer than two or
     * they do not overlap.
     */
    public Bitmap finishStitcher(Context context, String path, String name, int mode, int step, int count) {
        List<Mat> list;
        synchronized (frames) {
            list = new ArrayList<>(frames);
        }
        if (list.size() < 2) return null;
        int height = list.get(0).rows();
        int[] offsets = new int[list.size()];
        Mat previous = gray(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            Mat current = gray(list.get(i));
            if (!current.size().equals(previous.size())) return null;
            Mat window = new Mat();
            Imgproc.createHanningWindow(window, current.size(), CvType.CV_32F);
            double shift = Imgproc.phaseCorrelate(previous, current, window).x;
            if (Math.abs(shift) >= current.cols() - 1) return null;
            offsets[i] = offsets[i - 1] - (int) Math.round(shift);
            previous = current;
        }
        int min = 0, max = 0;
        for (int i = 0; i < offsets.length; i++) {
            min = Math.min(min, offsets[i]);
            max = Math.max(max, offsets[i] + list.get(i).cols());
        }
        Mat panorama = Mat.zeros(height, max - min, list.get(0).type());
        for (int i = 0; i < list.size(); i++) {
            Mat frame = list.get(i);
            frame.copyTo(panorama.submat(new Rect(offsets[i] - min, 0, frame.cols(), Math.min(height, frame.rows()))));
        }
        Bitmap out = Bitmap.createBitmap(panorama.cols(), panorama.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(panorama, out);
        return out;
    }

    public static void stitchImageRelease() {
        synchronized (frames) {
            frames.clear();
        }
    }

    private static Mat gray(Mat rgba) {
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        Mat f = new Mat();
        gray.convertTo(f, CvType.CV_32F);
        return f;
    }
}

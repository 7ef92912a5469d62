package com.task;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.libyuv.util.YuvUtil;
import com.utility.WF_VCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo from a key frame of the stream: the JPEG goes to the listener and, for a single
 * shot, into the camera folder; in panorama mode it only goes to the listener, for stitching.
 */
public class VideoCapture {

    /** Set when the device's own photo has arrived, so no local shot is needed. */
    public static volatile boolean downloadSuccess;

    /**
     * Used only to size the decode buffer.
     */
    private final float screenWidth;
    private final float screenHeight;
    private OnVideoCaptureListener listener;
    private boolean pano;
    private int[] codec;

    public VideoCapture(Context context, float screenWidth, float screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        this.listener = listener;
    }

    public void setPano(boolean pano) {
        this.pano = pano;
    }

    public void capture(byte[] frame, boolean keyFrame) {
        OnVideoCaptureListener l = listener;
        if (l == null) return;
        // A frame that is already a JPEG is used as is; others go through the decoder.
        byte[] jpeg = AppUtils.isJpeg(frame) ? frame : toJpeg(frame);
        if (jpeg == null) {
            l.onFailed();
            return;
        }
        // Panorama frames are not saved; isSingle false marks them for stitching.
        if (pano) {
            l.onSuccess(jpeg, false);
            return;
        }
        // Each shot gets its own name from AppUtils, in the camera folder.
        String path = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg);
        } catch (IOException e) {
            Dbug.e("VideoCapture", "save " + path + ": " + e);
            l.onFailed();
            return;
        }
        // onSuccess then onCompleted, only after the file is written.
        l.onSuccess(jpeg, true);
        l.onCompleted(path);
    }

    /** A compressed video frame through the codec library into a JPEG, or null. */
    private byte[] toJpeg(byte[] frame) {
        if (codec == null) {
            // The codec handle is made on first use and reused until destroy.
            codec = new int[1];
            WF_VCodec.WFVC_Create(codec);
        }
        // Room for at least a 1080p I420 frame, 1920*1080*3/2 = 3,110,400 bytes; a larger screen
        // raises it.
        int[] size = {Math.max((int) (screenWidth * screenHeight) * 3 / 2, 1920 * 1080 * 3 / 2)};
        int[] w = new int[1], h = new int[1];
        byte[] i420 = new byte[size[0]];
        // A nonzero result means the frame did not decode, and capture reports failure.
        if (WF_VCodec.WFVC_Decode(codec[0], frame, frame.length, i420, size, null, null, null, null, w, h) != 0) {
            return null;
        }
        // NV21 also takes 1.5 bytes per pixel: 1280x720 gives 1,382,400.
        byte[] nv21 = new byte[w[0] * h[0] * 3 / 2];
        // YuvImage takes NV21 but not I420, so the planes are converted first.
        YuvUtil.yuvI420ToNV21(i420, nv21, w[0], h[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, w[0], h[0], null).compressToJpeg(new Rect(0, 0, w[0], h[0]), 95, out);
        return out.toByteArray();
    }

    public void destroy() {
        // Freed once; capture after destroy stops at the null listener.
        listener = null;
        if (codec != null) {
            WF_VCodec.WFVC_Destroy(codec);
            codec = null;
        }
    }
}

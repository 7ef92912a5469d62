/*
 * Scales the image bytes with BitmapUtil.zoomImg on whatever thread runs it, compresses the result
 * as JPEG at quality 90 into fileName, and then reports either onSuccess or onError to the
 * listener.
 */
package com.fh.util;

import android.graphics.Bitmap;

import com.fh.hdutil.BitmapUtil;
import com.jieli.lib.stream.udp.IActionListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a JPEG photo to the save size and writes it to fileName; the listener gets the path.
 */
public class ZoomJpgThread implements Runnable {
    private final byte[] data;
    private final String fileName;
    private final String orignFileName;
    private final int width;
    private final int height;
    private final IActionListener<String> listener;

    public ZoomJpgThread(byte[] data, String fileName, String orignFileName, int width, int height,
                         IActionListener<String> listener) {
        this.data = data;
        this.fileName = fileName;
        this.orignFileName = orignFileName;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Null data skips scaling; both a null input and a null scaling result end in error code 1
        // naming orignFileName.
        Bitmap scaled = data == null ? null : BitmapUtil.zoomImg(data, width, height);
        if (scaled == null) {
            listener.onError(1, "not a picture: " + orignFileName);
            return;
        }
        // try-with-resources closes the stream whether or not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Code 2 carries the I/O message, and the return keeps onSuccess from following it.
            listener.onError(2, e.getMessage());
            return;
        }
        // Reached only when opening and writing the file raised no IOException.
        listener.onSuccess(fileName);
    }
}

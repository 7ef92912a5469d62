/*
 * A HandlerThread whose looper runs queued tasks one at a time: tryToStartTask snapshots the save
 * path and posts a job that downloads over HTTP from the command client's host, then posts the
 * result to the UI handler if one is set. The thread must be started before tasks can run;
 * tryToStopTask raises a flag the copy loop checks and drops queued tasks, and release only
 * detaches the UI handler.
 */
package com.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belrelin.bean.FileInfo;
import com.belrelin.bean.MediaTaskInfo;
import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Works through the device's files on a thread of its own: a download task (op 163) fetches the
 * file from the device's web server into the save path, then tells the UI handler
 * (message 83, arg1 1 and the path on success, arg1 0 on failure).
 */
public class MediaTask extends HandlerThread {

    public static final int OP_DOWNLOAD = 163;
    public static final int MSG_TASK_DONE = 83;
    private static final int DEVICE_HTTP_PORT = 8080;

    private Handler uiHandler;
    private Handler taskHandler;
    /**
     * Volatile because callers set these on other threads while the looper thread reads them.
     */
    private volatile String savePath;
    private volatile boolean stopped;

    public MediaTask(Context context, String name) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    @Override
    protected void onLooperPrepared() {
        // Created once the looper exists; until then taskHandler is null.
        taskHandler = new Handler(getLooper());
    }

    public void tryToStartTask(final MediaTaskInfo info) {
        // The flag is shared, so clearing it here also lets any task still queued run.
        stopped = false;
        // Captured now, so a later setSavePath doesn't change where this task writes.
        final String dest = savePath;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Any op other than 163 is reported as a failure without doing any work.
                boolean done = info.getOp() == OP_DOWNLOAD && download(info.getInfo(), dest);
                Handler ui = uiHandler;
                // arg2 carries the op and obj the destination path, which is sent on failure too.
                if (ui != null) ui.sendMessage(ui.obtainMessage(MSG_TASK_DONE, done ? 1 : 0, info.getOp(), dest));
            }
        };
        Handler h = taskHandler;
        if (h != null) {
            h.post(task);
        } else {
            // Covers calls before onLooperPrepared has set taskHandler; getLooper waits for the
            // started thread's looper.
            new Handler(getLooper()).post(task);
        }
    }

    private boolean download(FileInfo info, String dest) {
        // The host is derived from the TCP command client's address through AppUtils.
        String url = AppUtils.formatUrl(AppUtils.getDeviceHost(ClientManager.getClient().getAddress()),
                DEVICE_HTTP_PORT, info.getPath());
        File file = new File(dest);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 3 s to connect and 5 s between reads, so a silent device fails the task instead of
            // holding the looper.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                int n;
                // stopped is checked before each read, so a stop takes effect after at most one
                // more 16 KB chunk; a read of 0 or -1 ends the copy.
                while (!stopped && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Dbug.e("MediaTask", "download " + url + ": " + e);
            // Reuses the stop flag to mark the failure, so the cleanup below treats an error like
            // a stop.
            stopped = true;
        }
        // A stopped or failed transfer leaves no partial file at dest.
        if (stopped) file.delete();
        return !stopped;
    }

    /** Ends the running download; its part file is deleted. */
    public void tryToStopTask() {
        stopped = true;
        Handler h = taskHandler;
        // Drops tasks that haven't started; a running download sees the flag in its read loop.
        if (h != null) h.removeCallbacksAndMessages(null);
    }

    public void release() {
        // A task still running then sends no result, since it reads uiHandler only when it
        // finishes.
        uiHandler = null;
    }
}

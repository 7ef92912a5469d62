/*
 * A worker thread scales queued stream frames and delivers them to a listener. addData enqueues
 * StreamInfo frames, and run scales type 2 images to the configured size and recompresses them.
 * Every result or error goes to the listener on the main thread through a Handler. run holds the
 * queue's monitor for its whole loop and releases it only while waiting, so addData and stopThread
 * notify only when isWaiting is set. start must set the flags before run begins; stopThread makes
 * run exit once the queue is empty.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fh.beans.StreamInfo;
import com.fh.hdutil.BitmapUtil;
import com.jieli.lib.stream.udp.IActionListener;

import java.util.concurrent.LinkedBlockingQueue;

public class ZoomImageThread extends Thread {

    public static final int ERROR_RAW_DATA_EMPTY = 1584;
    public static final int ERROR_ZOOM_DATA_EXCEPTION = 1585;
    public static final int NO_ERROR_END_FLAG = 1580;

    private volatile boolean isWaiting;//是否在等待
    private volatile boolean isThreadActive;//线程开启标识
    private volatile boolean isStopThread;//是否停止
    private boolean canFinish = false;

    private final LinkedBlockingQueue<StreamInfo> mCacheQueue = new LinkedBlockingQueue<>();
    private IActionListener<StreamInfo> zoomResultCallBack;

    private int zoomWidth;
    private int zoomHeight;

    public ZoomImageThread(int width, int height, IActionListener<StreamInfo> zoomResultCallBack) {
        this.zoomWidth = width;
        this.zoomHeight = height;
        this.zoomResultCallBack = zoomResultCallBack;
    }

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns false after stopThread, or if put is interrupted. While run is marked as waiting,
     * the notify block can block until run releases the queue's monitor.
     */
    public boolean addData(StreamInfo data) {
        if(isStopThread) return false;
        try {
            mCacheQueue.put(data);
            System.out.println("+++++++++++++++++拥有的数量:" + mCacheQueue.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        if (isWaiting) {
            synchronized (mCacheQueue) {
                mCacheQueue.notify();
            }
        }
        return true;
    }

    @Override
    public synchronized void start() {
        isThreadActive = true;
        isStopThread = false;
        super.start();
    }

    public synchronized void stopThread() {
        isStopThread = true;
        if (isWaiting) {
            synchronized (mCacheQueue) {
                mCacheQueue.notify();
            }
        }
    }

    @Override
    public void run() {
        synchronized (mCacheQueue) {
            canFinish = false;
            while (isThreadActive){
                if (mCacheQueue.isEmpty()) {
                    // An interrupt while waiting is printed and the loop resumes, so only
                    // stopThread ends the loop, and only once the queue is empty.
                    try {
                        isWaiting = true;
                        if(!isStopThread) {
                            mCacheQueue.wait();
                            continue;
                        }
                        break;
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        continue;
                    }
                }
                isWaiting = false;
                StreamInfo data = mCacheQueue.poll();
                // canFinish becomes true once more than 50 frames remain after a poll, and it
                // stays true for the rest of run. Example: with 60 frames queued, the first poll
                // leaves 59, and the poll that empties the queue posts onSuccess(null) ahead of
                // that frame's own result.
                if(mCacheQueue.size()>50)canFinish = true;
                if(canFinish && mCacheQueue.isEmpty()){
                    notifyResult(null);
                }
                if (data == null) {
                    notifyErrorEvent(ERROR_RAW_DATA_EMPTY, "raw data is empty.");
                    continue;
                }
                byte[] imgData = data.getData();
                // Frames without a payload are dropped with no callback.
                if (imgData == null) continue;
                // type 2 frames are images that get scaled
                if (data.getType() == 2) {
                    Bitmap bitmap = BitmapUtil.zoomImg(imgData, zoomWidth, zoomHeight);
                    if (bitmap != null) {
                        imgData = BitmapUtil.bitmapCompress(bitmap);
                        StreamInfo d = new StreamInfo(data.getType(), zoomWidth, zoomHeight, imgData);
                        notifyResult(d);
                        continue;
                    }
                    // When scaling fails, the error is posted and the original unscaled frame is
                    // still delivered below.
                    notifyErrorEvent(ERROR_ZOOM_DATA_EXCEPTION, "zoom data has exception.");
                }
                notifyResult(data);
            }
        }
        // The end flag goes out through onError even on a normal stop, and the queue is cleared
        // afterwards.
        notifyErrorEvent(NO_ERROR_END_FLAG, "end_flag");
        isWaiting = false;
        isThreadActive = false;
        if(mCacheQueue != null){
            mCacheQueue.clear();
        }
    }


    /**
     * Posting through the main-looper Handler runs the listener on the main thread in the order
     * the results were produced.
     */
    private void notifyResult(final StreamInfo data) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (zoomResultCallBack != null) {
                        zoomResultCallBack.onSuccess(data);
                    }
                }
            });
        }
    }

    private void notifyErrorEvent(final int code, final String msg) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (zoomResultCallBack != null) {
                        zoomResultCallBack.onError(code, msg);
                    }
                }
            });
        }
    }
}

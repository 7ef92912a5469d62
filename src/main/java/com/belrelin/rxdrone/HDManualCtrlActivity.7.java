package com.belrelin.rxdrone;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.stream.udp.IActionListener;
import com.libyuv.util.YuvUtil;
import com.opencvstitcher.OpencvStitcher;
import com.task.OnVideoCaptureListener;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.DeviceSettingInfo;
import com.belrelin.widget.AvcEncoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.MyProgressBar;
import com.belrelin.widget.media.VideoTextureRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends BaseActivity implements IConstant, IActions, VideoManager.Callback, OnWifiCallBack {

    private AvcEncoder avcCodec;
    private MyProgressBar download_progress;

    private String savePathOfmpeg = "";

    private int pictureWidth;
    private int pictureHeight;
    private int videoWidth;
    private int videoHeight;

    private int dataWidth;
    private int dataHeight;

    int[] m_handleVideoCodec;
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;

    private int videoFPS;
    private VideoRecord mRecordVideo;
    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private boolean isFilter;

    private float videoScale;
    private float videoAngle;
    private float pivotoldX;
    private float pivotoldY;

    private boolean bFirstFrame_video;
    private boolean mRefreshData;
    private ZoomImageThread mZoomImageThread;
    private boolean isNeedZoomImg;
    private boolean isVga;
    private boolean isRecording;

    public IjkVideoView mStreamView1;
    @Bind(R.id.waitting)
    TextView waitting;
    private Handler workHandler;
    private final Handler mHandler;

    private boolean Recording1;

    boolean Recording;

    private Runnable runnable_save_video;
    private Runnable runnable_scale_video;

    boolean canStopAvcCodec;

    private boolean isMVMode;

    private byte[] aData;
    private Bitmap bmp;

    private int i;

    private boolean isFrontCamera;

    /**
     * 视频拍照：拍照模块
     */
    private VideoCapture mVideoCapture;


    /**
     * 视频拍照：全景拍照
     */
    private boolean isPanorama;
    int panoN;
    int downTIme;
    Runnable downloadRunnable;

    private OpencvStitcher opencvStitcher;

    /**
     * Any running zoom thread is stopped first, so at most one exists.
     */
    private void startZoomImgThread(int mWidth, int mHeight) {
        stopZoomImgThread();
        if (mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(mWidth, mHeight, mIActionListener);
            mZoomImageThread.start();
        }
    }

    private void stopZoomImgThread() {
        if (mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }


    /**
     * The guard only blocks a new save thread while Recording is set.
     */
    public void saveVideo() {
        if (!Recording) {
            new Thread(runnable_save_video).start();
        }
    }

    public void saveSVideo() {
        if (!Recording1) {
            new Thread(runnable_scale_video).start();
        }
    }

    private void initVideoC() {
        if (mVideoCapture == null) {
            mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth, MainApplication.screenHeight);
        }
        if (mVideoCapture != null) {
            // A single shot is decoded at 1/8 size in RGB_565; for example, 1280x720 becomes
            // 160x90 at 2 bytes per pixel, about 28 KB. The previous preview bitmap is recycled
            // first.
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
                @Override
                public void onSuccess(byte[] bytes, boolean isSingle) {
                    if (isSingle) {
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        bmp = img;
                        mHandler.sendEmptyMessage(38);
                    } else {
                        Dbug.i("ggppptime", "onSuccess-MergePicture: " + panoN);
                        Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (img != null) {
                            saveMergePicture(img);
                        }
                    }
                }

                @Override
                public void onFailed() {
                    isCapturePrepared = false;
                    ToastUtils.show(R.string.take_photo_failed);
                }

                @Override
                public void onCompleted(String path) {
                    // Completion and failure both clear isCapturePrepared so another capture can
                    // start.
                    Dbug.i("dgpdgp", "onCompleted: " + path);
                    isCapturePrepared = false;
                    savePathOfmpeg = path;
                }
            });
        }
    }

    private boolean isCapturePrepared;

    /**
     * 视频拍照：启用单拍模式抓拍
     */
    private void takePicture(byte[] rgb) {
        // Same capacity reset as in h264ToYUV: 1382400 bytes for a 1280x720 I420 frame.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        synchronized (this) {
            WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], rgb, rgb.length, out_yuv420, this.out_yuv420Size, null, null, null,
                    null, this.out_width, this.out_heigh);
        }
        if (out_yuv420 != null && out_yuv420.length > 0) {
            // The decoder output is I420 and YuvImage needs NV21, so the chroma planes are
            // reordered before saving.
            yuv420_nv21(out_yuv420);
            savePicture(out_yuv420);
        }
    }

    /**
     * Encodes the NV21 frame to JPEG, then applies the current view pivot, angle and scale before
     * writing the file. The front camera uses pictureWidth x pictureHeight; otherwise the output
     * is fixed at 1280x720.
     */
    private void savePicture(final byte[] yuv420) {
        aData = yuv420;
        YuvImage image = new YuvImage(aData, ImageFormat.NV21, dataWidth, dataHeight, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, stream);
        byte[] bytes_jpeg = stream.toByteArray();
        Bitmap oldBitmap = BitmapFactory.decodeByteArray(bytes_jpeg, 0, bytes_jpeg.length);
        String imgName = AppUtils.getLocalPhotoName();
        savePathOfmpeg = AppUtils.getCameraPath() + File.separator + imgName;
        Bitmap newBitmap;
        if (isFrontCamera) {
            // The pivot offsets are negated so the saved image moves opposite to the view's stored
            // pivot.
            newBitmap = BitmapUtil.adjustBitmapSizeByC(oldBitmap, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle,
                    videoScale, null, false);
        } else {
            newBitmap = BitmapUtil.adjustBitmapSizeByC(oldBitmap, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle,
                    videoScale, null, false);
        }
        boolean mTakePicState = AppUtils.bitmapToFile(getApplicationContext(), newBitmap, savePathOfmpeg, imgName, 99);

        // A 256x144 RGB_565 thumbnail copy is kept in bmp for the preview message sent next.
        bmp = BitmapUtil.getBitmapSizeByC(newBitmap.copy(Bitmap.Config.RGB_565, true), 256, 144);
        mHandler.sendEmptyMessage(38);
        // The media scan is only requested for VGA or 720-high pictures.
        if (isVga || MainApplication.PICTURE_HEIGHT == 720)
            FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(savePathOfmpeg), "image/jpeg");
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The full-size bitmaps are recycled only when the file was written.
        if (mTakePicState) {
            newBitmap.recycle();
            if (!oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
    }

    /**
     * Takes an already JPEG-encoded frame, so no YUV conversion is needed. It saves with quality
     * 89 and always requests a media scan.
     */
    private void savePictureJPEG(byte[] yuv) {
        boolean mTakePicState;
        String imgName = AppUtils.getLocalPhotoName();
        savePathOfmpeg = AppUtils.getCameraPath() + File.separator + imgName;
        Bitmap oldBitmap = BitmapFactory.decodeByteArray(yuv, 0, yuv.length);
        bmp = BitmapUtil.getBitmapSizeByC(oldBitmap.copy(Bitmap.Config.RGB_565, true), 256, 144);
        Bitmap newBitmap = BitmapUtil.adjustBitmapSizeByC(oldBitmap, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
        mTakePicState = AppUtils.bitmapToFile(HDManualCtrlActivity.this.getApplicationContext(), newBitmap, savePathOfmpeg,
                imgName, 89);
        mHandler.sendEmptyMessage(38);
        FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(savePathOfmpeg), "image/jpeg");
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }
        System.gc();
    }

    /**
     * 视频拍照：全景拍照，收满12张后在后台线程合成
     */
    private void saveMergePicture(Bitmap bitmap) {
        if (opencvStitcher == null) {
            opencvStitcher = new OpencvStitcher();
        }
        downTIme = panoN;
        panoN++;
        Dbug.i("ggppptime", "全景图片数量" + panoN);
        mHandler.post(downloadRunnable);
        if (panoN >= 12) {
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(18);
            // Panorama capture is switched off before the worker starts, so no further frames
            // arrive during stitching.
            workHandler.sendEmptyMessage(1);
            mVideoCapture.setPano(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-"
                            + Thread.currentThread().getId());
                    String imgName = AppUtils.getQJPhotoName();
                    String path = AppUtils.getCameraPath() + File.separator + imgName;
                    Dbug.i("ggppptime", "MergePicture-pro: ");
                    Bitmap mergedBitmap = opencvStitcher.finishStitcher(mApplication.getApplicationContext(),
                            path, imgName, 0, 1, 10);
                    if (mergedBitmap != null) {
                        AppUtils.bitmapToFile(mApplication.getApplicationContext(), mergedBitmap, path, imgName, 100);
                        FileUtil.notifyUpdate(mApplication.getApplicationContext(), new File(path), "image/jpeg");
                        Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                    } else {
                        Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                                mHandler.removeCallbacks(downloadRunnable);
                                download_progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Whether or not stitching succeeds, the stitcher is released and the count
                    // and panorama flag are reset, so the next panorama starts from zero.
                    OpencvStitcher.stitchImageRelease();
                    isPanorama = false;
                    panoN = 0;
                    mHandler.sendEmptyMessage(17);
                }
            }).start();
        } else {
            opencvStitcher.setImage(bitmap, 1.0F, true);
        }
    }

    int w_h;
    byte[] pU;
    byte[] pV;

    private int frameTotalSave;

    /**
     * Decodes one H.264 access unit into out_yuv420 as NV21; null input is ignored. Until the
     * first accepted frame, every unit whose checkFrameType result is not 0xA1A1 is dropped, so
     * decoding never starts mid-sequence; after that, every frame is decoded.
     */
    private void h264ToYUV(byte[] realData) {
        if (realData == null)
            return;
        if (bFirstFrame_video) {
            int checkStation = AppUtils.checkFrameType(realData);
            if (checkStation != 0xA1A1) {// 将第一帧非I帧丢弃
                return;
            }
        }
        bFirstFrame_video = false;
        // The size slot is passed to the decoder by array and may be overwritten, so it is reset
        // to the full 1280x720 I420 capacity before every call: 1280*720*3/2 = 1382400 bytes.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;

        // A fresh buffer per frame keeps the decoder's write outside the lock; only the copy into
        // the shared out_yuv420 is guarded.
        byte[] out_yuv420_temp = new byte[1280 * 720 * 3 / 2];
        long time = System.currentTimeMillis();
        WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], realData, realData.length, out_yuv420_temp, this.out_yuv420Size, null, null, null,
                null, this.out_width, this.out_heigh);
        // The conversion and the mRefreshData flag change together under the class lock, so a
        // reader taking the same lock never sees a half-written NV21 frame flagged as new.
        synchronized (HDManualCtrlActivity.class) {
            YuvUtil.yuvI420ToNV21(out_yuv420_temp, out_yuv420, out_width[0], out_heigh[0]);
            mRefreshData = true;
        }
        Dbug.i("yuv耗时测试", "h264ToYUV11: " + (System.currentTimeMillis() - time));

    }

    /**
     * Converts I420 to NV21 in place: the Y plane (w_h bytes) is left as is, and the U and V
     * planes that follow it are rewritten as interleaved V,U pairs. For 1280x720, w_h = 921600,
     * each chroma plane is 230400 bytes, and the interleaved region fills the same 460800 bytes.
     * pU and pV must hold at least w_h / 4 bytes, and input at least w_h * 3 / 2.
     */
    private void yuv420_nv21(byte[] input) {
        // Both planes are copied out first because the interleaved writes overwrite the U and V
        // source bytes.
        System.arraycopy(input, w_h, pU, 0, w_h / 4);
        System.arraycopy(input, w_h + w_h / 4, pV, 0, w_h / 4);
        // The loop counter is the field i, not a local.
        for (i = 0; i < w_h / 4; i++) {
            input[w_h + i * 2] = pV[i];
            input[w_h + i * 2 + 1] = pU[i];
        }
    }

    private int getSampleRate(int cameraPosition) {
        int sampleRate = 8000;
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (cameraPosition == 1) {
                sampleRate = info.getRearSampleRate();
            } else {
                sampleRate = info.getFrontSampleRate();
            }
        }
        return sampleRate;
    }

    private int getVideoRate(int cameraPosition) {
        int videoRate = 30;
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (cameraPosition == 1) {
                videoRate = info.getRearRate();
            } else {
                videoRate = info.getFrontRate();
            }
        }
        return videoRate;
    }

    /**
     * 停止本地录制
     */
    public void stopLocalRecording() {
        isRecordPrepared = false;
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        hideVideoUI();
    }

    private void stopLocalRecording_() {
        VideoRecord record = mRecordVideo;
        // This condition must match the one in startLocalRecording; otherwise a started encoder
        // path would not be ended. The GL renderer path ends through endRecord; the JPEG path sets
        // canStopAvcCodec for the encoder thread.
        if (((isMVMode && MainApplication.hasReadPixel) || (MainApplication.getApplication().getJPEG() || videoWidth != dataWidth && MainApplication.hasReadPixel)) && isRecordPrepared) {
            isRecording = false;
            if (isMVMode || !MainApplication.getApplication().getJPEG()) {
                mStreamView1.endRecord();
                waitting.setVisibility(View.VISIBLE);
            } else {
                canStopAvcCodec = true;
            }
        }
        hideVideoUI();
        isRecordPrepared = false;
    }

    /**
     * 开启OPENGL拍摄模式的录像
     */
    private void startLocalRecordingGL() {
        // Repeated starts are ignored while a recording is prepared.
        if (isRecordPrepared)
            return;
        // VIDEO_SIZE values other than 1920, 2048, 1280 and 640 leave the previous videoWidth and
        // videoHeight unchanged.
        if (MainApplication.VIDEO_SIZE == 1920) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 2048) {
            videoWidth = 2048;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 1280) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if (MainApplication.VIDEO_SIZE == 640) {
            videoWidth = 640;
            videoHeight = 480;
        }
        initRecordFBO();
        Dbug.i("HDManualCtrlActivityTAG", "VIDEO_SIZE= " + MainApplication.VIDEO_SIZE + " - " + dataWidth + " - " + mApplication.getJPEG());
        // Source frames are recorded directly when the chosen size equals the stream width and no
        // filter is active, or when pixel readback is unavailable. Otherwise the rendered view is
        // recorded.
        if ((MainApplication.VIDEO_SIZE == dataWidth && !isFilter) || (!MainApplication.hasReadPixel)) {
            recordSrcData = true;//不使用滤镜的时候可以去直接录制源数据
            if (!mApplication.getJPEG()) {
                startRecordJL();
            } else {
                isRecordPrepared = true;//回调图片
                videoFPS = 0;
                showVideoUI();
            }
        } else {
            initVideoViewRecord();
            recordSrcData = false;
            isRecordPrepared = true;
            videoFPS = 0;
            mStreamView1.startRecordState(isRecordPrepared);
            showVideoUI();
        }
    }

    private IActionListener<StreamInfo> mIActionListener;

    /**
     * 开启OPENGL拍摄模式的录像
     */
    private void startLocalRecording() {

        // A pending message 25 is cleared so an earlier failure does not act on this new
        // recording.
        workHandler.removeMessages(25);

        isRecordPrepared = true;
        frameTotalSave = 0;
        Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
        if (videoWidth == 1920 && !MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel) {
            ToastUtils.show(mApplication.getString(R.string.recordtip1));
        } else if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
            ToastUtils.show(mApplication.getString(R.string.recordtip1));
        }

        // Selects the AvcEncoder path: MV mode with pixel readback, JPEG streams, or a size change
        // that needs readback. All other cases use startRecordJL.
        if ((isMVMode && MainApplication.hasReadPixel) || (MainApplication.getApplication().getJPEG() || videoWidth != dataWidth && MainApplication.hasReadPixel)) {
            initRecord();
            isRecording = true;
            recordSrcData = false;
            if (isMVMode || !MainApplication.getApplication().getJPEG()) {
                // On a render error, an active recording is finished through takeVideo(null), and
                // message 25 is sent.
                mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                    @Override
                    public void onError(String msg) {
                        if (msg.contains("failed")) {
                            ToastUtils.show(mApplication.getString(R.string.recordtip));
                            waitting.setVisibility(View.GONE);
                        }
                        if (isRecordPrepared) {
                            takeVideo(null);
                            isRecording = false;
                        }
                        if (workHandler != null) {
                            workHandler.sendEmptyMessage(25);
                        }
                    }

                    @Override
                    public void onBuffer(IntBuffer pixel) {
                    }
                }, false);
                mStreamView1.startRecord(new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat data) {
                        // Rendered frames are only queued while the encoder queue exists; null
                        // frames are dropped.
                        if (avcCodec.MATQueue != null) {
                            if (data != null) {
                                avcCodec.MATQueue.add(data);
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        Dbug.i("AvcEncoder", "onError: ");
                        avcCodec.StopThread();
                        canStopAvcCodec = true;
                    }
                });
                // If the encoder thread fails to start, recording is rolled back and the renderer
                // is stopped before returning, so showVideoUI is never reached.
                if (!avcCodec.StartThread()) {
                    isRecordPrepared = false;
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    mStreamView1.endRecord();
                    isRecording = false;
                    if (workHandler != null) {
                        workHandler.sendEmptyMessage(25);
                    }
                    return;
                }
            } else {
                recordSrcData = true;//直接录制源数据

                isRecordPrepared = true;//回调图片
                // The JPEG path starts the save thread before the encoder; on failure at 1280
                // width it falls back to startRecordJL.
                saveSVideo();

                if (!avcCodec.StartThread()) {
                    Recording1 = false;
                    isRecordPrepared = false;
                    if (videoWidth == 1280) {
                        startRecordJL();
                    }
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    isRecording = false;
                    return;
                }
            }

            showVideoUI();

        } else {
            startRecordJL();
        }

    }


}

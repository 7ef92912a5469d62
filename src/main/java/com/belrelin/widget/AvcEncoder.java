/*
 * Turns a stream of RGB OpenCV frames into H.264 video through three worker threads joined by
 * bounded queues. The color thread converts each Mat in MATQueue to I420 bytes in cByteQueue. The
 * NV12 thread reorders those bytes into BYTEQueue. The encoder thread feeds BYTEQueue to a
 * MediaCodec AVC encoder, then either muxes the output into an MP4 file (isJPEG true) or hands raw
 * frames to H264CallBack with SPS/PPS prepended on key frames. StopThread sets canStop, and the
 * stages then shut down in pipeline order, each one only after its input queue is empty.
 */
package com.belrelin.widget;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.libyuv.util.YuvUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class AvcEncoder {
    /**
     * Timeout in microseconds (12 ms) for each dequeueOutputBuffer call in proccess.
     */
    private int TIMEOUT_USEC = 12000;

    byte[] m_info = null;
    private MediaCodec mediaCodec;
    int m_width;
    int m_height;
    /**
     * Holds the codec-config buffer captured in stream mode; proccess prepends it to every key
     * frame passed to onFrame.
     */
    public byte[] configbyte;

    private BufferedOutputStream outputStream;
    FileOutputStream outStream;
    /**
     * Location used by createfile, which deletes any existing file there before opening a new
     * buffered stream.
     */
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test1.h264";

    //数据传递的标识
    private boolean isDoubleS = false;
    /**
     * Only read inside the isDoubleS branch of the encoder thread, so it has an effect only when
     * setDoubles was also called.
     */
    private boolean isThree = false;
    private H264CallBack h264CallBack = null;

    private MediaMuxer mMediaMuxer;//混合器、混合复用器
    /**
     * Reused for every muxed sample; its presentationTimeUs keeps accumulating across calls to
     * saveData.
     */
    MediaCodec.BufferInfo info;
    int mVideoTrackIndex = -1;
    int m_framerate;

    boolean save = false;
    /**
     * The muxer is created lazily on the first output buffer of each recording, because addTrack
     * needs the codec's output format; deinitMediaMuxer sets this back to true.
     */
    boolean firstRun = true;

    private static final String TAG = "MeidaCodec";

    /**
     * True sends encoded samples to an MP4 through MediaMuxer; false sends them to
     * h264CallBack.onFrame instead.
     */
    boolean isJPEG = true;//是否保存为mp4

    /**
     * Capacities bound memory per stage: at most 500 Mats, 100 I420 frames and 200 NV12 frames can
     * wait at once.
     */
    public LinkedBlockingQueue<Mat> MATQueue = new LinkedBlockingQueue<>(500);
    public LinkedBlockingQueue<byte[]> BYTEQueue = new LinkedBlockingQueue<>(200);
    public LinkedBlockingQueue<byte[]> cByteQueue = new LinkedBlockingQueue<>(100);

    public boolean encodecRuning = false;//是否正在编码

    public boolean canStop = false;//可以停止?

    /**
     * Stays true until the encoder thread polls at least one frame, and decides whether onSuccess
     * fires at shutdown.
     */
    public boolean failed = true;

    private boolean nvRunning = false;
    private boolean enColor = false;

    int count = 0;

    int maxSize = 0;

    @SuppressLint("NewApi")
    public AvcEncoder(int width, int height, int framerate, int bitrate) {

        m_width = width;
        m_height = height;
        // Byte size of one 4:2:0 frame, e.g. 640x480 gives 307200 * 3 / 2 = 460800.
        maxSize = m_width * m_height * 3 / 2;

        // Plane sizes used by YV12ToNV12: for 640x480 the Y plane is 307200 bytes and each chroma
        // plane 76800.
        nLenY = m_width * m_height;
        nLenU = nLenY / 4;

        m_framerate = framerate;
        initMediaCodec();
    }

    public boolean initMediaCodec() {
        Dbug.i(TAG, "initMediaCodec: " + m_width + "-" + m_height);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Bit rate scales with frame area: 640x480 gives 307200 * 6 = 1843200 bits per second.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_width * m_height * 6);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_framerate);
        // Requests one key frame per second of video.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        //VIDEO_AVC: BITRATE_MODE_CQ = 0, BITRATE_MODE_VBR = 1, BITRATE_MODE_CBR = 2
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_width);

        // findEncoderForFormat exists only from API 21; a null name means no encoder accepts this
        // format, so StartThread aborts before any thread starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
            String name = mcl.findEncoderForFormat(mediaFormat);
            if (name == null) return false;
        }

        // Re-initializing first stops and releases the previous codec.
        if (mediaCodec != null) StopEncoder();
        try {

            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        } catch (IOException e) {
            e.printStackTrace();

        }
        // start is called even when creating or configuring the codec threw. In that case
        // mediaCodec is null.
        mediaCodec.start();

        return true;

    }

    private void createfile() {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void StopEncoder() {
        try {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all three loop flags, so each thread exits at its next check without draining its
     * queue, finalizing the muxer, stopping the codec or calling onSuccess.
     */
    public void release() {
        enColor = false;
        nvRunning = false;
        encodecRuning = false;
    }

    /**
     * Returns false when already encoding or when no AVC encoder is available; otherwise the
     * stages start from the consumer side of the MATQueue onward.
     */
    public boolean StartThread() {
        if (encodecRuning) return false;//正在转码中.
        if (!initMediaCodec()) return false;
        StartColorThread();
        StartNV12Thread();
        StartEncoderThread();

        return true;

    }

    /**
     * Requests an orderly stop: each stage finishes its queued frames before exiting.
     */
    public void StopThread() {
        canStop = true;
    }

    public void StartNV12Thread() {
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                nvRunning = true;
                byte[] tmp;
                while (nvRunning) {
                    if (!cByteQueue.isEmpty()) {
                        long timeStr = System.currentTimeMillis();
                        tmp = cByteQueue.poll();
                        byte[] input = new byte[maxSize];
                        YuvUtil.yuvI420ToNV12(tmp, input, m_width, m_height);
                        // add throws IllegalStateException when BYTEQueue already holds 200
                        // frames, so the frame is offered until there is space.
                        while (!BYTEQueue.offer(input) && nvRunning) SystemClock.sleep(10);
                        Dbug.i("dgptime", "转换耗时color11: " + (System.currentTimeMillis() - timeStr) + ",Size=" + cByteQueue.size());
                    } else {
                        // Stops only after the color stage has exited and this queue is empty, so
                        // frames still being handed over are not dropped.
                        if (canStop&&!enColor) {
                            cByteQueue.clear();
                            nvRunning = false;
                            break;
                        }
                        SystemClock.sleep(20);
                    }
                }
            }
        }).start();
    }

    //主要用于改变图片编码
    public void StartColorThread() {
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                enColor = true;
                Mat tmp;
                while (enColor) {
                    if (!MATQueue.isEmpty()) {
                        long timeStr = System.currentTimeMillis();
                        // cvtColor to I420 yields a single-channel Mat of height * 3 / 2 rows,
                        // whose bytes get copies into the maxSize array.
                        Mat temp = new Mat();
                        tmp = MATQueue.poll();
                        Imgproc.cvtColor(tmp, temp, Imgproc.COLOR_RGB2YUV_I420);
                        byte[] nv12 = new byte[maxSize];
                        temp.get(0, 0, nv12);
                        Dbug.i("dgptime", "转换耗时color00: " + (System.currentTimeMillis() - timeStr));
                        // add throws once cByteQueue is full at 100 frames.
                        // The frame is offered until there is space.
                        while (!cByteQueue.offer(nv12) && enColor) SystemClock.sleep(10);
                        // Frees the native memory of both Mats once their bytes are copied out.
                        tmp.release();
                        temp.release();
                    } else {
                        if (canStop) {
                            MATQueue.clear();
                            enColor = false;
                            break;
                        }
                        SystemClock.sleep(20);
                    }
                }
            }
        }).start();

    }

    //编码使用
    public void StartEncoderThread() {
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                encodecRuning = true;
                long timeStr = 0;
                // Resetting the frame counter makes each recording's input timestamps start from
                // the fixed offset again.
                pts = 0;
                generateIndex = 0;
                failed = true;
                while (encodecRuning) {
                    byte[] input = null;
                    if (!BYTEQueue.isEmpty()) {
                        failed = false;
                        timeStr = System.currentTimeMillis();
                        input = BYTEQueue.poll();
                    } else {
                        // The encoder exits only after the NV12 stage has stopped and BYTEQueue is
                        // empty; the muxer is finalized before the codec is released.
                        if (canStop&&!nvRunning) {
                            encodecRuning = false;
                            canStop = false;
                            if (isJPEG) {
                                deinitMediaMuxer();
                            }
                            StopEncoder();
                            if (!failed) h264CallBack.onSuccess(outPath);
                            break;
                        }
                    }
                    // With setDoubles the same frame is encoded twice, and three times with
                    // setThree too; each copy advances generateIndex, lengthening that frame's
                    // display time. The flags clear themselves, so they affect one frame only.
                    if (input != null) {
                        proccess(input);
                        if (isDoubleS) {
                            isDoubleS = false;
                            byte[] a = new byte[input.length];
                            System.arraycopy(input, 0, a, 0, input.length);
                            proccess(a);
                            if (isThree) {
                                isThree = false;
                                byte[] b = new byte[input.length];
                                System.arraycopy(input, 0, b, 0, input.length);
                                proccess(b);
                            }
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                    // timeStr is updated only when a frame is polled, so idle iterations log time
                    // since the last frame.
                    Dbug.i("dgptime", "转换耗时11: " + (System.currentTimeMillis() - timeStr) + ",Size=" + BYTEQueue.size());
                }
            }
        }).start();
    }

    int nLenY, nLenU;

    /**
     * Returns without writing when either array is null; luma bytes are copied unchanged and
     * chroma bytes are written from offset width * height onward.
     */
    private void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        if (nv21 == null || nv12 == null) return;
        int frameSize = width * height;
        int i = 0, j = 0;
        System.arraycopy(nv21, 0, nv12, 0, frameSize);
        for (i = 0; i < frameSize; i++) {
            nv12[i] = nv21[i];
        }
        for (j = 0; j < frameSize / 2; j += 2) {
            nv12[frameSize + j - 1] = nv21[j + frameSize];
        }
        for (j = 0; j < frameSize / 2; j += 2) {
            nv12[frameSize + j] = nv21[j + frameSize - 1];
        }
    }

    /**
     * Plane sizes come from nLenY and nLenU set in the constructor, not from the parameters. For a
     * 4x2 frame (nLenY 8, nLenU 2): nv12[8] = yv12[10], nv12[9] = yv12[8], so the second chroma
     * plane fills even slots and the first fills odd slots.
     */
    private void YV12ToNV12(byte[] yv12, byte[] nv12, int m_width, int m_height) {

        System.arraycopy(yv12, 0, nv12, 0, nLenY);

        for (int i = 0; i < nLenU; i++) {
            nv12[nLenY + 2 * i + 1] = yv12[nLenY + i];
            nv12[nLenY + 2 * i] = yv12[nLenY + nLenU + i];
        }
    }


    //初始化表混合器
    private void initMediaMuxer(int index) {
        // outPath is kept so the encoder thread can report it through onSuccess at shutdown.
        outPath = AppUtils.getCameraPath() + File.separator + AppUtils.getRecordMp4Name();
        try {
            //指定混合器输出文件格式为mp4
            mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called from proccess after the codec has produced output, when its output format is
        // available for the track.
        MediaFormat newFormat = mediaCodec.getOutputFormat();

        newFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);

        mVideoTrackIndex = mMediaMuxer.addTrack(newFormat);//注册video通道
        mMediaMuxer.start();
        info = new MediaCodec.BufferInfo();
        // Starts at zero; saveData adds one frame interval before each write, so the first sample
        // lands at 1000000 / m_framerate.
        info.presentationTimeUs = 0;
    }

    private void deinitMediaMuxer() {
        if (mMediaMuxer != null) {
            mMediaMuxer.stop();
            mMediaMuxer.release();
            mMediaMuxer = null;
            info = null;
            // Resetting firstRun makes the next recording create a fresh muxer and file.
            firstRun = true;
        }
    }

    private void saveData(ByteBuffer buffer, int buffSize, int flags) {
        info.offset = 0;
        info.size = buffSize;
        info.flags = flags;
        // Muxed timestamps come from a sample count, not from the codec's pts: 25 fps adds 40000
        // us per sample, while 30 fps adds 33333 because of integer division.
        info.presentationTimeUs += 1000000 / m_framerate;
        mMediaMuxer.writeSampleData(mVideoTrackIndex, buffer, info);//写入文件
    }

    public void setH264CallBack(H264CallBack h264CallBack) {
        this.h264CallBack = h264CallBack;
    }

    public void setJpeg(boolean isJpeg) {
        this.isJPEG = isJpeg;
    }

    //视频编码
    long pts = 0;
    long generateIndex = 0;

    /**
     * Submits one frame, waiting up to 11 ms for an input buffer (if none frees up, the frame is
     * not encoded), then drains every output buffer the codec has ready.
     */
    private void proccess(byte[] input) {
        long timeStr = System.currentTimeMillis();
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();//拿到输入缓冲区,用于传送数据进行编码
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();//拿到输出缓冲区,用于取到编码后的数据

            //获取有效的输入缓存ID
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(11000);//设置超时为-1表示一直等待；0表示不需要等待，超时时间以微秒为单位
            if (inputBufferIndex >= 0) {
                //视频pts视频图片对应时间戳 1s = 1000 * 1000
                pts = computePresentationTime(generateIndex);
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                //将input数据传送到输入缓冲区
                inputBuffer.put(input);
                //通知编码器 编码
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts, 0);
                // Advances only when a frame was actually queued, so skipped frames leave no
                // timestamp gap.
                generateIndex += 1;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();//用于描述编码数据的信息，输出缓冲器索引，输出缓冲器关联的数据，范围内的数据块
            //拿到有效输出缓存的一个ID
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            while (outputBufferIndex >= 0) {
                //拿到该缓存区
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                byte[] outData = new byte[bufferInfo.size];

                //流式传输到客户端时,在流头部加入SPS和PPS
                outputBuffer.get(outData);

                // Flags are compared with ==, so a buffer carrying more than one flag takes the
                // final branch.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    if (!isJPEG) {
                        configbyte = new byte[bufferInfo.size];
                        configbyte = outData;
                    }
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    if (!isJPEG) {
                        byte[] keyframe = new byte[bufferInfo.size + configbyte.length];
                        System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                        System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                        h264CallBack.onFrame(keyframe);
                    }
                    h264CallBack.onRate();
                } else {
                    if (!isJPEG) {
                        h264CallBack.onFrame(outData);
                    }
                    h264CallBack.onRate();
                }

                //将配置信息写入到mp4
                if (firstRun && isJPEG) {//录制mp4
                    firstRun = false;
                    initMediaMuxer(outputBufferIndex);
                }
                //将有效数据写入到mp4
                if (isJPEG && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) saveData(outputBuffer, bufferInfo.size, bufferInfo.flags);

                //将存储区返回到编码器
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            }
            Dbug.i("dgptime", "保存耗时" + (System.currentTimeMillis() - timeStr));
        } catch (Throwable t) {
            Dbug.i("dgptime", "t.printStackTrace");
            t.printStackTrace();
        }
    }

    public void setDoubles() {
        isDoubleS = true;
    }

    public void setThree() {
        isThree = true;
    }

    /**
     * Returns the first encoder whose supported MIME types match ignoring case, or null when none
     * does.
     */
    private static android.media.MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            android.media.MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Generates the presentation time for frame N, in microseconds.
     */
    private long computePresentationTime(long frameIndex) {
        // Multiplies before dividing to limit truncation: at 30 fps frame 3 gives 3000000 / 30 =
        // 100000 us plus the fixed offset.
        return 0x84 + frameIndex * 1000000 / m_framerate;
    }

    private String outPath = "";

    /**
     * All methods are invoked on the encoder thread; onFrame and onRate fire per output buffer,
     * onSuccess once per finished recording.
     */
    public interface H264CallBack {
        void onFailed();

        void onSuccess(String path);

        void onFrame(byte[] data);

        void onRate();
    }
}

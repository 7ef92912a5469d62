// Stand-in for the JieLi stream SDK's AVI recorder (not served by any registry here). Writes a
// real AVI (RIFF): one MJPEG video stream from the JPEG frames it is given and, when audio is
// configured, one PCM audio stream, with an idx1 index.
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AVIStreamer {
    /** addData types: 1 PCM audio, 2 a JPEG video frame. */
    public static final int AUDIO = 1, VIDEO = 2;
    private OnRecordListener mListener;
    private int mSampleRate, mBits, mChannels;
    private int mFrameRate = 15, mWidth, mHeight, mDuration;
    private String mDir;
    private RandomAccessFile mFile;
    private String mPath;
    private final ByteArrayOutputStream mIndex = new ByteArrayOutputStream();
    private int mFrames, mMaxFrame;
    private long mAudioBytes, mMoviStart;

    public void setOnRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    public void configureAudio(int sampleRate, int bits, int channels) {
        mSampleRate = sampleRate;
        mBits = bits;
        mChannels = channels;
    }

    public void configureVideo(int frameRate, int width, int height) {
        mFrameRate = frameRate;
        mWidth = width;
        mHeight = height;
    }

    public void setFilePath(String dir) {
        mDir = dir;
    }

    /** Seconds of video after which the recording stops by itself; 0 for no limit. */
    public void setDuration(int seconds) {
        mDuration = seconds;
    }

    public synchronized boolean isRecording() {
        return mFile != null;
    }

    public synchronized void startRecording() {
        if (mFile != null) return;
        if (mDir == null || mFrameRate <= 0) {
            if (mListener != null) mListener.onError(1, "not configured");
            return;
        }
        mPath = new File(mDir, "REC_" + System.currentTimeMillis() + ".avi").getPath();
        mFrames = 0;
        mAudioBytes = 0;
        mIndex.reset();
        mMaxFrame = 0;
        try {
            mFile = new RandomAccessFile(mPath, "rw");
            mFile.setLength(0);
            mFile.write(header());
            mMoviStart = mFile.getFilePointer() - 4;
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (mListener != null) mListener.onStart(mPath);
    }

    /** Appends a frame or audio; false when not recording or the write fails. */
    public synchronized boolean addData(int type, byte[] data, int length) {
        if (mFile == null || (type == AUDIO && mSampleRate == 0) || (type != AUDIO && type != VIDEO)) {
            return false;
        }
        try {
            long offset = mFile.getFilePointer() - mMoviStart;
            String id = type == VIDEO ? "00dc" : "01wb";
            mFile.write(chunkHeader(id, length));
            mFile.write(data, 0, length);
            if ((length & 1) != 0) mFile.write(0);
            ByteBuffer e = le(16);
            e.put(id.getBytes()).putInt(type == VIDEO ? 0x10 : 0).putInt((int) offset).putInt(length);
            mIndex.write(e.array());
            if (type == VIDEO) {
                mFrames++;
                mMaxFrame = Math.max(mMaxFrame, length);
            } else {
                mAudioBytes += length;
            }
        } catch (IOException e) {
            fail(e);
            return false;
        }
        if (type == VIDEO && mDuration > 0 && mFrames >= mDuration * mFrameRate) stopRecording();
        return true;
    }

    /** Writes the index and the final counts, closes the file and reports it. */
    public synchronized void stopRecording() {
        if (mFile == null) return;
        try {
            long moviEnd = mFile.getFilePointer();
            mFile.write(chunkHeader("idx1", mIndex.size()));
            mFile.write(mIndex.toByteArray());
            long end = mFile.getFilePointer();
            mFile.seek(0);
            mFile.write(header());
            writeIntAt(4, end - 8);
            writeIntAt(mMoviStart - 4, moviEnd - mMoviStart);
            mFile.close();
        } catch (IOException e) {
            fail(e);
            return;
        }
        mFile = null;
        if (mListener != null) mListener.onCompletion(mPath, false, mAudioBytes > 0);
    }

    private void fail(IOException e) {
        try {
            if (mFile != null) mFile.close();
        } catch (IOException ignored) {
        }
        mFile = null;
        if (mListener != null) mListener.onError(2, e.toString());
    }

    private void writeIntAt(long position, long value) throws IOException {
        mFile.seek(position);
        mFile.write(le(4).putInt((int) value).array());
    }

    /** RIFF, hdrl (avih, the video strl and the audio strl) and the start of the movi list. */
    private byte[] header() {
        boolean audio = mSampleRate > 0;
        int align = mChannels * mBits / 8;
        ByteBuffer avih = le(56).putInt(1000000 / mFrameRate).putInt(0).putInt(0).putInt(0x10)
                .putInt(mFrames).putInt(0).putInt(audio ? 2 : 1).putInt(mMaxFrame)
                .putInt(mWidth).putInt(mHeight);
        ByteBuffer vstrh = le(56).put("vidsMJPG".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(mFrameRate).putInt(0).putInt(mFrames).putInt(mMaxFrame).putInt(-1)
                .putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) mWidth).putShort((short) mHeight);
        ByteBuffer vstrf = le(40).putInt(40).putInt(mWidth).putInt(mHeight).putShort((short) 1)
                .putShort((short) 24).put("MJPG".getBytes()).putInt(mWidth * mHeight * 3);
        byte[] strl = list("strl", chunk("strh", vstrh), chunk("strf", vstrf));
        if (audio) {
            ByteBuffer astrh = le(56).put("auds".getBytes()).putInt(0).putInt(0).putInt(0)
                    .putInt(align).putInt(mSampleRate * align).putInt(0).putInt((int) (mAudioBytes / align))
                    .putInt(mSampleRate * align).putInt(-1).putInt(align);
            ByteBuffer astrf = le(18).putShort((short) 1).putShort((short) mChannels).putInt(mSampleRate)
                    .putInt(mSampleRate * align).putShort((short) align).putShort((short) mBits);
            strl = concat(strl, list("strl", chunk("strh", astrh), chunk("strf", astrf)));
        }
        byte[] hdrl = list("hdrl", chunk("avih", avih), strl);
        ByteBuffer riff = le(12).put("RIFF".getBytes()).putInt(0).put("AVI ".getBytes());
        ByteBuffer movi = le(12).put("LIST".getBytes()).putInt(0).put("movi".getBytes());
        return concat(riff.array(), hdrl, movi.array());
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] chunkHeader(String id, int size) {
        return le(8).put(id.getBytes()).putInt(size).array();
    }

    private static byte[] chunk(String id, ByteBuffer body) {
        return concat(chunkHeader(id, body.capacity()), body.array());
    }

    private static byte[] list(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(chunkHeader("LIST", body.length + 4), type.getBytes(), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}

// Stand-in for the JieLi stream SDK's real-time stream player (not served by any registry here).
// Real UDP socket, a receive thread and a dispatch thread that calls OnRTStreamListener.
//
// Datagram format (this stand-in's own), sent by the device to the app's video port:
//   byte 0     kind: 1 PCM audio (8000 Hz, 16-bit mono), 3 JPEG photo, any other a JPEG video
//              frame whose kind is handed on as onVideo's streamType (2 front, 6 rear)
//   byte 1     stream id: 1 front, 2 rear
//   bytes 2-5  frame number, big-endian
//   bytes 6-7  part index, bytes 8-9 part count (a frame is split into parts of up to 60000 bytes)
//   bytes 10-  the part's bytes
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.util.Dbug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class AVPlayer {
    public static final int HEADER = 10, PART = 60000;
    private static final String tag = "AVPlayer";
    /** A stream counts as playing while its frames came within this time. */
    private static final long PLAYING_MS = 1000;
    /** The player that holds each port in this process: a new player on the port takes it over. */
    private static final Map<Integer, AVPlayer> sHolders = new HashMap<>();

    private final LinkedBlockingDeque<byte[][]> mQueue = new LinkedBlockingDeque<>();
    private volatile OnRTStreamListener mListener;
    private volatile long mFrontAt, mRearAt;
    private int mMaxFrames = 30;
    private long mMaxBytes = 256 * 1024;
    private DatagramSocket mSocket;

    /**
     * Binds the UDP port the device streams to. The other arguments (remote port -1, host "",
     * and 2) ask for any sender over UDP, the only form the app uses.
     */
    public boolean createSocket(int port, int remotePort, String host, int mode) {
        synchronized (sHolders) {
            AVPlayer old = sHolders.remove(port);
            if (old != null) old.mSocket.close();
            try {
                DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.setReceiveBufferSize(1 << 20);
                socket.bind(new InetSocketAddress(port));
                mSocket = socket;
                sHolders.put(port, this);
                return true;
            } catch (IOException e) {
                Dbug.e(tag, "bind " + port + " failed: " + e);
                return false;
            }
        }
    }

    /** At most this many frames and kilobytes wait for the listener; older frames are dropped. */
    public void setQueueMax(int stream, int frames, int kilobytes) {
        mMaxFrames = frames;
        mMaxBytes = kilobytes * 1024L;
    }

    public void startListening() throws AVPlayerException {
        final DatagramSocket socket = mSocket;
        if (socket == null) throw new AVPlayerException("no socket: createSocket first");
        new Thread(new Runnable() {
            public void run() {
                receive(socket);
            }
        }, "AVPlayer-receive").start();
        new Thread(new Runnable() {
            public void run() {
                dispatch();
            }
        }, "AVPlayer-dispatch").start();
    }

    public void clearCache() throws AVPlayerException {
        if (mSocket == null) throw new AVPlayerException("no socket");
        mQueue.clear();
    }

    public void setOnRTStreamListener(OnRTStreamListener listener) {
        mListener = listener;
    }

    public boolean isFrontStreamPlaying() {
        return System.currentTimeMillis() - mFrontAt < PLAYING_MS;
    }

    public boolean isRearStreamPlaying() {
        return System.currentTimeMillis() - mRearAt < PLAYING_MS;
    }

    private void receive(DatagramSocket socket) {
        byte[] buf = new byte[HEADER + PART];
        int frame = -1, parts = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (p.getLength() < HEADER) continue;
                ByteBuffer h = ByteBuffer.wrap(buf);
                int kind = buf[0], stream = buf[1], number = h.getInt(2), part = h.getShort(6), count = h.getShort(8);
                if (part == 0) {
                    frame = number;
                    parts = 0;
                    data.reset();
                }
                // A part that is not the next one of the current frame drops the frame.
                if (number != frame || part != parts) {
                    frame = -1;
                    continue;
                }
                data.write(buf, HEADER, p.getLength() - HEADER);
                if (++parts == count) {
                    frame = -1;
                    if (kind != 1 && kind != 3) {
                        if (stream == 2) mRearAt = System.currentTimeMillis();
                        else mFrontAt = System.currentTimeMillis();
                    }
                    offer(new byte[][]{{(byte) kind, (byte) stream}, data.toByteArray()});
                }
            }
        } catch (IOException e) {
            Dbug.i(tag, "receive ended: " + e);
            mQueue.add(new byte[0][]);
        }
    }

    private synchronized void offer(byte[][] item) {
        mQueue.add(item);
        long bytes = 0;
        for (byte[][] i : mQueue) bytes += i[1].length;
        while (mQueue.size() > mMaxFrames || (bytes > mMaxBytes && mQueue.size() > 1)) {
            bytes -= mQueue.removeFirst()[1].length;
        }
    }

    private void dispatch() {
        try {
            for (byte[][] item = mQueue.take(); item.length > 0; item = mQueue.take()) {
                OnRTStreamListener l = mListener;
                if (l == null) continue;
                int kind = item[0][0];
                if (kind == 1) {
                    l.onAudio(item[1]);
                } else if (kind == 3) {
                    l.onPhoto(item[1]);
                } else {
                    l.onVideo(item[1], kind, item[0][1]);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}

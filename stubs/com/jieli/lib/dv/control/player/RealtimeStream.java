// Stand-in for the JieLi DV SDK's real-time stream receiver (not served by any registry here).
// It receives the frames the device stand-in (stubs/standin/HdDevice.java) sends, hands them to
// its listeners and forwards each frame's bytes, one UDP datagram per frame, to 127.0.0.1 on the
// ports given to configure() (video: the app's local relay on 6666/6668, see hdservice).
//
// Frame format on the wire: type (1 byte: 0 JPEG, 1 H.264, 2 PCM audio), sequence (4 bytes),
// timestamp in ms (8 bytes), payload length (4 bytes), payload; big-endian. Over TCP (mode 0,
// create(port, address) dials the device) frames follow each other on the stream; over UDP
// (mode 1, create(port) listens on that local port) each datagram holds one frame.
package com.jieli.lib.dv.control.player;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.dv.control.utils.Code;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream {
    public static final int STATE_RECEIVING = 1;
    public static final int STATE_STOPPED = 5;

    private final int mode;
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    // The running receiver (null when none): a close() and a new create() never mix.
    private volatile Object session;
    private volatile Closeable link;
    private volatile int soTimeout;
    private volatile boolean deviceTimestamp;
    private volatile int[] videoPorts = new int[0];
    private volatile int[] audioPorts = new int[0];
    private int width, height, frameRate, sampleRate;

    /** mode 0: TCP, 1: UDP. */
    public RealtimeStream(int mode) {
        this.mode = mode;
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    /** Dials the device's stream port (TCP mode). */
    public void create(final int port, final String address) {
        start((me, forward) -> {
            try (Socket s = new Socket()) {
                link = s;
                s.connect(new InetSocketAddress(AppUtils.getDeviceHost(address), port), 3000);
                s.setSoTimeout(soTimeout);
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (session == me) {
                    try {
                        readFrame(in, forward);
                    } catch (SocketTimeoutException e) {
                        error(Code.IO_ERROR, "no frame within " + soTimeout + " ms");
                    }
                }
            }
        });
    }

    /** Listens on a local UDP port for the frames the device sends there (UDP mode). */
    public void create(final int port) {
        start((me, forward) -> {
            try (DatagramSocket d = new DatagramSocket(null)) {
                link = d;
                d.setReuseAddress(true);
                d.bind(new InetSocketAddress(port));
                d.setSoTimeout(soTimeout);
                DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
                while (session == me) {
                    try {
                        d.receive(p);
                        readFrame(new DataInputStream(new ByteArrayInputStream(p.getData(), 0, p.getLength())), forward);
                    } catch (SocketTimeoutException e) {
                        error(Code.IO_ERROR, "no frame within " + soTimeout + " ms");
                    }
                }
            }
        });
    }

    private interface Receiver {
        void run(Object me, DatagramSocket forward) throws IOException;
    }

    private synchronized void start(final Receiver receiver) {
        if (session != null) {
            return;
        }
        final Object me = new Object();
        session = me;
        Thread t = new Thread(() -> {
            try (DatagramSocket forward = new DatagramSocket()) {
                state(STATE_RECEIVING);
                receiver.run(me, forward);
            } catch (IOException e) {
                if (session == me) {
                    error(Code.IO_ERROR, e.toString());
                }
            }
            synchronized (RealtimeStream.this) {
                if (session == me) {
                    session = null;
                }
            }
            state(STATE_STOPPED);
        }, "dv-rts-" + (mode == 0 ? "tcp" : "udp"));
        t.setDaemon(true);
        t.start();
    }

    private void readFrame(DataInputStream in, DatagramSocket forward) throws IOException {
        int type = in.readUnsignedByte();
        long sequence = in.readInt() & 0xffffffffL;
        long timestamp = in.readLong();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        if (!deviceTimestamp) {
            timestamp = System.currentTimeMillis();
        }
        boolean audio = type == 2;
        for (int port : audio ? audioPorts : videoPorts) {
            if (data.length <= 65507) {
                forward.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            }
        }
        for (OnRealTimeListener listener : listeners) {
            if (audio) {
                listener.onAudio(type, 0, data, sequence, timestamp);
            } else {
                listener.onVideo(type, 0, data, sequence, timestamp);
            }
        }
    }

    public boolean isReceiving() {
        return session != null;
    }

    public void setSoTimeout(int timeout) {
        soTimeout = timeout;
        try {
            Closeable l = link;
            if (l instanceof Socket) {
                ((Socket) l).setSoTimeout(timeout);
            } else if (l instanceof DatagramSocket) {
                ((DatagramSocket) l).setSoTimeout(timeout);
            }
        } catch (IOException ignored) {
            // not connected yet: the receiver applies the timeout once it is
        }
    }

    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    /** Local ports each video / audio frame is forwarded to. */
    public void configure(int[] videoPorts, int[] audioPorts) {
        this.videoPorts = videoPorts != null ? videoPorts.clone() : new int[0];
        this.audioPorts = audioPorts != null ? audioPorts.clone() : new int[0];
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void close() {
        session = null;
        Closeable l = link;
        if (l != null) {
            try {
                l.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void release() {
        close();
        listeners.clear();
    }

    private void state(int state) {
        for (OnRealTimeListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    private void error(int code, String message) {
        for (OnRealTimeListener listener : listeners) {
            listener.onError(code, message);
        }
    }
}

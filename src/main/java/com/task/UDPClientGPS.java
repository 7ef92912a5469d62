package com.task;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The flight-control link to the HD drone: one UDP datagram with the latest stick packet
 * (setRockerData) every interval to the device's port 6102, while resumed and not in update mode;
 * every datagram the drone sends back (remote-controller keys, telemetry) goes to the listeners on
 * the main thread.
 */
public class UDPClientGPS {
    public static final int PORT = 6102;
    private static UDPClientGPS instance;
    private final List<IGpsListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Written from the UI, read by the sender thread each interval.
     */
    private volatile byte[] rockerData;
    private volatile boolean resumed;
    private volatile boolean update;
    /**
     * The socket doubles as the threads' run flag: each loop runs only while socket is the one it
     * started with.
     */
    private volatile DatagramSocket socket;

    public static synchronized UDPClientGPS getInstance() {
        if (instance == null) {
            instance = new UDPClientGPS();
        }
        return instance;
    }

    public void registerGpsUdpListener(IGpsListener listener) {
        // A listener added twice is kept once; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterGpsUdpListener(IGpsListener listener) {
        listeners.remove(listener);
    }

    public void releaseListener() {
        listeners.clear();
    }

    /** While true (the board is being updated) no stick packets are sent. */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setRockerData(byte[] data) {
        // The array is kept, not copied; every later send uses it until replaced.
        rockerData = data;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    /** Opens the link to the connected device (once) and sends every intervalMs. */
    public synchronized void startGpsUdp(final int intervalMs) {
        // Already open: a second call keeps the first interval and threads.
        if (socket != null) {
            return;
        }
        String address = ClientManager.getClient().getAddress();
        final DatagramSocket s;
        try {
            s = new DatagramSocket();
            s.connect(new InetSocketAddress(AppUtils.getDeviceHost(address != null ? address : "192.168.80.1"), PORT));
        } catch (IOException e) {
            error(-1, e.toString());
            return;
        }
        // Published only after connect succeeds, so after a failed open startGpsUdp can be called
        // again.
        socket = s;
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends once disconnectGpsUdp clears the socket or another start replaces it.
                while (socket == s) {
                    byte[] data = rockerData;
                    // Nothing is sent while paused, during an update, or before the first packet.
                    if (resumed && !update && data != null) {
                        try {
                            s.send(new DatagramPacket(data, data.length));
                        } catch (IOException e) {
                            // A failed send is reported and tried again next interval.
                            error(-2, e.toString());
                        }
                    }
                    try {
                        // intervalMs sets the rate: 50 gives about 20 packets a second.
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "gps-udp-send");
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                // One 1024-byte buffer is reused; longer datagrams are cut to 1024 bytes.
                DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                while (socket == s) {
                    try {
                        s.receive(p);
                    } catch (IOException e) {
                        // an unreachable port only fails this receive; a closed link ends the loop
                        continue;
                    }
                    // Copied because the next receive overwrites the buffer.
                    final byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                    // Listeners always run on the main thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            for (IGpsListener listener : listeners) {
                                listener.onGpsResult(data);
                            }
                        }
                    });
                }
            }
        }, "gps-udp-receive");
        // Daemon threads do not keep the process alive.
        sender.setDaemon(true);
        receiver.setDaemon(true);
        sender.start();
        receiver.start();
    }

    /** Closes the link (the link is lost); startGpsUdp opens it again. */
    public synchronized void disconnectGpsUdp() {
        DatagramSocket s = socket;
        // Cleared before closing so the loops see the change; close also ends a receive that is
        // waiting.
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    /** Closes the link and forgets the stick packet: the app is leaving. */
    public synchronized void closeGpsUdp() {
        disconnectGpsUdp();
        resumed = false;
        // A reopened link sends nothing until setRockerData is called again.
        rockerData = null;
    }

    private void error(final int code, final String message) {
        // Errors from the worker threads reach listeners on the main thread.
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IGpsListener listener : listeners) {
                    listener.onError(code, message);
                }
            }
        });
    }
}

// Stand-in for the JieLi stream SDK's UDP state client (not served by any registry here).
// Real UDP socket and receive thread. Datagrams carry CommandHub's text lines: the client
// registers with "HI <local port>" sent to the device's port; the device answers and pushes
// "STA <type> <cmd> [<param>...]" lines, handed to the listeners on the main thread.
package com.jieli.lib.stream.udp;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.StateInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UdpClientImpl {
    private static UdpClientImpl sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<UdpDeviceListener> mListeners = new CopyOnWriteArrayList<>();
    private DatagramSocket mSocket;

    public static synchronized UdpClientImpl getInstance() {
        if (sInstance == null) sInstance = new UdpClientImpl();
        return sInstance;
    }

    public void registerUdpDeviceListener(UdpDeviceListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    /** A null listener unregisters all of them. */
    public void unregisterUdpDeviceListener(UdpDeviceListener listener) {
        if (listener == null) {
            mListeners.clear();
        } else {
            mListeners.remove(listener);
        }
    }

    public synchronized void createClient(final String ip, final int port) {
        if (mSocket != null) mSocket.close();
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            notifyError(-1, e.toString());
            return;
        }
        mSocket = socket;
        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] hi = ("HI\t" + socket.getLocalPort()).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(hi, hi.length, InetAddress.getByName(AppUtils.getDeviceHost(ip)), port));
                    post(new Runnable() {
                        public void run() {
                            for (UdpDeviceListener l : mListeners) l.onCreateSuccess();
                        }
                    });
                    byte[] buf = new byte[2048];
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split("\t", -1);
                        if (f.length >= 3 && f[0].equals("STA")) {
                            final StateInfo info = new StateInfo(f[1], f[2], Arrays.copyOfRange(f, 3, f.length));
                            post(new Runnable() {
                                public void run() {
                                    for (UdpDeviceListener l : mListeners) l.onReceive(info);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) notifyError(-2, e.toString());
                }
            }
        }, "UdpClient-" + port).start();
    }

    private void notifyError(final int code, final String message) {
        post(new Runnable() {
            public void run() {
                for (UdpDeviceListener l : mListeners) l.onError(code, message);
            }
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}

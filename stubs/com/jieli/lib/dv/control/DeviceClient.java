// Stand-in for the JieLi DV SDK's device client (not served by any registry here): the command
// link to the HD camera, over real sockets, in a plain text format of its own that the device
// stand-in (stubs/standin/HdDevice.java) speaks.
//
// Wire format: UTF-8 text, one message per line (over UDP one message per datagram):
//   app -> device   REQ <id> <TOPIC> <OPERATION> <params>
//   device -> app   RSP <id> <code>              code 1: the device took the command
//   device -> app   NTF <TOPIC> <errorType> <params>
// <params> is k=v pairs joined by '&', keys and values URL-encoded (UTF-8), or "-" when empty.
// Device ports: TCP 6100 (the client ClientManager hands out), UDP 6101 (UDPClientManager's);
// the UDP link counts as connected once the device answers "REQ 0 CTP_KEEP_ALIVE PUT -".
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceClient {
    public static final int TCP = 0;
    public static final int UDP = 1;
    public static final int PORT_TCP = 6100;
    public static final int PORT_UDP = 6101;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;

    private final int transport;
    private final List<OnNotifyListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, SendResponse> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());
    // One sender thread that ends when idle: commands leave in the order they were put.
    private final ExecutorService sender = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "dv-client-send");
                t.setDaemon(true);
                return t;
            });
    private volatile int state = STATE_DISCONNECTED;
    private volatile String address;
    private volatile Closeable link;
    private Runnable onLinkLost;

    public DeviceClient(int transport) {
        this.transport = transport;
    }

    /**
     * Connects to the device at address (dialled through AppUtils.getDeviceHost); blocks up to
     * 3 s. True once the link is up.
     */
    public boolean connect(String address) {
        close();
        this.address = address;
        state = STATE_CONNECTING;
        String host = AppUtils.getDeviceHost(address);
        try {
            final Closeable l;
            final BufferedReader in;
            if (transport == TCP) {
                Socket s = new Socket();
                l = s;
                s.connect(new InetSocketAddress(host, PORT_TCP), 3000);
                in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            } else {
                DatagramSocket d = new DatagramSocket();
                l = d;
                d.connect(new InetSocketAddress(host, PORT_UDP));
                d.setSoTimeout(3000);
                try {
                    send(d, "REQ 0 CTP_KEEP_ALIVE PUT -");
                    if (!receive(d).startsWith("RSP 0 ")) {
                        throw new IOException("no answer");
                    }
                    d.setSoTimeout(0);
                } catch (IOException e) {
                    d.close();
                    throw e;
                }
                in = null;
            }
            link = l;
            state = STATE_CONNECTED;
            Thread reader = new Thread(() -> read(l, in), "dv-client-read");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            state = STATE_DISCONNECTED;
            return false;
        }
    }

    /** Runs on the main thread when the device ends the link (not after close()). */
    public void setOnLinkLost(Runnable onLinkLost) {
        this.onLinkLost = onLinkLost;
    }

    public void close() {
        Closeable l = link;
        link = null;
        state = STATE_DISCONNECTED;
        if (l != null) {
            try {
                l.close();
            } catch (IOException ignored) {
            }
        }
        failPending();
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        listeners.remove(listener);
    }

    /** Sends the command; the response gets 1 when the device took it, else a Code. */
    public void tryToPut(SettingCmd cmd, final SendResponse response) {
        final Closeable l = link;
        if (!isConnected() || l == null) {
            respond(response, Code.NOT_CONNECTED);
            return;
        }
        final int id = ids.incrementAndGet();
        if (response != null) {
            pending.put(id, response);
        }
        final String line = "REQ " + id + " " + cmd.getTopic() + " " + cmd.getOperation() + " "
                + SettingCmd.encode(cmd.getParams());
        sender.execute(() -> {
            try {
                if (l instanceof Socket) {
                    OutputStream out = ((Socket) l).getOutputStream();
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } else {
                    send((DatagramSocket) l, line);
                }
            } catch (IOException e) {
                respond(pending.remove(id), Code.IO_ERROR);
            }
        });
    }

    public void tryToOpenRTStream(int cameraType, int format, int width, int height, int fps, SendResponse response) {
        put(cameraType == 1 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM", response, "format", format, "w", width,
                "h", height, "fps", fps);
    }

    public void tryToCloseRTStream(int cameraType, SendResponse response) {
        put(cameraType == 1 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", response);
    }

    public void tryToTakePhoto(SendResponse response) {
        put("PHOTO_CTRL", response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        put("VIDEO_CTRL", response, "status", start ? 1 : 0);
    }

    public void tryToSaveCycVideo(SendResponse response) {
        put("VIDEO_CYC_SAVEFILE", response);
    }

    public void tryToSetTimeWatermark(boolean on, SendResponse response) {
        put("TIME_WATERMARK", response, "status", on ? 1 : 0);
    }

    public void tryToSetPhotoQuality(int quality, SendResponse response) {
        put("PHOTO_QUALITY", response, "qua", quality);
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        put(cameraType == 1 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", response);
    }

    public void tryToScreenShotTask(boolean open, int width, int height, int fps, SendResponse response) {
        put("PROJECTION", response, "status", open ? 1 : 0, "w", width, "h", height, "fps", fps);
    }

    private void put(String topic, SendResponse response, Object... keyValues) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation("PUT");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            cmd.setParams(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        tryToPut(cmd, response);
    }

    private void read(Closeable l, BufferedReader in) {
        try {
            while (true) {
                String line = in != null ? in.readLine() : receive((DatagramSocket) l);
                if (line == null) {
                    break;
                }
                handle(line);
            }
        } catch (IOException ignored) {
        }
        if (link == l) {
            close();
            Runnable lost = onLinkLost;
            if (lost != null) {
                main.post(lost);
            }
        }
    }

    private void handle(String line) {
        String[] f = line.trim().split(" ", 4);
        try {
            if (f[0].equals("RSP") && f.length >= 3) {
                respond(pending.remove(Integer.parseInt(f[1])), Integer.parseInt(f[2]));
            } else if (f[0].equals("NTF") && f.length >= 3) {
                final NotifyInfo info = new NotifyInfo(f[1], Integer.parseInt(f[2]), SettingCmd.decode(f.length > 3 ? f[3] : "-"));
                main.post(() -> {
                    for (OnNotifyListener listener : listeners) {
                        listener.onNotify(info);
                    }
                });
            }
        } catch (NumberFormatException ignored) {
            // not a message of this format
        }
    }

    private void respond(final SendResponse response, final int code) {
        if (response != null) {
            main.post(() -> response.onResponse(code));
        }
    }

    private void failPending() {
        for (Integer id : pending.keySet()) {
            respond(pending.remove(id), Code.IO_ERROR);
        }
    }

    private static void send(DatagramSocket d, String line) throws IOException {
        byte[] b = line.getBytes(StandardCharsets.UTF_8);
        d.send(new DatagramPacket(b, b.length));
    }

    private static String receive(DatagramSocket d) throws IOException {
        DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
        d.receive(p);
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }
}

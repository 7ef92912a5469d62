// Stand-in for the JieLi stream SDK's command link to the classic camera (not served by any
// registry here), written from the app's calls. Real TCP socket, a reader and a writer thread.
//
// Wire format (this stand-in's own): UTF-8 text lines, fields separated by TAB.
//   app -> device   PUT <type> <cmd> [<param>...]   sendCommand (type "1" camera, "3" flight)
//                   GET <type> <cmd>                requestStatus
//                   FIL <name>                      ParseHelper asks for a text file
//   device -> app   STA <type> <cmd> [<param>...]   a state, handed to OnDeviceListener.onReceive
//                   FIL <name> [<base64 text>]      the file, or no text when the device has none
// Right after connecting the hub sends "PUT 1 0029 <app version>"; the device answers 0029
// with "0" (accepted) or "-1"/"-2" (rejected).
package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.util.Dbug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandHub {
    /** onError codes: the connection could not be made, or the device closed or lost it. */
    public static final int ERROR_CONNECT = 1, ERROR_LINK_LOST = 2;
    private static final String tag = "CommandHub";
    private static final String CLOSE = "\0close";
    private static CommandHub sInstance;

    public interface OnDeviceListener {
        void onConnected();

        void onError(int code);

        void onReceive(StateInfo stateInfo);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ParseHelper.ResponseListener> mFileRequests = new ConcurrentHashMap<>();
    private volatile OnDeviceListener mListener;
    private volatile Link mLink;
    private String mAppVersion = "0";

    public static synchronized CommandHub getInstance() {
        if (sInstance == null) sInstance = new CommandHub();
        return sInstance;
    }

    public void setLocalAppVersion(String version) {
        mAppVersion = version;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        mListener = listener;
    }

    /** Connects in the background to the device (the address goes through the device setting). */
    public synchronized void createClient(String ip, int port) {
        closeClient();
        mLink = new Link(AppUtils.getDeviceHost(ip), port);
        mLink.send(line("PUT", "1", "0029", mAppVersion));
        mLink.start();
    }

    public boolean isActive() {
        Link link = mLink;
        return link != null && link.connected;
    }

    /** Closes the link after the commands already sent have gone out. */
    public synchronized void closeClient() {
        Link link = mLink;
        mLink = null;
        if (link != null) link.close();
        failFileRequests();
    }

    public void sendCommand(String type, String cmd, String... params) {
        send(line("PUT", type, cmd, params));
    }

    public void requestStatus(String type, String cmd) {
        send(line("GET", type, cmd));
    }

    /** ParseHelper's file request; the listener hears false when there is no link or no file. */
    void requestFile(String name, ParseHelper.ResponseListener listener) {
        if (!isActive()) {
            listener.onResponse(false);
            return;
        }
        mFileRequests.put(name, listener);
        send("FIL\t" + name);
    }

    private void send(String line) {
        Link link = mLink;
        if (link != null) {
            link.send(line);
        } else {
            Dbug.w(tag, "no link, dropped: " + line);
        }
    }

    private static String line(String verb, String type, String cmd, String... params) {
        String s = verb + "\t" + type + "\t" + cmd;
        return params.length == 0 ? s : s + "\t" + String.join("\t", params);
    }

    private void failFileRequests() {
        for (String name : mFileRequests.keySet()) answerFile(name, null);
    }

    private void answerFile(String name, final String text) {
        final ParseHelper.ResponseListener listener = mFileRequests.remove(name);
        if (listener == null) return;
        ParseHelper.getInstance().putText(name, text);
        listener.onResponse(text != null);
    }

    private void received(String line) {
        String[] f = line.split("\t", -1);
        if (f[0].equals("FIL") && f.length >= 2) {
            answerFile(f[1], f.length > 2
                    ? new String(java.util.Base64.getDecoder().decode(f[2]), StandardCharsets.UTF_8) : null);
        } else if (f[0].equals("STA") && f.length >= 3) {
            final StateInfo info = new StateInfo(f[1], f[2], Arrays.copyOfRange(f, 3, f.length));
            post(new Runnable() {
                public void run() {
                    OnDeviceListener l = mListener;
                    if (l != null) l.onReceive(info);
                }
            });
        } else {
            Dbug.w(tag, "unknown line: " + line);
        }
    }

    /** Listener calls run on the main thread, after the caller has set the listener. */
    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    private void ended(Link link, final int code) {
        synchronized (this) {
            if (mLink != link) return;
            mLink = null;
        }
        failFileRequests();
        post(new Runnable() {
            public void run() {
                OnDeviceListener l = mListener;
                if (l != null) l.onError(code);
            }
        });
    }

    /** One connection: the writer connects, then sends queued lines; the reader hands on replies. */
    private class Link extends Thread {
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final String host;
        final int port;
        final Socket socket = new Socket();
        volatile boolean connected, closed;

        Link(String host, int port) {
            super("CommandHub-" + port);
            this.host = host;
            this.port = port;
        }

        void send(String line) {
            if (!closed) queue.add(line);
        }

        void close() {
            closed = true;
            connected = false;
            queue.add(CLOSE);
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(host, port), 5000);
            } catch (IOException e) {
                Dbug.e(tag, "connect " + host + ":" + port + " failed: " + e);
                ended(this, ERROR_CONNECT);
                return;
            }
            connected = !closed;
            if (connected) {
                post(new Runnable() {
                    public void run() {
                        OnDeviceListener l = mListener;
                        if (l != null && mLink == Link.this) l.onConnected();
                    }
                });
            }
            new Thread(new Runnable() {
                public void run() {
                    read();
                }
            }, getName() + "-reader").start();
            try {
                OutputStream out = socket.getOutputStream();
                for (String line = queue.take(); !line.equals(CLOSE); line = queue.take()) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                Dbug.e(tag, "write failed: " + e);
            }
            closeQuietly();
        }

        private void read() {
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    received(line);
                }
            } catch (IOException e) {
                Dbug.w(tag, "read ended: " + e);
            }
            closeQuietly();
            queue.add(CLOSE);
            if (!closed) ended(this, ERROR_LINK_LOST);
        }

        private void closeQuietly() {
            connected = false;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

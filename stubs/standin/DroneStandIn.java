// Device stand-in: the drone's camera and flight board, plain, on loopback (127.0.0.1), for runs
// and tests. It is not the drone's firmware: it answers the app's links, streams JPEG frames,
// "takes" photos and prints each control packet it receives, decoded, so a run shows what reached
// the drone. The app reaches it when -Drxdrone.device.host=127.0.0.1 is set (AppUtils).
//
// Start: mvn -B -q compile exec:java -Dexec.mainClass=standin.DroneStandIn (README), or from a
// test: DroneStandIn.start() / stop(). Every line it prints is kept for awaitLine().
// -Dscene=picture.png (or a test, through scene) puts a picture in front of the cameras.
// Sides (Device, listed in start()): HdDevice (HD camera, gateway 192.168.80.1), ClassicDevice
// (classic camera, gateway 192.168.8.1).
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class DroneStandIn {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final List<String> log = new ArrayList<>();
    private static final List<Device> running = new ArrayList<>();
    /** What the cameras look at (null: their plain pictures); -Dscene names a picture file. */
    public static volatile BufferedImage scene;

    /** One side of the drone (a camera board); DroneStandIn starts and stops them all. */
    interface Device {
        void start() throws IOException;

        void stop();
    }

    private DroneStandIn() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[drone] device stand-in running on " + LOOPBACK.getHostAddress() + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (!running.isEmpty()) {
            return;
        }
        String picture = System.getProperty("scene");
        scene = picture == null ? null : ImageIO.read(new File(picture));
        if (picture != null && scene == null) {
            throw new IOException("not a picture: " + picture);
        }
        for (Device device : new Device[]{new HdDevice(), new ClassicDevice()}) {
            device.start();
            running.add(device);
        }
    }

    public static synchronized void stop() {
        for (Device device : running) {
            device.stop();
        }
        running.clear();
    }

    /**
     * Draws the part of the scene a camera pointed heading scene pixels from its left edge sees,
     * as a w x h frame; false when there is no scene.
     */
    static boolean look(Graphics2D g, int w, int h, int heading) {
        BufferedImage view = scene;
        if (view == null) {
            return false;
        }
        int viewW = view.getHeight() * w / h, x = Math.max(0, Math.min(heading, view.getWidth() - viewW));
        g.drawImage(view, 0, 0, w, h, x, 0, x + viewW, view.getHeight(), null);
        return true;
    }

    /** Prints a line of the stand-in and keeps it (the last 2000) for awaitLine. */
    static void print(String line) {
        System.out.println("[drone] " + line);
        synchronized (log) {
            log.add(line);
            if (log.size() > 2000) {
                log.remove(0);
            }
            log.notifyAll();
        }
    }

    /** The first kept line containing text, waiting up to timeoutMs for it; null if none came. */
    public static String awaitLine(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (log) {
            while (true) {
                for (String line : log) {
                    if (line.contains(text)) {
                        return line;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                log.wait(left);
            }
        }
    }

    /** The remote controller's keys (bits of its key byte) go with the board's next telemetry frame. */
    public static void pressRemoteKeys(int keys) {
        HdDevice.remoteKeys = keys;
    }

    /** The kept lines, oldest first. */
    public static List<String> lines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static void clearLog() {
        synchronized (log) {
            log.clear();
        }
    }

    interface Binder<T> {
        T bind() throws IOException;
    }

    /** Binds, waiting up to 30 s while another run on this machine still holds the port. */
    static <T> T bind(Binder<T> binder) throws IOException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return binder.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    static ServerSocket tcp(int port) throws IOException {
        return bind(() -> {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            try {
                s.bind(new InetSocketAddress(LOOPBACK, port));
            } catch (IOException e) {
                s.close();
                throw e;
            }
            return s;
        });
    }

    static DatagramSocket udp(int port) throws IOException {
        return bind(() -> new DatagramSocket(new InetSocketAddress(LOOPBACK, port)));
    }

    static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }
}

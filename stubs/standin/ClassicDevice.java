// Device stand-in: the classic camera drone's board (the 192.168.8.1 network), plain. It listens
// on loopback on the ports the app names: the command link (TCP 2222, CommandHub's text lines),
// the UDP state client (2228); while a stream is open it sends JPEG frames and PCM audio to the
// app's video port (UDP 2224, AVPlayer's datagrams). It answers the app's status requests from a
// plain status table, takes photos and records when asked, and prints every line it receives,
// control packets (0139) decoded by PacketPrinter. Its camera looks at DroneStandIn's scene (a
// picture) that the yaw stick pans across; it has no rear camera. DroneStandIn starts it; tests
// reach the running one through ClassicDevice.get() to push states (send) or change the status
// table.
package standin;

import com.jieli.lib.stream.tools.AVPlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class ClassicDevice implements DroneStandIn.Device {
    public static final int COMMAND_PORT = 2222, UDP_PORT = 2228, VIDEO_PORT = 2224;
    private static final int FPS = 15;

    private final PacketPrinter printer = new PacketPrinter();
    /** The status table: command number to the parameters a GET is answered with. */
    public final Map<String, String[]> status = new ConcurrentHashMap<>();
    /** The text files the app may fetch (FIL lines). */
    public final Map<String, String> files = new ConcurrentHashMap<>();
    private ServerSocket server;
    private DatagramSocket udp;
    private volatile OutputStream app;
    private volatile InetAddress appHost;
    /** The open stream: 0 none, 1 front, 2 rear. */
    private volatile int stream;
    private int frameNumber;
    private static volatile ClassicDevice running;
    /** Where the camera points in the scene, in scene pixels from its left edge; yaw turns it. */
    public volatile int heading;

    ClassicDevice() {
        String[][] table = {{"0001", "0"}, {"0009", "0"}, {"0011", "1", "card ready"}, {"0012", "0"},
                {"0027", "0"}, {"0031", "0"}, {"0037", "0"}, {"0052", "0"}, {"0054", "0", "0"},
                {"0056", "0"}, {"0057", "8"}, {"3100", "0"}, {"0136", "0"},
                {"0005", "RXDRONE-CAM"}, {"0006", "12345678"}, {"0050", "5", "0"}, {"0061", "5", "0"}};
        for (String[] row : table) status.put(row[0], Arrays.copyOfRange(row, 1, row.length));
        files.put("vermatch.txt", "RXDRONE-CAM 1.0\n");
    }

    /** The running classic side of DroneStandIn, or null. */
    public static ClassicDevice get() {
        return running;
    }

    /** Binds the ports on loopback and starts serving. */
    @Override
    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = DroneStandIn.tcp(COMMAND_PORT);
        udp = DroneStandIn.udp(UDP_PORT);
        DroneStandIn.thread("classic-accept", this::accept);
        DroneStandIn.thread("classic-udp", this::serveUdp);
        DroneStandIn.thread("classic-video", this::streamVideo);
        DroneStandIn.print("classic: command link on " + COMMAND_PORT + ", UDP client port " + UDP_PORT);
        running = this;
    }

    /** Sends a state line ("STA type cmd params") to the connected app; false when none is. */
    public boolean send(String type, String cmd, String... params) {
        return sendRaw("STA\t" + type + "\t" + cmd + (params.length > 0 ? "\t" + String.join("\t", params) : ""));
    }

    @Override
    public synchronized void stop() {
        running = null;
        stream = 0;
        try {
            if (server != null) server.close();
            if (udp != null) udp.close();
            if (app != null) app.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                DroneStandIn.thread("classic-link", () -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The newest connection is the app; each line it sends is printed and answered. */
    private void serve(Socket s) {
        try {
            synchronized (this) {
                // A connection taken on just before stop() is closed with the device.
                if (server.isClosed()) {
                    s.close();
                    return;
                }
                app = s.getOutputStream();
                appHost = s.getInetAddress();
            }
            DroneStandIn.print("classic: app connected");
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                handle(line.split("\t", -1));
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            try {
                if (app == s.getOutputStream()) {
                    app = null;
                    stream = 0;
                    DroneStandIn.print("classic: app disconnected");
                }
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(String[] f) {
        if (f[0].equals("FIL") && f.length > 1) {
            DroneStandIn.print("classic < FIL " + f[1]);
            String text = files.get(f[1]);
            sendRaw("FIL\t" + f[1] + (text == null ? "" : "\t" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
            return;
        }
        if (f.length < 3) return;
        String type = f[1], cmd = f[2];
        String[] params = Arrays.copyOfRange(f, 3, f.length);
        if (f[0].equals("PUT") && cmd.equals("0139")) {
            byte[] packet = params.length > 0 ? hex(params[0]) : new byte[0];
            printer.print("classic", packet);
            // The yaw stick turns the drone and its camera: (yaw - 128) / 8 scene pixels a packet.
            int yaw = packet.length == 20 ? 5 : 4;
            if (packet.length > yaw) heading += ((packet[yaw] & 0xff) - 128) / 8;
            return;
        }
        DroneStandIn.print("classic < " + String.join(" ", f));
        if (f[0].equals("GET")) {
            String[] value = status.get(cmd);
            if (cmd.equals("0050")) value = streamState(cmd);
            if (cmd.equals("0061")) value = new String[]{"-1"}; // no rear camera on this board
            send(type, cmd, value != null ? value : new String[]{"-1"});
        } else if (f[0].equals("PUT")) {
            put(type, cmd, params);
        }
    }

    private void put(String type, String cmd, String[] params) {
        switch (cmd) {
            case "0029": // the app's version: accepted, then the card state
                send(type, cmd, "0");
                send(type, "0011", status.get("0011"));
                return;
            case "0050": // open the front / rear stream: definition, size ("1" 1280x720)
            case "0061":
                status.put(cmd, params);
                stream = cmd.equals("0050") ? 1 : 2;
                send(type, cmd, streamState(cmd));
                return;
            case "0051": // close
            case "0062":
                stream = 0;
                send(type, cmd, "0");
                return;
            case "0013": // take a photo: the current frame as a photo datagram
                if (stream != 0) sendFrame(3);
                send(type, cmd, "0");
                return;
            case "0014": // record on / off; "0027" is the record state
            case "0015":
                String on = cmd.equals("0014") ? "1" : "0";
                status.put("0027", new String[]{on});
                send(type, cmd, on);
                return;
        }
        if (type.equals("3")) return; // other flight commands are only printed
        // Blank parameters ask for the value (e.g. "0006" with " "); others set and echo it.
        if (String.join("", params).trim().isEmpty()) {
            String[] value = status.get(cmd);
            send(type, cmd, value != null ? value : new String[]{"-1"});
        } else {
            status.put(cmd, params);
            send(type, cmd, params);
        }
    }

    /** "0" (ok), definition, "0", width, height, light, frame interval in microseconds. */
    private String[] streamState(String cmd) {
        String[] p = status.get(cmd);
        boolean big = p.length > 1 && p[1].equals("1");
        return new String[]{"0", p[0], "0", big ? "1280" : "640", big ? "720" : "480",
                status.get("0057")[0], String.valueOf(1000000 / FPS)};
    }

    private synchronized boolean sendRaw(String line) {
        try {
            if (app == null) return false;
            app.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            app.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** "HI <port>" registers the app's UDP client; it is answered with the device mode. */
    private void serveUdp() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String line = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                DroneStandIn.print("classic < udp " + line.replace('\t', ' '));
                byte[] reply = ("STA\t1\t0001\t" + status.get("0001")[0]).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** While a stream is open: a JPEG frame and 1/15 s of a 500 Hz tone, 15 times a second. */
    private void streamVideo() {
        while (!server.isClosed()) {
            try {
                Thread.sleep(1000 / FPS);
                if (stream != 0 && appHost != null) {
                    sendFrame(stream == 1 ? 2 : 6);
                    ByteBuffer pcm = ByteBuffer.allocate(8000 / FPS * 2);
                    // The sound is always the same square tone: it flips every 8 samples at 8000
                    // samples a second, so 500 Hz. A real board would send what its microphone
                    // hears.
                    for (int i = 0; pcm.hasRemaining(); i++) pcm.putShort((short) (i % 16 < 8 ? 3000 : -3000));
                    datagrams(1, pcm.array());
                }
            } catch (InterruptedException | IOException e) {
                DroneStandIn.print("classic: stream stopped: " + e);
            }
        }
    }

    private synchronized void sendFrame(int kind) {
        try {
            String[] p = streamState(stream == 2 ? "0061" : "0050");
            datagrams(kind, jpeg(Integer.parseInt(p[3]), Integer.parseInt(p[4])));
        } catch (IOException e) {
            DroneStandIn.print("classic: frame not sent: " + e);
        }
    }

    /**
     * A frame: the part of the scene the camera points at, or a dark field with a bright square
     * that moves with the frame number.
     */
    private byte[] jpeg(int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (!DroneStandIn.look(g, w, h, heading)) {
            g.setColor(new Color(20, 40, 90));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.ORANGE);
            g.fillRect((frameNumber * 8) % (w - h / 4), h / 3, h / 4, h / 4);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private synchronized void datagrams(int kind, byte[] data) throws IOException {
        int parts = (data.length + AVPlayer.PART - 1) / AVPlayer.PART, number = frameNumber++;
        try (DatagramSocket s = new DatagramSocket()) {
            for (int i = 0; i < parts; i++) {
                int len = Math.min(AVPlayer.PART, data.length - i * AVPlayer.PART);
                ByteBuffer d = ByteBuffer.allocate(AVPlayer.HEADER + len).put((byte) kind).put((byte) (stream == 2 ? 2 : 1))
                        .putInt(number).putShort((short) i).putShort((short) parts).put(data, i * AVPlayer.PART, len);
                s.send(new DatagramPacket(d.array(), d.capacity(), appHost, VIDEO_PORT));
            }
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}

// Device stand-in, HD side: the HD camera drone's board (gateway 192.168.80.1), plain, on loopback.
// Ports: TCP 6100 and UDP 6101 the command link (format: stubs/com/jieli/lib/dv/control/
// DeviceClient.java), UDP 6102 the 40 ms control packets of com.task.UDPClientGPS (answered with a
// telemetry frame each second), TCP 2229 the real-time stream (frame format: RealtimeStream.java;
// with no stream connection open the frames go by UDP to the app's port 2224, rear 2225),
// HTTP 8080 the photos it took, by the path its PHOTO_CTRL notification names.
package standin;

import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Fakes the HD board with loopback servers on the ports it declares. Each socket it opens is
 * registered through keep() so that stop() can close them all, and clearing the running flag ends
 * every loop. Command lines from TCP and UDP both go through handle(), which always replies "RSP
 * id 1" first, then the topic's notification and sometimes a follow-up notice. Control packets are
 * only printed, but they remember the sender so telemetry goes back each second while packets keep
 * arriving within 2 s. Each open stream is marked by its own token object in the stream field, so
 * closing it or opening another one ends the old frame thread. Photos are written into a temporary
 * directory, served over HTTP, and deleted by stop().
 */
final class HdDevice implements DroneStandIn.Device {
    static final int COMMAND_TCP = 6100;
    static final int COMMAND_UDP = 6101;
    static final int CONTROL_UDP = 6102;
    static final int STREAM_TCP = 2229;
    static final int FILES_HTTP = 8080;

    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final List<DataOutputStream> streamClients = new CopyOnWriteArrayList<>();
    private final PacketPrinter printer = new PacketPrinter();
    private File storage;
    private HttpServer http;
    private volatile boolean running;
    private volatile Object stream;
    private volatile int flip;
    private volatile boolean recording;
    private volatile SocketAddress controlPeer;
    private volatile long lastControl;
    private int photos;
    static volatile int remoteKeys;

    @Override
    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        storage = Files.createTempDirectory("rxdrone-hd").toFile();
        running = true;
        final ServerSocket command = keep(DroneStandIn.tcp(COMMAND_TCP));
        final DatagramSocket commandUdp = keep(DroneStandIn.udp(COMMAND_UDP));
        final DatagramSocket control = keep(DroneStandIn.udp(CONTROL_UDP));
        final ServerSocket streamServer = keep(DroneStandIn.tcp(STREAM_TCP));
        http = DroneStandIn.bind(() -> HttpServer.create(new InetSocketAddress(DroneStandIn.LOOPBACK, FILES_HTTP), 0));
        http.createContext("/", exchange -> {
            File file = new File(storage, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();

        DroneStandIn.thread("hd-command", () -> {
            while (running) {
                try {
                    final Socket s = command.accept();
                    keep(s);
                    DroneStandIn.print("[hd] app connected to the command link");
                    DroneStandIn.thread("hd-command-link", () -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        DroneStandIn.thread("hd-command-udp", () -> receive(commandUdp, p -> {
            final SocketAddress from = p.getSocketAddress();
            handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), "udp-cmd",
                    line -> send(commandUdp, line.getBytes(StandardCharsets.UTF_8), from), from);
        }));
        DroneStandIn.thread("hd-control", () -> receive(control, p -> {
            controlPeer = p.getSocketAddress();
            lastControl = System.currentTimeMillis();
            byte[] packet = new byte[p.getLength()];
            System.arraycopy(p.getData(), 0, packet, 0, packet.length);
            printer.print("control", packet);
        }));
        DroneStandIn.thread("hd-telemetry", () -> {
            while (running) {
                sleep(1000);
                SocketAddress peer = controlPeer;
                if (peer != null && System.currentTimeMillis() - lastControl < 2000) {
                    send(control, telemetry(), peer);
                }
            }
        });
        DroneStandIn.thread("hd-stream", () -> {
            while (running) {
                try {
                    Socket s = streamServer.accept();
                    keep(s);
                    streamClients.add(new DataOutputStream(s.getOutputStream()));
                } catch (IOException e) {
                    return;
                }
            }
        });
        DroneStandIn.print("[hd] HD device listening: command tcp " + COMMAND_TCP + ", udp " + COMMAND_UDP
                + ", control udp " + CONTROL_UDP + ", stream tcp " + STREAM_TCP + ", files http " + FILES_HTTP);
    }

    @Override
    public void stop() {
        running = false;
        stream = null;
        http.stop(0);
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        try (Stream<Path> files = Files.walk(storage.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private <T extends Closeable> T keep(T c) {
        open.add(c);
        return c;
    }

    private void serve(Socket s) {
        try {
            final OutputStream out = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                handle(line, "tcp-cmd", reply -> {
                    synchronized (out) {
                        try {
                            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                            out.flush();
                        } catch (IOException ignored) {
                        }
                    }
                }, s.getRemoteSocketAddress());
            }
        } catch (IOException ignored) {
        }
        if (running) {
            DroneStandIn.print("[hd] command link closed");
        }
    }

    private void receive(DatagramSocket socket, Consumer<DatagramPacket> handler) {
        DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
        while (running) {
            try {
                socket.receive(p);
                handler.accept(p);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request of the command link: printed, answered RSP 1, then the device's notification. */
    private void handle(String line, String source, Consumer<String> reply, SocketAddress from) {
        String[] f = line.trim().split(" ", 5);
        if (f.length < 4 || !f[0].equals("REQ")) {
            return;
        }
        String topic = f[2];
        Map<String, String> params = SettingCmd.decode(f.length > 4 ? f[4] : "-");
        if (topic.equals("FLIGHT_CONTROL") && params.containsKey("DRONE_DATA")) {
            printer.print(source, hex(params.get("DRONE_DATA")));
        } else if (!topic.equals("CTP_KEEP_ALIVE")) {
            DroneStandIn.print("[hd] <- " + topic + " " + f[3] + " " + params);
        }
        reply.accept("RSP " + f[1] + " 1");
        Map<String, String> answer = new LinkedHashMap<>();
        // A notice the device sends after its answer, or null.
        String then = null;
        switch (topic) {
            case "CTP_KEEP_ALIVE":
            case "FLIGHT_CONTROL":
                return;
            case "APP_ACCESS":
                answer.put("access", "1");
                answer.put("protocol_version", "1");
                answer.put("product_type", "hd-standin");
                answer.put("net_mode", "0");
                answer.put("video_type", "0");
                answer.put("ctl_typeB", "1");
                for (String feature : new String[]{"rear_flip_state", "pano_state", "body_state", "plam_state",
                        "gesture_state", "bizhang_state", "music_state"}) {
                    answer.put(feature, "1");
                }
                // Then the state of its card.
                then = "NTF SD_STATUS 0 online=1";
                break;
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM":
            case "OPEN_FIX_RT_STREAM":
                answer.put("format", "0");
                answer.put("w", params.containsKey("w") ? params.get("w") : "640");
                answer.put("h", params.containsKey("h") ? params.get("h") : "480");
                answer.put("fps", params.containsKey("fps") ? params.get("fps") : "15");
                startStream(Integer.parseInt(answer.get("w")), Integer.parseInt(answer.get("h")),
                        topic.equals("OPEN_PULL_RT_STREAM") ? 2225 : 2224, from);
                // With the live picture goes the state of the card recording.
                then = "NTF VIDEO_CTRL 0 status=" + (recording ? 1 : 0);
                break;
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
            case "CLOSE_FIX_RT_STREAM":
                stream = null;
                answer.put("status", "1");
                DroneStandIn.print("[hd] stream closed");
                break;
            case "PHOTO_CTRL":
                answer.put("desc", takePhoto());
                break;
            case "VIDEO_CTRL":
                recording = "1".equals(params.get("status"));
                DroneStandIn.print("[hd] card recording " + (recording ? "started" : "stopped"));
                answer.put("status", recording ? "1" : "0");
                break;
            case "FLIGHT_FLIP":
                if (params.containsKey("fsd")) {
                    flip = "1".equals(params.get("fsd")) ? 1 : 0;
                    DroneStandIn.print("[hd] image flip " + (flip == 1 ? "on" : "off"));
                }
                answer.put("fsd", String.valueOf(flip));
                break;
            default:
                answer.putAll(params);
        }
        reply.accept("NTF " + topic + " 0 " + SettingCmd.encode(answer));
        if (then != null) reply.accept(then);
    }

    private String takePhoto() {
        String name = String.format("IMG_%04d.JPG", ++photos);
        String path = "/DCIM/1/PHOTO/" + name;
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), frame(1280, 720, photos));
        } catch (IOException e) {
            DroneStandIn.print("[hd] photo failed: " + e);
        }
        DroneStandIn.print("[hd] photo taken: " + path);
        return "{\"name\":\"" + name + "\",\"path\":\"" + path + "\",\"video\":false,\"size\":" + file.length()
                + ",\"createTime\":" + file.lastModified() + "}";
    }

    /** JPEG frames at 15 fps until the stream is closed or another one is opened. */
    private void startStream(final int width, final int height, final int udpPort, final SocketAddress app) {
        final Object me = new Object();
        stream = me;
        DroneStandIn.print("[hd] stream open " + width + "x" + height);
        DroneStandIn.thread("hd-frames", () -> {
            try (DatagramSocket udp = new DatagramSocket()) {
                InetAddress appHost = app instanceof InetSocketAddress ? ((InetSocketAddress) app).getAddress() : DroneStandIn.LOOPBACK;
                for (int seq = 0; stream == me && running; seq++) {
                    byte[] jpeg = frame(width, height, seq);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(jpeg.length + 17);
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeByte(0);
                    out.writeInt(seq);
                    out.writeLong(System.currentTimeMillis());
                    out.writeInt(jpeg.length);
                    out.write(jpeg);
                    byte[] frame = bytes.toByteArray();
                    if (!streamClients.isEmpty()) {
                        for (DataOutputStream client : streamClients) {
                            try {
                                client.write(frame);
                                client.flush();
                            } catch (IOException e) {
                                streamClients.remove(client);
                            }
                        }
                    } else if (frame.length <= 65507) {
                        udp.send(new DatagramPacket(frame, frame.length, appHost, udpPort));
                    }
                    sleep(66);
                }
            } catch (IOException e) {
                DroneStandIn.print("[hd] stream failed: " + e);
            }
        });
    }

    /** The scene, or else a plain picture, as JPEG: dark blue with a white bar whose place moves with n. */
    private static byte[] frame(int width, int height, int n) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(width, 16), Math.max(height, 16), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (!DroneStandIn.look(g, image.getWidth(), image.getHeight(), 0)) {
            g.setColor(new Color(0x1E3A5F));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.WHITE);
            g.fillRect(n * 8 % image.getWidth(), image.getHeight() / 3, 8, image.getHeight() / 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The board's telemetry frame: 0x66, 15, status, battery (tenths), keys, ..., height (cm), XOR, 0x99. */
    private static byte[] telemetry() {
        byte[] t = new byte[15];
        t[0] = 0x66;
        t[1] = 15;
        t[3] = (byte) 200;
        t[4] = (byte) remoteKeys;
        remoteKeys = 0;
        for (int i = 2; i < 13; i++) {
            t[13] ^= t[i];
        }
        t[14] = (byte) 0x99;
        return t;
    }

    private static byte[] hex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static void send(DatagramSocket socket, byte[] data, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException ignored) {
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}

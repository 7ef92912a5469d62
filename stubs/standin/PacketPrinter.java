// Device stand-in: decodes the flight-control packets that reach the drone (Protocol1's 13- and
// 8-byte packets, ProtocolOfQuanzhi's 20-byte packets) and prints them. The 40 ms stream repeats
// the same packet most of the time, so a packet is printed when it decodes differently from the
// previous one of the same source, with the count of repeats in between.
package standin;

import java.util.HashMap;
import java.util.Map;

final class PacketPrinter {
    private final Map<String, String> last = new HashMap<>();
    private final Map<String, Integer> repeats = new HashMap<>();

    synchronized void print(String source, byte[] packet) {
        String text = decode(packet);
        if (text.equals(last.get(source))) {
            repeats.merge(source, 1, Integer::sum);
            return;
        }
        Integer n = repeats.remove(source);
        last.put(source, text);
        DroneStandIn.print("[" + source + "] " + text + (n != null ? "  (previous x" + (n + 1) + ")" : ""));
    }

    static String decode(byte[] p) {
        if (p.length == 1 && p[0] == 0) {
            return "idle (no stick data)";
        }
        if (p.length == 20 && u(p[0]) == 0x66 && u(p[19]) == 0x99) {
            return quanzhi(p);
        }
        if ((p.length == 13 || p.length == 8) && u(p[0]) == 0x66 && u(p[7]) == 0x99) {
            return protocol1(p);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : p) {
            hex.append(String.format("%02X", b));
        }
        return "unknown " + p.length + " bytes " + hex;
    }

    private static String protocol1(byte[] p) {
        StringBuilder sb = new StringBuilder("Protocol1/" + p.length + ":");
        sticks(sb, p, 1);
        int f1 = u(p[5]);
        flag(sb, f1, 0x01, "take-off");
        flag(sb, f1, 0x02, "land");
        flag(sb, f1, 0x04, "stop");
        flag(sb, f1, 0x08, "flip");
        flag(sb, f1, 0x10, "headless");
        flag(sb, f1, 0x20, "headless(old)");
        flag(sb, f1, 0x40, "light");
        flag(sb, f1, 0x80, "calibrate");
        if ((p[1] ^ p[2] ^ p[3] ^ p[4] ^ p[5]) != p[6]) {
            sb.append(" BAD-CHECKSUM");
        }
        if (p.length == 13) {
            int f2 = u(p[10]);
            flag(sb, f2, 0x01, "return");
            flag(sb, f2, 0x10, "palm-follow");
            flag(sb, f2, 0x20, "follow");
            // Protocol1.setSpeed(0/1/2) sets these two bits to 10/01/11.
            int speed = (f2 >> 2) & 3;
            if (speed != 0) {
                sb.append(" speed=").append(speed == 2 ? 0 : speed == 1 ? 1 : 2);
            }
            int data = u(p[8]) | u(p[9]) << 8;
            if (data != 0) {
                sb.append(" data=").append(data);
            }
            if ((p[8] ^ p[9] ^ p[10]) != p[11] || u(p[12]) != 0xA5) {
                sb.append(" BAD-CHECKSUM2");
            }
        }
        return sb.toString();
    }

    private static String quanzhi(byte[] p) {
        StringBuilder sb = new StringBuilder("Quanzhi/20:");
        sticks(sb, p, 2);
        int f1 = u(p[6]);
        int f2 = u(p[7]);
        flag(sb, f1, 0x01, "take-off/land");
        flag(sb, f1, 0x02, "stop");
        flag(sb, f1, 0x04, "calibrate");
        flag(sb, f1, 0x08, "flip");
        flag(sb, f2, 0x01, "headless");
        flag(sb, f2, 0x02, "hold");
        flag(sb, f2, 0x04, "follow");
        flag(sb, f2, 0x20, "palm-follow");
        flag(sb, f2, 0x40, "obstacle-avoid");
        flag(sb, f2, 0x80, "obstacle-warn");
        byte sum = 0;
        for (int i = 2; i < 18; i++) {
            sum ^= p[i];
        }
        if (sum != p[18]) {
            sb.append(" BAD-CHECKSUM");
        }
        return sb.toString();
    }

    private static void sticks(StringBuilder sb, byte[] p, int at) {
        sb.append(" roll=").append(u(p[at])).append(" pitch=").append(u(p[at + 1]))
                .append(" throttle=").append(u(p[at + 2])).append(" yaw=").append(u(p[at + 3]));
    }

    private static void flag(StringBuilder sb, int flags, int bit, String name) {
        if ((flags & bit) != 0) {
            sb.append(' ').append(name);
        }
    }

    private static int u(byte b) {
        return b & 0xff;
    }
}

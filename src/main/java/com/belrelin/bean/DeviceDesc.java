/*
 * Holds the capabilities the device reports when it grants access, built only through parse from a
 * map of string parameters. Text values are taken as given, numbers go through number with the
 * field's default as fallback, and each function flag is true only for the exact text "1"; the
 * getters just read the result.
 */
package com.belrelin.bean;

import java.util.Map;

/**
 * What the HD device says about itself when it grants access: protocol, product, stream transport
 * (net mode 0 TCP, 1 UDP) and format (video type 0 MJPEG, 1 H.264), and the functions it has.
 * Until then the defaults stand (protocol "-1": not reported).
 */
public class DeviceDesc {
    private String protocol_version = "-1";
    private String product_type = "";
    /**
     * Defaults to 0 (TCP) when not reported.
     */
    private int netMode;
    /**
     * Defaults to 1, so a device that sends no video type is treated as H.264.
     */
    private int videoType = 1;
    private boolean ctl_typeB;
    private int rear_rotation;
    private boolean rear_flip_state;
    private boolean switch_rear_state;
    private boolean pip_state;
    private boolean pano_state;
    private boolean body_state;
    private boolean plam_state;
    private boolean gesture_state;
    private boolean bizhang_state;
    private boolean music_state;

    /** A description from the parameters of the device's access answer; missing keys keep defaults. */
    public static DeviceDesc parse(Map<String, String> p) {
        // Starts from a fresh object so each missing key keeps the field's own default.
        DeviceDesc d = new DeviceDesc();
        d.protocol_version = text(p, "protocol_version", d.protocol_version);
        d.product_type = text(p, "product_type", d.product_type);
        d.netMode = number(p, "net_mode", d.netMode);
        d.videoType = number(p, "video_type", d.videoType);
        d.rear_rotation = number(p, "rear_rotation", d.rear_rotation);
        // Only the exact text "1" sets a flag; a missing key, "0", "true" or " 1" all leave it
        // false.
        d.ctl_typeB = "1".equals(p.get("ctl_typeB"));
        d.rear_flip_state = "1".equals(p.get("rear_flip_state"));
        d.switch_rear_state = "1".equals(p.get("switch_rear_state"));
        d.pip_state = "1".equals(p.get("pip_state"));
        d.pano_state = "1".equals(p.get("pano_state"));
        d.body_state = "1".equals(p.get("body_state"));
        d.plam_state = "1".equals(p.get("plam_state"));
        d.gesture_state = "1".equals(p.get("gesture_state"));
        d.bizhang_state = "1".equals(p.get("bizhang_state"));
        d.music_state = "1".equals(p.get("music_state"));
        return d;
    }

    private static String text(Map<String, String> p, String key, String fallback) {
        String value = p.get(key);
        // Only a missing key, or one mapped to null, falls back.
        return value != null ? value : fallback;
    }

    private static int number(Map<String, String> p, String key, int fallback) {
        try {
            // parseInt throws NumberFormatException for a missing key (null) as well as for text
            // like "1.5" or "abc", so both fall back; "01" parses as 1.
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public String getProduct_type() {
        return product_type;
    }

    public int getNetMode() {
        return netMode;
    }

    public int getVideoType() {
        return videoType;
    }

    public boolean getCtl_typeB() {
        return ctl_typeB;
    }

    public int getRear_rotation() {
        return rear_rotation;
    }

    public boolean isRear_flip_state() {
        return rear_flip_state;
    }

    public boolean isSwitch_rear_state() {
        return switch_rear_state;
    }

    public boolean isPip_state() {
        return pip_state;
    }

    public boolean isPano_state() {
        return pano_state;
    }

    public boolean isBody_state() {
        return body_state;
    }

    public boolean isPlam_state() {
        return plam_state;
    }

    public boolean isGesture_state() {
        return gesture_state;
    }

    public boolean isBizhang_state() {
        return bizhang_state;
    }

    public boolean isMusic_state() {
        return music_state;
    }
}

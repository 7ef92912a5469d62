package com.belrelin.widget;

/**
 * One network of the home screen's Wi-Fi list.
 */
public class wifiBean {
    /**
     * Fixed at creation and shown as the row's text.
     */
    private final String ssid;

    public wifiBean(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}

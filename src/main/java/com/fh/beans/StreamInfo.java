package com.fh.beans;

/**
 * One video frame: its type (2 is a JPEG image), size and bytes.
 */
public class StreamInfo {
    private int type;
    private int width;
    private int height;
    private byte[] data;

    public StreamInfo() {
    }

    public StreamInfo(int type, int width, int height, byte[] data) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

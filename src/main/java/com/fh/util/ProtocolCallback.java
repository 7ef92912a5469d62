/*
 * Parses a 26-byte status message into fields that the getters expose. Each getter returns 0 until
 * unPackag has accepted a message.
 */
package com.fh.util;

import java.util.Arrays;

public class ProtocolCallback {
    private static final int PKG_LEN = 26;
    //第一位
    private static final byte head = 0x77;//第一位
    //第2位
    private byte ack = (byte) 0x00;//应答标识符  第二位

    private byte voltage = (byte) 0x00;//电量
    private short height = (short) 0x00;//高度
    private short speed = (short) 0x00;//速度
    private long lng = 0;//经度
    private long lat = 0;//纬度

    private int check = 0x00;

    private static final byte keep1 = (byte) 0x00;

    private static final byte keep2 = (byte) 0x00;

    private static final byte tail = (byte) 0x99;

    // 解析数据
    public void unPackag(byte[] recMsg) {
        // Logs every received byte as an unsigned value before the length check runs; a null
        // recMsg throws here.
        for (int i = 0; i < recMsg.length; i++) {
            Dbug.e("buf", "buf[" + i + "]=" + (recMsg[i] & 0xff));
        }
        //包长度
        if (recMsg.length < PKG_LEN) {
            // A shorter message is ignored without any error, and the values from the previous
            // call remain.
            return;
        }

        ack = recMsg[1];
        // Voltage, height and speed are given fixed values (100, -25 and 5 × 256 + 4 = 1284); only
        // ack, lng and lat are read from recMsg.
        voltage = 100;
        height = -25;
        speed = 5 * 256 + 4;
        // The end index of copyOfRange is exclusive, so longitude comes from bytes 7–14 and
        // latitude from bytes 15–22.
        lng = MathUtils.getLong(Arrays.copyOfRange(recMsg, 7, 15));
        lat = MathUtils.getLong(Arrays.copyOfRange(recMsg, 15, 23));
        Dbug.e("CB", "v=" + voltage + ",h=" + height + ",s=" + speed);
    }

    public byte getAck() {
        return ack;
    }

    public byte getVoltage() {
        return voltage;
    }

    public short getHeight() {
        return height;
    }

    public short getSpeed() {
        return speed;
    }

    public long getLng() {
        return lng;
    }

    public long getLat() {
        return lat;
    }
}

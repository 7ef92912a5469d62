/*
 * Keeps the state of a 13-byte control frame: four channel bytes, two flag bytes whose individual
 * bits the mode methods toggle, and a two-byte data field. Callers update that state through the
 * setters and then call packaging for the full frame or packageOf8 for its first eight bytes;
 * nothing here sends data. Each flag setter turns a flag byte into an array with BufChangeHex,
 * changes one index and rebuilds the byte, so the other indices keep their state. lockMode and
 * rollMode only replace channel bytes while a frame is being built; they never change the stored
 * channel fields.
 */
package com.fh.util;

import com.fh.hdutil.AppUtils;

@SuppressWarnings("unused")
public class Protocol1 {
    /**
     * Frame size returned by length(). The layout is head, channel1–4, flag1, a checksum over
     * bytes 1–5, tail1, data_h, data_l, flag2, a checksum over bytes 8–10, then tail.
     */
    private static final int PKG_LEN = 13;

    private static final byte head = 0x66;
    private static final byte tail = (byte) 0xa5;
    private static final byte tail1 = (byte) 0x99;
    /**
     * Encoded channel bytes for frame bytes 1–4. They start at 0x80, the same value the setTrim
     * formulas treat as neutral.
     */
    private byte channel1 = (byte) 0x80;

    private byte channel2 = (byte) 0x80;

    private byte channel3 = (byte) 0x80;

    private byte channel4 = (byte) 0x80;


    /**
     * Raw values last passed to the channel setters, stored before trim and speed scaling are
     * applied.
     */
    public int channelOriginal1 = 0x80;

    public int channelOriginal2 = 0x80;

    public int channelOriginal3 = 0x80;

    public int channelOriginal4 = 0x80;

    /**
     * Mode bits for frame byte 5. Array indices 0 to 7 are set, in order, by calibration,
     * setLightState, noHead_old, noHead, roll, stop, setOneKeyDown and setOneKeyFly.
     */
    private byte flag1 = 0x00;

    private byte checkSum1 = 0x00;

    private byte data_h = 0x00;
    private byte data_l = 0x00;

    /**
     * Mode bits for frame byte 10: setFollow uses index 2, setPalmFollow index 3, setSpeed indices
     * 4 and 5, and rth index 7.
     */
    private byte flag2 = 0x00;

    private byte checkSum2 = 0x00;

    /**
     * Trim values centred on 0x80; setChannel1, setChannel2 and setChannel4 add trim − 0x80 to the
     * raw channel. Channel 3 has no trim.
     */
    private int trim1 = 0x80;

    private int trim2 = 0x80;

    private int trim4 = 0x80;

    public void setLock(boolean lock) {
    }

    public int length() {
        return PKG_LEN;
    }

    /*
     * 打包数据
     */
    public byte[] packaging() {
        // A new array is built on every call. Only checkSum1 and checkSum2 are written back to the
        // object.
        byte[] buf = new byte[PKG_LEN];
        buf[0] = head;
        buf[1] = channel1;
        buf[2] = channel2;
        buf[3] = channel3;
        buf[4] = channel4;
        // Lock mode replaces all four channel bytes. The rollMode checks run after it, so a roll
        // direction still overrides byte 1 or byte 2 while locked.
        if (lockMode == true) {
            buf[1] = (byte) 0xd9;
            buf[2] = (byte) 0x25;
            buf[3] = 0x25;
            buf[4] = 0x25;
        }
        if (rollMode == 1) {
            buf[1] = 0x00;
        } else if (rollMode == 2) {
            buf[1] = (byte) 0xff;
        } else if (rollMode == 3) {
            buf[2] = 0x00;
        } else if (rollMode == 4) {
            buf[2] = (byte) 0xff;
        }

        buf[5] = flag1;

        checkSum1 = 0;

        // The checksum is taken after the overrides, so it covers the bytes actually sent. With
        // all channels at 0x80 and flag1 at 0, the result is 0x80^0x80^0x80^0x80^0 = 0x00; in lock
        // mode with flag1 at 0, the three 0x25 bytes cancel and leave 0xd9^0x25 = 0xfc.
        checkSum1 = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5]);

        buf[6] = (byte) (checkSum1 & 0xff);

        buf[7] = tail1;

        buf[8] = data_h;
        buf[9] = data_l;

        buf[10] = flag2;

        checkSum2 = 0;

        // The second checksum covers only bytes 8–10 and does not depend on the first.
        checkSum2 = (byte) (buf[8] ^ buf[9] ^ buf[10]);

        buf[11] = (byte) (checkSum2 & 0xff);

        buf[12] = tail;
        return buf;
    }

    public byte[] packageOf8() {
        // Produces the same first eight bytes as packaging, up to tail1, with no data field, flag2
        // or second checksum. The lock and roll overrides are written out again here, so a change
        // to one method must be copied to the other.
        byte[] buf = new byte[8];
        buf[0] = head;
        buf[1] = channel1;
        buf[2] = channel2;
        buf[3] = channel3;
        buf[4] = channel4;
        if (lockMode == true) {
            buf[1] = (byte) 0xd9;
            buf[2] = (byte) 0x25;
            buf[3] = 0x25;
            buf[4] = 0x25;
        }
        if (rollMode == 1) {
            buf[1] = 0x00;
        } else if (rollMode == 2) {
            buf[1] = (byte) 0xff;
        } else if (rollMode == 3) {
            buf[2] = 0x00;
        } else if (rollMode == 4) {
            buf[2] = (byte) 0xff;
        }

        buf[5] = flag1;

        checkSum1 = 0;

        checkSum1 = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5]);

        buf[6] = (byte) (checkSum1 & 0xff);

        buf[7] = tail1;

        return buf;
    }


    /**
     * Passed to AppUtils.changeXonSpeedB by the one-argument channel setters. setLocalSpeed maps
     * levels 0, 1 and 2 to 2, 5 and 9, and 9 is the starting value.
     */
    private double speedPercent = 9;
    /**
     * When true, both frame builders send fixed channel bytes instead of the stored ones.
     */
    private boolean lockMode = false;
    /**
     * 1：通道1取最小值
     * 2：通道1取最大值
     * 3：通道2取最小值
     * 4：通道2取最大值
     */
    private int rollMode = 0;

    /**
     * Returns a single zero byte whatever the current state is.
     */
    public byte[] packageOf0() {
        byte[] buf = new byte[1];
        buf[0] = 0x00;
        return buf;
    }

    /**
     * The two-argument setters use the percent the caller passes and apply no trim, unlike the
     * one-argument overloads below.
     */
    public void setChannel1(int channel, double percent) {
        this.channelOriginal1 = channel;
        this.channel1 = AppUtils.changeXonSpeedB(channel, percent);
    }

    public void setChannel2(int channel, double percent) {
        this.channelOriginal2 = channel;
        this.channel2 = AppUtils.changeXonSpeedB(channel, percent);
    }

    public void setChannel3(int channel, double percent) {
        this.channelOriginal3 = channel;
        this.channel3 = AppUtils.changeXonSpeedB(channel, percent);
    }

    public void setChannel4(int channel, double percent) {
        this.channelOriginal4 = channel;
        this.channel4 = AppUtils.changeXonSpeedB(channel, percent);
    }


    public void setChannel1(int channel) {
        this.channelOriginal1 = channel;

        //单位数值被限制在了0~255之间，因为一个字节的无符号范围就是0~255。所以二进制数只要超过了255无论是否大于255，都按实际值取与0xff就可以获得正确的值了
        int realChannel = channel + (trim1 - 0x80);
        // The trim shifts the raw value before it is scaled. For example, trim1 = 0x90 with
        // channel = 0x80 gives realChannel = 0x90 (144).
        channel1 = AppUtils.changeXonSpeedB(realChannel, speedPercent);
        if ((channel1 & 0xff) < 0) {
            channel1 = 0x0;
        } else if ((channel1 & 0xff) > 255) {
            channel1 = (byte) 0xff;
        }


    }

    public void setChannel2(int channel) {
        this.channelOriginal2 = channel;

        int realChannel = channel + (trim2 - 0x80);
        channel2 = AppUtils.changeXonSpeedB(realChannel, speedPercent);
        if ((channel2 & 0xff) < 0) {
            channel2 = 0x0;
        } else if ((channel2 & 0xff) > 255) {
            channel2 = (byte) 0xff;
        }
    }

    public void setChannel3(int channel) {/*和微调无关*/
        // Channel 3 is stored without trim or speed scaling. The original is masked to 0–255, so
        // an input of 300 is kept as 44 and sent as 0x2C.
        this.channelOriginal3 = channel & 0xff;

        channel3 = (byte) channel;
    }

    public void setChannel4(int channel) {
        this.channelOriginal4 = channel;
        int realChannel = channel + (trim4 - 0x80);
        channel4 = AppUtils.changeXonSpeedB(realChannel, speedPercent);
        if ((channel4 & 0xff) < 0) {
            channel4 = 0x0;
        } else if ((channel4 & 0xff) > 255) {
            channel4 = (byte) 0xff;
        }
    }

    /**
     * data_h takes bits 0–7 and data_l takes bits 8–15, and they are sent at bytes 8 and 9 in that
     * order. For example, 0x1234 gives data_h = 0x34 and data_l = 0x12; bits above 15 are dropped.
     */
    public void setData(int data) {
        int high = (data & 0xff);

        data_h = (byte) high;

        int low = ((data >> 8) & 0xff);

        data_l = (byte) low;
    }


    /**
     * Only index 2 of flag2 changes.
     */
    public void setFollow(boolean open) {
        if (open) {
            byte[] hex_flag = BufChangeHex.getBooleanArray(flag2);
            hex_flag[2] = 1;
            flag2 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1], hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5], hex_flag[6],
                    hex_flag[7]);
        } else {
            byte[] hex_flag = BufChangeHex.getBooleanArray(flag2);
            hex_flag[2] = 0;
            flag2 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1], hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5], hex_flag[6],
                    hex_flag[7]);
        }
    }

    public void setPalmFollow(boolean open) {
        if (open) {
            byte[] hex_flag = BufChangeHex.getBooleanArray(flag2);
            hex_flag[3] = 1;
            flag2 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1], hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5], hex_flag[6],
                    hex_flag[7]);
        } else {
            byte[] hex_flag = BufChangeHex.getBooleanArray(flag2);
            hex_flag[3] = 0;
            flag2 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1], hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5], hex_flag[6],
                    hex_flag[7]);
        }
    }

    //停止模式
    public void stop(boolean stop) {
        // Unlike stop(), this overload can also clear index 5.
        byte[] hex_flag = BufChangeHex.getBooleanArray(flag1);
        if (stop)
            hex_flag[5] = 1;
        else
            hex_flag[5] = 0;

        flag1 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1],
                hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5],
                hex_flag[6], hex_flag[7]);
    }

    //一键起飞
    public void setOneKeyFly(boolean one) {
        // Sets index 7 of flag1 for every argument value. The bit stays in every later frame until
        // clearFlag1 runs.
        byte[] flag = BufChangeHex.getBooleanArray(flag1);

        flag[7] = 1;

        flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    //rth
    public void rth() {
        // Sets index 7 of flag2, which stays set until clearFlag2 clears it.
        byte[] flag = BufChangeHex.getBooleanArray(flag2);

        flag[7] = 1;

        flag2 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    //清除1
    public void clearFlag1() {
        // Also cancels any roll direction. Index 3 (noHead) is left untouched, so that mode
        // survives the clear.
        rollMode = 0;
        byte[] flag = BufChangeHex.getBooleanArray(flag1);

        flag[0] = 0;

        flag[1] = 0;
        flag[2] = 0;
        flag[4] = 0;
        flag[5] = 0;
        flag[6] = 0;
        flag[7] = 0;
        flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    //清除2
    public void clearFlag2() {
        // Resets rollMode too, but clears only index 7 of flag2; the follow, palm-follow and speed
        // bits keep their state.
        rollMode = 0;
        byte[] flag = BufChangeHex.getBooleanArray(flag2);

        flag[7] = 0;

        flag2 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }


    /**
     * Speeds 0, 1 and 2 set indices 5/4 to 0/1, 1/0 and 1/1. Any other value rebuilds flag2
     * unchanged.
     */
    public void setSpeed(int speed) {
        byte[] flag = BufChangeHex.getBooleanArray(flag2);
        switch (speed) {
            case 0:
                flag[5] = 0;
                flag[4] = 1;
                break;
            case 1:
                flag[5] = 1;
                flag[4] = 0;
                break;
            case 2:
                flag[5] = 1;
                flag[4] = 1;
                break;

        }

        flag2 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    private int speed;

    /**
     * Only later one-argument setChannel calls use the new percent; channel bytes already stored
     * are not rescaled. Values outside 0–2 keep the current percent.
     */
    public void setLocalSpeed(int speed) {
        if (speed == 0) {
            speedPercent = 2;
        } else if (speed == 1) {
            speedPercent = 5;
        } else if (speed == 2) {
            speedPercent = 9;
        }
    }

    /**
     * Sets index 6 of flag1 for every argument value; clearFlag1 clears it.
     */
    public void setOneKeyDown(boolean one) {
        byte[] flag = BufChangeHex.getBooleanArray(flag1);

        flag[6] = 1;

        flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    public void calibration() {
        byte[] flag = BufChangeHex.getBooleanArray(flag1);

        flag[0] = 1;

        flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    //停止模式
    public void stop() {
        byte[] hex_flag = BufChangeHex.getBooleanArray(flag1);

        hex_flag[5] = 1;

        flag1 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1],
                hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5],
                hex_flag[6], hex_flag[7]);
    }

    //摇头模式
    public void roll() {
        // Sets index 4 of flag1. The direction comes from rollDirect and is applied only while a
        // frame is built.
        byte[] hex_flag = BufChangeHex.getBooleanArray(flag1);

        hex_flag[4] = 1;

        flag1 = BufChangeHex.getByteFromBit(hex_flag[0], hex_flag[1],
                hex_flag[2], hex_flag[3], hex_flag[4], hex_flag[5],
                hex_flag[6], hex_flag[7]);
    }

    /**
     * Modes 1–4 force channel 1 or channel 2 to 0x00 or 0xff in later frames; 0 or any other value
     * leaves the channels alone. clearFlag1 and clearFlag2 both reset it to 0.
     */
    public void rollDirect(int mode) {
        this.rollMode = mode;
    }

    /**
     * Toggles index 2 of flag1, whereas noHead toggles index 3.
     */
    public void noHead_old(boolean nohead) {
        if (nohead) {
            byte[] flag = BufChangeHex.getBooleanArray(flag1);

            flag[2] = 1;

            flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                    flag[7]);
        } else {
            byte[] flag = BufChangeHex.getBooleanArray(flag1);

            flag[2] = 0;

            flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                    flag[7]);
        }
    }

    public void noHead(boolean nohead) {
        if (nohead) {
            byte[] flag = BufChangeHex.getBooleanArray(flag1);

            flag[3] = 1;

            flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                    flag[7]);
        } else {
            byte[] flag = BufChangeHex.getBooleanArray(flag1);

            flag[3] = 0;

            flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                    flag[7]);
        }
    }

    public void setLightState(boolean open) {
        byte[] flag = BufChangeHex.getBooleanArray(flag1);
        if (open) {
            flag[1] = 1;
        } else {
            flag[1] = 0;
        }
        flag1 = BufChangeHex.getByteFromBit(flag[0], flag[1], flag[2], flag[3], flag[4], flag[5], flag[6],
                flag[7]);
    }

    public void setTrim1(int trim) {
        trim1 = trim;
        // Besides storing the trim, this sets the channel byte at once to 0x80 plus 40% of the
        // trim offset. Trim 178 gives 128 + 50 × 0.4 = 148 (0x94), and trim 0 gives 76.8,
        // truncated to 76. The next setChannel1 call overwrites this with the full offset applied
        // to the input value.
        channel1 = (byte) (128 + ((trim1 - 128) * 0.4));
    }

    public void setTrim2(int trim) {
        trim2 = trim;
        channel2 = (byte) (128 + ((trim2 - 128) * 0.4));
    }

    public void setTrim4(int trim) {
        trim4 = trim;
        channel4 = (byte) (128 + ((trim4 - 128) * 0.4));
    }

    /**
     * Java bytes are signed, so 0xff comes back as -1; mask the result with 0xff to get 0–255.
     */
    public byte getChannel1() {
        return channel1;
    }

    public byte getChannel2() {
        return channel2;
    }

    public byte getChannel3() {
        return channel3;
    }

    public byte getChannel4() {
        return channel4;
    }
}

/*
 * Checks the bytes the two control packets produce: flag bits, sticks, trims and XOR checksums,
 * and which flags survive clearFlag1 and clearFlag2. Expected values above 127 are cast to byte,
 * since packaging returns signed bytes.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtocolTest {

    @Test
    public void protocol1FlagsAndChecksums() {
        Protocol1 p = new Protocol1();
        p.noHead(true);
        p.setOneKeyFly(true);
        p.calibration();
        p.rth();
        p.setSpeed(2);
        p.setData(0x1234);
        byte[] b = p.packaging();
        assertEquals((byte) 0x91, b[5]);
        // Byte 6 is the XOR of bytes 1 to 5, and byte 11 is the XOR of bytes 8 to 10.
        assertEquals((byte) (b[1] ^ b[2] ^ b[3] ^ b[4] ^ b[5]), b[6]);
        // setData stores 0x1234 low byte first: 0x34 in byte 8, 0x12 in byte 9.
        assertEquals(0x34, b[8]);
        assertEquals(0x12, b[9]);
        assertEquals(0x0d, b[10]);
        assertEquals((byte) (b[8] ^ b[9] ^ b[10]), b[11]);

        // After a command the flags clear, but headless mode and the speed stay.
        p.clearFlag1();
        p.clearFlag2();
        b = p.packaging();
        assertEquals(0x10, b[5]);
        assertEquals(0x0c, b[10]);

        // rollDirect sets byte 1 to 0xff until clearFlag1 puts it back to 0x80.
        p.rollDirect(2);
        assertEquals((byte) 0xff, p.packaging()[1]);
        p.clearFlag1();
        assertEquals((byte) 0x80, p.packaging()[1]);
    }

    @Test
    public void protocol1SpeedAndTrims() {
        Protocol1 p = new Protocol1();
        p.setChannel1(255);
        assertEquals((byte) 255, p.getChannel1());
        // At local speed 0 the channel is scaled, so 255 gives 156 and 0 gives 99, whereas before
        // setLocalSpeed the full 255 passed through.
        p.setLocalSpeed(0);
        p.setChannel1(255);
        assertEquals((byte) 156, p.getChannel1());
        p.setChannel1(0);
        assertEquals((byte) 99, p.getChannel1());

        p.setLocalSpeed(2);
        // Setting the trim alone changes channel 1 to 148, and an input of 128 then reads back as
        // the trim value, 178.
        p.setTrim1(178);
        assertEquals((byte) 148, p.getChannel1());
        p.setChannel1(128);
        assertEquals((byte) 178, p.getChannel1());
        // A trimmed stick at its end stays within one byte.
        p.setChannel1(255);
        assertEquals((byte) 255, p.getChannel1());
        // Channel 3 (throttle) takes the value as it is.
        p.setChannel3(300);
        // Only the low byte is kept: 300 − 256 = 44.
        assertEquals((byte) 44, p.getChannel3());
    }

    @Test
    public void quanzhiFlagsTrimsAndChecksum() {
        ProtocolOfQuanzhi q = new ProtocolOfQuanzhi();
        q.calibration();
        q.hold(true);
        q.noHead(true);
        q.setTrim1(255);
        q.setTrim2(0);
        byte[] b = q.packaging();
        // The Quanzhi packet keeps its checksum in byte 18, the XOR of bytes 2 to 17.
        assertEquals(0x04, b[6]);
        assertEquals(0x03, b[7]);
        assertEquals((byte) 0xb2, b[5]);
        assertEquals(76, b[2]);
        byte sum = 0;
        for (int i = 2; i < 18; i++) sum ^= b[i];
        assertEquals(sum, b[18]);

        // After clearing, byte 6 is zero and byte 7 keeps only 0x02.
        q.clearFlag1();
        q.clearFlag2();
        b = q.packaging();
        assertEquals(0, b[6]);
        assertEquals(0x02, b[7]);
    }
}

/*
 * Turns packet bytes into hex text, unsigned ints and bit arrays, and packs eight bits back into a
 * byte by building a binary string and parsing it.
 */
package com.fh.util;

/**
 * Byte, bit and hex conversions for the control packets. Bit arrays hold element 0 as the most
 * significant bit, the order in which a bit string is written.
 */
public class BufChangeHex {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // High nibble first, masked so a negative byte such as 0xF3 (-13) still gives "F" then
            // "3"; null input gives an empty string.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static int byteToInt(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Big-endian: {0x01, 0x02} gives 258; with more than four bytes the earliest ones are
            // shifted out of the int, and an empty array gives 0.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Fills from index 7 down, so the lowest bit lands last: 0x05 gives 0,0,0,0,0,1,0,1;
            // only the low bit is read at each step.
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    public static byte getByteFromBit(byte bit0, byte bit1, byte bit2, byte bit3, byte bit4,
                                      byte bit5, byte bit6, byte bit7) {
        // Any non-zero argument counts as 1, and bit0 becomes the most significant bit.
        return bitsToByte(check1Or0(bit0) + check1Or0(bit1) + check1Or0(bit2) + check1Or0(bit3)
                + check1Or0(bit4) + check1Or0(bit5) + check1Or0(bit6) + check1Or0(bit7));
    }

    public static byte bitsToByte(String bits) {
        // Parsing as an int and casting keeps the low eight bits, so "10000000" (128) becomes
        // -128.
        return (byte) Integer.parseInt(bits, 2);
    }

    public static String check1Or0(byte bit) {
        return bit == 0 ? "0" : "1";
    }
}

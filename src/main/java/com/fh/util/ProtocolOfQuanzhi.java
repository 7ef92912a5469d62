/*
 * Builds a fixed 20-byte control frame and holds the state that goes into it. Callers set the four
 * channel bytes, the two flag bytes and a roll mode through the setters, then call packaging.
 * packaging copies the current fields into a new array, applies any roll override and appends an
 * XOR checksum and a closing byte. Flag helpers such as hold or roll read the current flag byte,
 * change one element of its bit array and repack it, so they combine with earlier settings.
 * setCmd, setCmd1 and setFunction1 replace a whole flag byte instead.
 */
package com.fh.util;

import com.fh.hdutil.AppUtils;

public class ProtocolOfQuanzhi {
	/**
	 * Frame size: packaging fills indices 0 to 19, and length() reports the same value.
	 */
	private static final int PKG_LEN = 20;
	private static final byte head = (byte) 0x66;
	private static final byte tail = (byte) 0xA5;
	private byte length = (byte) PKG_LEN;
	/**
	 * Channels start at 0x80, the middle of the 0..255 range, and the trim setters scale around
	 * this same centre of 128.
	 */
	private byte channel1 = (byte) 0x80;
	private byte channel2 = (byte) 0x80;
	private byte channel3 = (byte) 0x80;
	private byte channel4 = (byte) 0x80;
	private byte flag1 = (byte) 0x00;
	private byte flag2 = (byte) 0x00;

	private byte DistanceH = (byte) 0x00;
	private byte DistanceL = (byte) 0x00;
	private byte XpointH = (byte) 0x00;
	private byte XpointL = (byte) 0x00;
	private byte YpointH = (byte) 0x00;
	private byte YpointL = (byte) 0x00;
	private byte Reserve1 = (byte) 0x00;
	private byte Reserve2 = (byte) 0x00;
	private byte Reserve3 = (byte) 0x00;
	private byte Reserve4 = (byte) 0x00;
	private byte checkSum1 = (byte) 0x00;
	private final byte tail1 = (byte) 0x99;
	private byte data_h = (byte) 0;
	private byte data_l = (byte) 0;
	private byte checkSum2 = (byte) 0;
	private int trim1 = 128, trim2 = 128, trim4 = 128;
	private int speed;
	private double speedPercent = 9;
	private int rollMode = 0;

	/**
	 * Returns a new array on each call and changes no field except checkSum1, so rollMode and the
	 * channel fields carry over to the next frame.
	 */
	public byte[] packaging() {
		byte[] srcByte = new byte[PKG_LEN];
		srcByte[0] = head;
		srcByte[1] = length;
		srcByte[2] = channel1;
		srcByte[3] = channel2;
		srcByte[4] = channel3;
		srcByte[5] = channel4;
		// The roll override changes only the outgoing copy. Mode 1 or 2 pins byte 2 to 0x00 or
		// 0xFF, mode 3 or 4 does the same for byte 3, and any other mode sends the stored
		// channels. The checksum is computed afterwards, so it covers the overridden value.
		if (rollMode == 1) {
			srcByte[2] = 0x00;
		} else if (rollMode == 2) {
			srcByte[2] = (byte) 0xFF;
		} else if (rollMode == 3) {
			srcByte[3] = 0x00;
		} else if (rollMode == 4) {
			srcByte[3] = (byte) 0xFF;
		}
		srcByte[6] = flag1;
		srcByte[7] = flag2;
		srcByte[8] = DistanceH;
		srcByte[9] = DistanceL;
		srcByte[10] = XpointH;
		srcByte[11] = XpointL;
		srcByte[12] = YpointH;
		srcByte[13] = YpointL;
		srcByte[14] = Reserve1;
		srcByte[15] = Reserve2;
		srcByte[16] = Reserve3;
		srcByte[17] = Reserve4;
		// XOR checksum over the payload bytes 2..17
		checkSum1 = (byte) (srcByte[2] ^ srcByte[3] ^ srcByte[4] ^ srcByte[5]
				^ srcByte[6] ^ srcByte[7] ^ srcByte[8] ^ srcByte[9]
				^ srcByte[10] ^ srcByte[11] ^ srcByte[12] ^ srcByte[13]
				^ srcByte[14] ^ srcByte[15] ^ srcByte[16] ^ srcByte[17]);
		// The (byte)(x & 0xff) cast leaves the value unchanged. Byte 19 is tail1 (0x99), not
		// the unused tail (0xA5).
		srcByte[18] = (byte) (checkSum1 & 0xff);
		srcByte[19] = tail1;
		return srcByte;
	}

	/**
	 * Repacks eight bit values into flag2, which is sent as byte 7; every flag2 helper in this
	 * class ends here.
	 */
	public void setCmd(byte bit0, byte bit1, byte bit2, byte bit3, byte bit4,
			byte bit5, byte bit6, byte bit7) {
		flag2 = BufChangeHex.getByteFromBit(bit0, bit1, bit2, bit3, bit4, bit5,
				bit6, bit7);
	}

	/**
	 * Same as setCmd but writes flag1, which is sent as byte 6.
	 */
	public void setCmd1(byte bit0, byte bit1, byte bit2, byte bit3, byte bit4,
			byte bit5, byte bit6, byte bit7) {
		flag1 = BufChangeHex.getByteFromBit(bit0, bit1, bit2, bit3, bit4, bit5,
				bit6, bit7);
	}

	/**
	 * 功能部分
	 * 
	 * @param bit4
	 * @param bit5
	 * @param bit6
	 * @param bit7
	 */
	public void setFunction1(byte bit4, byte bit5, byte bit6, byte bit7) {
		// Replaces flag1 outright: the string starts with four literal zeros followed by one digit
		// per argument. Any flag1 bits set earlier by roll, stop, calibration or the one-key
		// methods are lost.
		flag1 = BufChangeHex.bitsToByte("0000"
				+ BufChangeHex.check1Or0(bit4)
				+ BufChangeHex.check1Or0(bit5)
				+ BufChangeHex.check1Or0(bit6)
				+ BufChangeHex.check1Or0(bit7));
	}

	public void setChannel1(int progress, double speed) {
		channel1 = AppUtils.changeXonSpeedB(progress, speed);
	}

	public void setChannel2(int progress, double speed) {
		channel2 = AppUtils.changeXonSpeedB(progress, speed);
	}

	public void setChannel3(int progress, double speed) {
		channel3 = AppUtils.changeXonSpeedB(progress, speed);
	}

	public void setChannel4(int progress, double speed) {
		channel4 = AppUtils.changeXonSpeedB(progress, speed);
	}

	/**
	 * Stores a ready channel byte unchanged, whereas the progress/speed overloads convert through
	 * AppUtils first.
	 */
	public void setChannel1(byte b) {
		channel1 = b;
	}

	public void setChannel2(byte b) {
		channel2 = b;
	}

	public void setChannel3(byte b) {
		channel3 = b;
	}

	public void setChannel4(byte b) {
		channel4 = b;
	}

	/**
	 * Splits progress into two bytes: for 0x1234, data_h gets 0x34 and data_l gets 0x12. Bits
	 * above 15 are discarded.
	 */
	public void setData(int progress) {
		data_h = (byte) (progress & 0xff);
		data_l = (byte) ((progress >> 8) & 0xff);
	}

	/**
	 * Sets or clears element 5 of flag2's bit array and leaves the other seven elements as they
	 * were.
	 */
	public void setFollow(boolean pushed) {
		if (pushed) {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[5] = 1;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		} else {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[5] = 0;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		}
	}
	
	public void setPalmFollow(boolean pushed) {
		if (pushed) {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[2] = 1;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		} else {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[2] = 0;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		}
	}

	/**
	 * Clears every flag1 element except index 3 and turns off the roll override, so the next frame
	 * keeps only that bit and the plain channel values.
	 */
	public void clearFlag1() {
		rollMode = 0;
		byte[] temp = BufChangeHex.getBooleanArray(flag1);
		temp[0] = 0;
		temp[1] = 0;
		temp[2] = 0;
		temp[4] = 0;
		temp[5] = 0;
		temp[6] = 0;
		temp[7] = 0;
		setCmd1(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	/**
	 * Clears only element 7 of flag2, the element noHead controls, and also resets rollMode to 0.
	 */
	public void clearFlag2() {
		rollMode = 0;
		byte[] temp = BufChangeHex.getBooleanArray(flag2);
		temp[7] = 0;
		setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void setOneKeyFly(boolean pushed) {
		byte[] temp = BufChangeHex.getBooleanArray(flag1);
		temp[7] = 1;
		setCmd1(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void setSpeed(int progress) {
		byte[] temp = BufChangeHex.getBooleanArray(flag2);
		setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void setOneKeyDown(boolean pushed) {
		byte[] temp = BufChangeHex.getBooleanArray(flag1);
		temp[7] = 1;
		setCmd1(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void calibration() {
		byte[] temp = BufChangeHex.getBooleanArray(flag1);
		temp[5] = 1;
		setCmd1(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void noHead(boolean pushed) {
		if (pushed) {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[7] = 1;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		} else {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[7] = 0;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		}
	}

	public void hold(boolean pushed) {
		if (pushed) {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[6] = 1;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		} else {
			byte[] temp = BufChangeHex.getBooleanArray(flag2);
			temp[6] = 0;
			setCmd(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5],
					temp[6], temp[7]);
		}
	}

	public void stop() {
		byte[] temp = BufChangeHex.getBooleanArray(flag1);
		temp[6] = 1;
		setCmd1(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void roll() {
		byte[] temp = BufChangeHex.getBooleanArray(flag1);
		temp[4] = 1;
		setCmd1(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6],
				temp[7]);
	}

	public void setLock(boolean pushed) {

	}

	/**
	 * 
	 * @return 包长度
	 */
	public int length() {
		return PKG_LEN;
	}

	/**
	 * The mode applies to every later frame until clearFlag1 or clearFlag2 resets it to 0.
	 */
	public void rollDirect(int d) {
		rollMode = d;
	}

	/**
	 * Maps 0, 1 and 2 to 3, 6 and 9. Other values leave speedPercent unchanged, and its starting
	 * value of 9 matches the d == 2 setting.
	 */
	public void setLocalSpeed(int d) {
		if (d == 0) {
			this.speedPercent = 3;
		} else if (d == 1) {
			this.speedPercent = 6;
		} else if (d == 2) {
			this.speedPercent = 9;
		}

	}

	public void setOV(boolean pushed) {
		byte temp[] = BufChangeHex.getBooleanArray(flag2);
		if (pushed) {
			temp[1] = 1;
		} else {
			temp[1] = 0;
		}
		flag2 = BufChangeHex.getByteFromBit(temp[0], temp[1], temp[2], temp[3],
				temp[4], temp[5], temp[6], temp[7]);
	}

	public void setOVWarn(boolean pushed) {
		byte[] temp = BufChangeHex.getBooleanArray(flag2);
		if (pushed) {
			temp[0] = 1;
		} else {
			temp[0] = 0;
		}
		flag2 = BufChangeHex.getByteFromBit(temp[0], temp[1], temp[2], temp[3],
				temp[4], temp[5], temp[6], temp[7]);
	}

	/**
	 * Scales the trim by 0.4 around 128 before narrowing. 255 gives 178.8, stored as 178 (0xB2),
	 * and 0 gives 76.8, stored as 76 (0x4C), so inputs from 0 to 255 keep channel4 between 76 and
	 * 178.
	 */
	public void setTrim1(int trim1) {
		this.trim1 = trim1;
		channel4 = (byte) (((trim1 - 128) * 0.4 + 128));
	}

	/**
	 * Uses the same scaling as setTrim1, but setTrim2 drives channel1 and setTrim4 drives
	 * channel2.
	 */
	public void setTrim2(int trim2) {
		this.trim2 = trim2;
		channel1 = (byte) (((trim2 - 128) * 0.4 + 128));
	}

	public void setTrim4(int trim4) {
		this.trim4 = trim4;
		channel2 = (byte) (((trim4 - 128) * 0.4 + 128));
	}

}

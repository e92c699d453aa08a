/*
 * Pins a Bytes value to two bytes in big-endian order. Array input reads two bytes at the given
 * position, hex text is left-padded to four digits, and numbers keep their low 16 bits, so 0x12345
 * stores 0x23 0x45.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * <BR>
 * 16位无符号二进制 2字节
 */
public class UINT16 extends Bytes {

	public static final int DATA_LENGTH = 2;

	public UINT16(final byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public UINT16(final byte[] data, final int postion) {
		super(data, postion, DATA_LENGTH);
	}

	public UINT16(final String str, final int radix) {
		super(str, DATA_LENGTH, radix);
	}

	public UINT16(byte data) {
		super(data, DATA_LENGTH);
	}

	public UINT16(int data) {
		super(data, DATA_LENGTH);
	}

	public UINT16(long data) {
		super(data, DATA_LENGTH);
	}

	public UINT16(final UINT16 data) {
		super(data);
	}

	public String getStringData() {
		String result = "";
		try {
			result = this.getStringData(null, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * One-byte unsigned value. Array input takes the byte at the given position, hex is padded to two
 * digits, and numbers keep their low 8 bits. getIntData reads 0xFF back as 255.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * <BR>
 * 8位无符号二进制 1字节
 */
public class UINT8 extends Bytes {

	public static final int DATA_LENGTH = 1;

	public UINT8(final byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public UINT8(final byte[] data, final int postion) {
		super(data, postion, DATA_LENGTH);
	}

	public UINT8(final String str, final int radix) {
		super(str, DATA_LENGTH, radix);
	}

	public UINT8(byte data) {
		super(data, DATA_LENGTH);
	}

	public UINT8(int data) {
		super(data, DATA_LENGTH);
	}

	public UINT8(long data) {
		super(data, DATA_LENGTH);
	}

	public UINT8(final UINT8 data) {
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

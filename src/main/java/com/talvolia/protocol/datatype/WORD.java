/*
 * Two-byte big-endian value built the same way as UINT16. Numeric constructors widen to long
 * first, so WORD((byte) 0x80) stores 0xFF 0x80 while WORD(0x80) stores 0x00 0x80. getStringData
 * decodes both bytes with the platform default charset.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * WORD 数据类型 <br>
 * 16位无符号二进制 2字节
 */
public class WORD extends Bytes {

	public static final int DATA_LENGTH = 2;

	public WORD(final byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public WORD(final byte[] data, final int postion) {
		super(data, postion, DATA_LENGTH);
	}

	public WORD(final String str, final int radix) {
		super(str, DATA_LENGTH, radix);
	}

	public WORD(byte data) {
		super(data, DATA_LENGTH);
	}

	public WORD(int data) {
		super(data, DATA_LENGTH);
	}

	public WORD(long data) {
		super(data, DATA_LENGTH);
	}

	public WORD(final WORD data) {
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

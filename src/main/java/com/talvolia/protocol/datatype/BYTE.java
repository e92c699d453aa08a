/*
 * One-byte field. getByteData returns the raw signed byte, so 0xFF reads as -1, while getLongData
 * reads the same byte as 255. getStringData decodes that single byte with the platform default
 * charset.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * 8位无符号二进制 1字节
 */
public class BYTE extends Bytes {

	public static final int DATA_LENGTH = 1;

	public BYTE(final byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public BYTE(final byte[] data, final int postion) {
		super(data, postion, DATA_LENGTH);
	}

	public BYTE(final String str, final int radix) {
		super(str, DATA_LENGTH, radix);
	}

	public BYTE(byte data) {
		super(data, DATA_LENGTH);
	}

	public BYTE(int data) {
		super(data, DATA_LENGTH);
	}

	public BYTE(long data) {
		super(data, DATA_LENGTH);
	}

	public BYTE(final BYTE data) {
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

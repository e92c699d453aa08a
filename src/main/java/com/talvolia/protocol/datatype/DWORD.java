/*
 * Four-byte big-endian value. Every constructor except the copy constructor passes DATA_LENGTH, so
 * DWORD(0x0102) stores 0x00 0x00 0x01 0x02 and the hex string "1A" is padded to "0000001A".
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * DWORD 数据类型 <br>
 * 32位无符号二进制 4字节
 */
public class DWORD extends Bytes {

	public static final int DATA_LENGTH = 4;

	public DWORD(final byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public DWORD(final byte[] data, final int postion) {
		super(data, postion, DATA_LENGTH);
	}

	public DWORD(final String str, final int radix) {
		super(str, DATA_LENGTH, radix);
	}

	public DWORD(byte data) {
		super(data, DATA_LENGTH);
	}

	public DWORD(int data) {
		super(data, DATA_LENGTH);
	}

	public DWORD(long data) {
		super(data, DATA_LENGTH);
	}

	public DWORD(final DWORD data) {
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

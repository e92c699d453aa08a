/*
 * Holds a 32-bit unsigned value in four big-endian bytes. getLongData keeps it non-negative, so
 * 0xFF 0xFF 0xFF 0xFF reads as 4294967295, while getIntData returns -1 for the same bytes.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * <BR>
 * 32位无符号二进制 4字节
 */
public class UINT32 extends Bytes {

	public static final int DATA_LENGTH = 4;

	public UINT32(final byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public UINT32(final byte[] data, final int postion) {
		super(data, postion, DATA_LENGTH);
	}

	public UINT32(final String str, final int radix) {
		super(str, DATA_LENGTH, radix);
	}

	public UINT32(byte data) {
		super(data, DATA_LENGTH);
	}

	public UINT32(int data) {
		super(data, DATA_LENGTH);
	}

	public UINT32(long data) {
		super(data, DATA_LENGTH);
	}

	public UINT32(final UINT32 data) {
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

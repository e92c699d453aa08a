/*
 * Byte field whose width comes from the input array or string, or from an explicit length that
 * pads or truncates the input.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * BYTEN 数据类型 <br>
 * 定长的N字节二进制
 */
public class BYTEN extends Bytes {
	// BYTEN 长度不定
	public BYTEN(final byte[] data) {
		super(data);
	}

	/**
	 * Reads length bytes from the start of data. If data is shorter, the remaining bytes stay
	 * zero.
	 */
	public BYTEN(final byte[] data, final int length) {
		super(data, 0, length);
	}

	public BYTEN(final byte[] data, final int position, final int length) {
		super(data, position, length);
	}

	public BYTEN(final String str, final int radix) {
		super(str, radix);
	}

	public BYTEN(final String str, final int length, final int radix) {
		super(str, length, radix);
	}

	public BYTEN(final BYTEN data) {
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

/*
 * Wraps GBK-encoded text whose end is marked by a zero byte. Building from a String appends that
 * zero unless told not to. Reading from a byte array at a position takes the bytes through the
 * first zero, or to the end of the array.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * STRING 数据类型 <br>
 * 以字节0结束的GBK编码字符数据
 */
public class STRING extends Bytes {

	public STRING(final byte[] data) {
		super(data);
	}

	public STRING(final byte[] data, final int position) {
		super(data, position, getGBKLength(data, position));
	}

	public STRING(final byte[] data, final int position, final int length) {
		super(data, position, length);
	}

	public STRING(final STRING str) {
		super(str);
	}

	public STRING(final String str, final boolean inculdeLastZero) throws UnsupportedEncodingException {
		super(((inculdeLastZero) ? (str + "\0") : str).getBytes("GBK"));
	}

	public STRING(final String str) throws UnsupportedEncodingException {
		super((str + "\0").getBytes("GBK"));
	}

	/**
	 * Keeps the trailing zero byte, so the result ends in '\0' when one was stored.
	 */
	public String getStringData() {
		String result = "";
		try {
			result = this.getStringData("GBK", false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getStringData(final boolean inculdeLastZero) {
		String result = "";
		try {
			result = this.getStringData("GBK", inculdeLastZero);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts bytes from position through the first 0 inclusive, or to the array's end. For
	 * example, {'a','b',0,'c'} at position 0 gives 3.
	 */
	private static int getGBKLength(final byte[] data, int position) {
		int length = 0;
		for (int i = position; i < data.length; i++) {
			if (data[i] == 0) {
				length++;
				break;
			}
			length++;
		}
		return length;
	}
}

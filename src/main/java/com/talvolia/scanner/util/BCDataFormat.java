/*
 * Converts byte arrays to text. One method renders each byte as a spaced 0x-prefixed hex pair.
 * Three overloads decode bytes into a String: the whole array as UTF-8, a leading part of it as
 * UTF-8, or the whole array in a charset the caller names after trimming trailing line-end bytes.
 * The decoders print the stack trace and return null when the charset name is not supported.
 */
package com.talvolia.scanner.util;

import java.io.UnsupportedEncodingException;

public class BCDataFormat {
	/**
	 * 转換byte数组为相应的16进制字符串
	 * 
	 * @param buffer
	 * @return String
	 */
	public static final String bytesToHexString(byte[] buffer) {
		StringBuffer sb = new StringBuffer(buffer.length);
		String temp;
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
			temp = Integer.toHexString(0xFF & buffer[i]);
			// Single-digit values get a leading zero but are not upper-cased, so {0x0A, 0xFF}
			// gives " 0x0a 0xFF".
			if (temp.length() < 2) 
				sb.append(" 0x0" + temp);
			else
				sb.append(" 0x" + temp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 转换byte数组为相应字符串
	 * 
	 * @param buffer
	 * @return String
	 */
	public static final String bytesToString(byte[] buffer) {
		try {
			return new String(buffer, 0, buffer.length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 转换byte数组为相应字符串
	 * 
	 * @param buffer
	 * @param size
	 * @return String
	 */
	public static final String bytesToString(byte[] buffer, int size) {
		try {
			// size bytes from index 0 are decoded; a size larger than the array throws and is not
			// caught here.
			return new String(buffer, 0, size, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 转换byte数组为相应字符串
	 * 
	 * @param buffer
	 * @param charset
	 * @return String
	 */
	public static final String bytesToString(byte[] buffer, String charset) {
		try {
			// The buffer must hold at least two bytes, because both of the last two are read
			// before any check.
			byte lastData = buffer[buffer.length - 1];
			byte lastData2 = buffer[buffer.length - 2];
			int readLength = buffer.length;
			if (lastData == '\n' || lastData == '\r') 
				--readLength;
			// The second-to-last byte is trimmed only if the last one already was, so "OK\r\n"
			// becomes "OK" while "OK\rX" is kept whole.
			if (readLength < buffer.length && (lastData2 == '\n' || lastData2 == '\r')) 
				--readLength;
			return new String(buffer, 0, readLength, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}

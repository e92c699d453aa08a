/*
 * Owns a byte array whose length is fixed by the constructor and serves as the base of the
 * protocol data types. Values come in as raw bytes, hex or plain strings, other Bytes objects or
 * integers. They go out as big-endian unsigned numbers, hex text or decoded strings. Every setData
 * overload writes into the existing array and copies at most its length.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 字节数据容器 <br>
 * 将用到多字节数据封装成一个对象
 */
public class Bytes {
	protected byte[] mData = null;

	public Bytes(int length) {
		mData = new byte[length];
	}

	public Bytes(final byte[] data) {
		mData = new byte[data.length];
		this.setData(data);
	}

	public Bytes(final byte[] data, final int position, final int length) {
		mData = new byte[length];
		this.setData(data, position);
	}

	/**
	 * Odd-length hex gets a leading '0', so "abc" becomes 0x0a 0xbc. Other radixes size the array
	 * by character count and copy at most that many default-charset bytes.
	 */
	public Bytes(final String str, final int radix) {// radix 16
		if (radix == 16) {
			String temp = str;
			if ((temp.length() % 2) != 0) {
				temp = "0" + temp;
			}
			mData = new byte[(temp.length() / 2)];// hex string
			this.setData(temp);
		} else {
			mData = new byte[str.length()];
			this.setData(str.getBytes());
		}
	}

	/**
	 * Short hex is left-padded to 2*length digits. Long hex is not trimmed, so its leading bytes
	 * are kept: length 2 with "123456" gives 0x12 0x34. Other radixes are padded with '\0'
	 * characters.
	 */
	public Bytes(final String str, final int length, final int radix) {// radix 16
		mData = new byte[length];
		String temp = str;
		if (radix == 16) {
			// 补齐前导0
			int count = length * 2 - temp.length();
			for (int i = 0; i < count; i++) {
				temp = "0" + temp;
			}
			this.setData(temp);
		} else {
			// 末尾补齐字节0
			int count = length - temp.length();
			for (int i = 0; i < count; i++) {
				temp += '\0';
			}
			this.setData(temp.getBytes());
		}
	}

	public Bytes(final Bytes data) {
		mData = new byte[data.getLength()];
		this.setData(data);
	}

	public Bytes(final byte data, final int length) {
		mData = new byte[length];
		this.setData(data);
	}

	public Bytes(final int data, final int length) {
		mData = new byte[length];
		this.setData(data);
	}

	public Bytes(final long data, final int length) {
		mData = new byte[length];
		this.setData(data);
	}

	public int getLength() {
		return mData.length;
	}

	public void setData(final Bytes data) {
		this.setData(data.getByteArrayData());
	}

	public void setData(final String str) {// 从16进制的字符串赋值
		this.setData(hexStringToBytes(str));
	}

	public void setData(final byte[] data) {
		this.setData(data, 0);
	}

	/**
	 * Copies min(length, data.length - position) bytes. For example, a 4-byte value given 3 bytes
	 * from position 1 fills two bytes and keeps its last two. A position past the end copies
	 * nothing.
	 */
	public void setData(final byte[] data, final int position) {
		// 计算可用段长度
		int end = this.getLength();
		if (end > (data.length - position)) {
			end = data.length - position;
		}
		for (int i = 0; i < end; i++) {
			mData[i] = (byte) (data[i + position] & 0xFF);
		}
	}

	/**
	 * The byte is sign-extended through long, so (byte)0x80 in a 2-byte value becomes 0xFF 0x80.
	 */
	public void setData(final byte data) {
		this.setData((long) data);
	}

	public void setData(final int data) {
		this.setData((long) data);
	}

	public void setData(final long data) {
		// 计算数据长度
		int end = this.getLength();
		// Stored big-endian, keeping only the low bytes: 0x12345 in two bytes becomes 0x23 0x45.
		for (int i = 0; i < end; i++) {
			mData[i] = (byte) ((data >> ((end - i - 1) * 8)) & 0xFF);
		}
	}

	public byte getByteData() {
		return bytesToByte(mData);
	}

	public byte getByteData(final byte mask) {
		return bytesToByte(mData, mask);
	}

	public int getIntData() {
		return bytesToInt(mData);
	}

	public int getIntData(final int mask) {
		return bytesToInt(mData, mask);
	}

	public long getLongData() {
		return bytesToLong(mData);
	}

	public long getLongData(final long mask) {
		return bytesToLong(mData, mask);
	}

	public boolean hasFlag(byte flag) {
		return hasFlag((long) flag);
	}

	public boolean hasFlag(int flag) {
		return hasFlag((long) flag);
	}

	/**
	 * True when any bit of flag is set in the array's big-endian value.
	 */
	public boolean hasFlag(long flag) {
		long t = this.getLongData();
		return (flag & t) != 0;
	}

	public String getHexStringData() {
		return bytesToHexString(mData);
	}

	/**
	 * Returns the backing array itself rather than a copy, so writes through it change this value.
	 */
	public byte[] getByteArrayData() {
		return mData;
	}

	/**
	 * When the flag is set and the last byte is 0, that byte is dropped before decoding, which
	 * needs a non-empty array. A null charsetName decodes with the platform default charset.
	 */
	public String getStringData(final String charsetName, final boolean inculdeLastZero) throws UnsupportedEncodingException {
		byte[] temp;
		// 去除最后的0
		if ((inculdeLastZero) && (mData[mData.length - 1] == 0)) {
			temp = Arrays.copyOf(mData, mData.length - 1);
		} else {
			temp = mData;
		}
		String result;
		if (charsetName == null) {
			result = new String(temp);
		} else {
			result = new String(temp, charsetName);
		}
		return result;
	}

	/** 计算异或值 */
	public byte getXorByte() {
		// Starts at 0, so an empty array gives 0. For example, 0x0F and 0xF0 give 0xFF.
		byte result = 0;
		for (int i = 0; i < this.getLength(); i++) {
			result = (byte) (result ^ mData[i]);
		}
		return result;
	}

	/**
	 * 无符号整型表示的字节数组 以字节0在最高位的大端模式转成字节
	 * 
	 * @param bytes 输入数组
	 * @return 最低字节的值
	 */
	public static byte bytesToByte(final byte[] bytes) {
		return (byte) (bytesToLong(bytes) & 0xFF);
	}

	public static byte bytesToByte(final byte[] bytes, final byte mask) {
		return (byte) (bytesToLong(bytes, mask) & 0xFF);
	}

	/**
	 * 无符号整型表示的字节数组 以字节0在最高位的大端模式转成整型
	 * 
	 * @param bytes 输入数组
	 * @return 大端模式的整型
	 */
	public static int bytesToInt(final byte[] bytes) {
		return (int) (bytesToLong(bytes) & 0xFFFFFFFF);
	}

	public static int bytesToInt(final byte[] bytes, final int mask) {
		return (int) (bytesToLong(bytes, mask) & 0xFFFFFFFF);
	}

	/**
	 * 无符号整型表示的字节数组 以字节0在最高位的大端模式转成长整型
	 * 
	 * @param bytes 输入数组
	 * @return 大端模式的长整型
	 */
	public static long bytesToLong(final byte[] bytes) {
		// Byte 0 is most significant and each byte is masked to 0..255, so {0x01, 0x02} gives 258.
		long result = 0;
		for (int i = bytes.length - 1; i >= 0; i--) {
			result = result | (((long) (bytes[i] & 0xFF)) << ((bytes.length - i - 1) * 8));
		}
		return result;
	}

	/**
	 * Each byte is ANDed with the mask byte at the same distance from the low end. For example,
	 * {0x12, 0x34} with mask 0x0FF0 gives 0x0230.
	 */
	public static long bytesToLong(final byte[] bytes, final long mask) {
		long result = 0;
		for (int i = bytes.length - 1; i >= 0; i--) {
			result = result | (((mask >> ((bytes.length - i - 1) * 8)) & 0xFF & bytes[i]) << ((bytes.length - i - 1) * 8));
		}
		return result;
	}

	/**
	 * 将字节数组转成 16进制字符串
	 * 
	 * @param b 字节数组
	 * @return 16进制字符串
	 */
	public static String bytesToHexString(final byte[] b) {
		// Output is lowercase with two digits per byte, so 0x0A gives "0a". An empty array gives
		// an empty string.
		String result = "";
		String hex;
		for (int i = 0; i < b.length; i++) {
			hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result += hex;
		}
		return result;
	}

	/**
	 * 将16进制字符串转成字节数组 hexString为空时，返回长度為0的字节数组。
	 * 
	 * @param hexString 16进制字符串
	 * @throws RuntimeException 当解析到不合法的16进制字符时抛出<code>RuntimeException</code>
	 * @return 字节数组
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if ((hexString.length() % 2) != 0) {
			hexString = "0" + hexString;
		}
		int length = hexString.length();
		byte[] result = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			result[i / 2] = (byte) ((hexCharToInt(hexString.charAt(i)) << 4) | hexCharToInt(hexString.charAt(i + 1)));
		}
		return result;
	}

	/**
	 * 将16进制字符转成相应的代表其的数字值 hex为16进制数字，即：'0'-'9'、'A'-'F'、'a'-'f'
	 * 
	 * @param hex 16进制数字字符
	 * @throws RuntimeException 当hex不在合法范围时抛出<code>RuntimeException</code>
	 * @return 字符对应的数值
	 */
	private static int hexCharToInt(final char hex) {
		int result = -1;
		if ((hex >= '0') && (hex <= '9')) {
			result = hex - '0';
		} else if ((hex >= 'A') && (hex <= 'F')) {
			result = (hex - 'A') + 10;
		} else if ((hex >= 'a') && (hex <= 'f')) {
			result = (hex - 'a') + 10;
		} else {
			throw new RuntimeException("invalid hex char '" + hex + "'");
		}
		return result;
	}
}

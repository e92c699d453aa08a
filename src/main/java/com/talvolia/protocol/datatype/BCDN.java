/*
 * Treats each byte as two decimal digits, so the array's hex text is read as a decimal number.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

/**
 * BCDN 数据类型 <br>
 * 以BCD字节数据表示的ASCII金额数据
 */
public final class BCDN extends Bytes {
	public BCDN(final byte[] data) {
		super(data);
	}

	public BCDN(final byte[] data, final int length) {
		super(data, 0, length);
	}

	public BCDN(final byte[] data, final int position, final int length) {
		super(data, position, length);
	}

	public BCDN(final String str, final int radix) {
		super(str, radix);
	}

	public BCDN(final String str, final int length, final int radix) {
		super(str, length, radix);
	}

	public BCDN(final BCDN bcdn) {
		super(bcdn);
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

	@Override
	public long getLongData() {
		// {0x12, 0x34} gives the text "1234" and so 1234. A nibble of A-F makes Long.parseLong
		// throw NumberFormatException.
		return Long.parseLong(this.getHexStringData());
	}

	public double getDoubleData(final int demicalLength) {
		// With demicalLength 2, 1234 becomes 12.34. A parsed value of zero or less returns 0.
		long l = Long.parseLong(this.getHexStringData());
		double d = Math.pow(10, demicalLength);
		if (l <= 0) {
			return 0;
		}
		return l / d;
	}
}

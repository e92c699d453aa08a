package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * Shares packet id 0xC6 and reply id 0xD0 with ServerUsersPreferencesRequest but takes a UINT16
 * parameter instead of UINT8.
 */
public class ServerUsersPreferencesDoubleParamRequest extends Packet {
	public static final int PACKET_ID = 0xC6;
	public static final int RESPONSE_ID = 0xD0;
	private UINT16 parameter;
	//xxC8 Reticle and Illumination (Barcode Reader)		0x0000 – Reticle OFF, Illumination ON (Default)		0x0001 – Reticle ON, Illumination ON		0x0200 – Reticle OFF, Illumination OFF
	//xxC9 Continuous Mode		0x00 – Default host is set to serial, radio, and US mode		0x01 – Default host is set for keyboard mode		0x02 – Default host is set for IBM mode		0x03 – Default host is set for OCIA	0x01 xxD9 Laser AimingxxDA Pick List Mode
	private UINT8 value;//0x00 – OFF0x01 – ON

	/**
	 * The value begins right after the parameter, at parameter.getLength(), so its offset follows
	 * the parameter type's length. Always returns 0.
	 */
	@Override
	public int initExpand() {
		byte[] buffer = super.getDataBuffer();
		parameter = new UINT16(buffer, 0);
		int offset = parameter.getLength();
		value = new UINT8(buffer, offset);
		offset += value.getLength();
		return 0;
	}

	public UINT16 getParameter() {
		return parameter;
	}

	public void setParameter(UINT16 parameter) {
		this.parameter = parameter;
	}

	public UINT8 getValue() {
		return value;
	}

	public void setValue(UINT8 value) {
		this.value = value;
	}

	/**
	 * Parameter hex comes first, then value hex. For example, "00C8" and "01" give "00C801". Both
	 * must be non-null.
	 */
	@Override
	public String obtainDataHexString(){
		String hd = "";
		hd += parameter.getHexStringData();
		hd += value.getHexStringData();
		return hd;
	}

	public static int getResponseId() {
		return RESPONSE_ID;
	}

	@Override
	public int obtainPacketId() {
		return PACKET_ID;
	}

	@Override
	public int obtainResponseId() {
		return RESPONSE_ID;
	}

}

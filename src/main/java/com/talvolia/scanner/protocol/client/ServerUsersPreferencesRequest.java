package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * A one-parameter preference setting with a UINT8 parameter and a UINT8 value. Sent as 0xC6 and
 * acknowledged under 0xD0.
 */
public class ServerUsersPreferencesRequest extends Packet {
	public static final int PACKET_ID = 0xC6;
	public static final int RESPONSE_ID = 0xD0;
	private UINT8 parameter;
	//xxC6 Reticle Operating Mode		0x00 – Reticle ON, Illumination PWM	0x01 – Reticle ON, Illumination ON (Default)		0x02 – Reticle OFF, Illumination ON		0x03 – Reticle OFF, Illumination OFF
	//xxC7 Aim Mode 		0x00 – AIM OFF		0x01 – AIM OFF		0x02 – AIM OFF		0x03 – AIM OFF 	0x00 xxD2 Power Mode 		0x00 – Continuous power while contents of queue		0x01 – Continuous power always		0x02 – Low power always	0x00 xxD3 Resume Delay 		0–30 (in quarter seconds)	0x08 xxD4 Trigger ModexxD7 Battery Beeper			0x01 – Beeps when the battery is low, but not good		0x02 (Default) – Beeps when the battery is not good.
	private UINT8 value;//0x00 – OFF0x01 – ON

	/**
	 * Reads the parameter at offset 0, then the value at offset parameter.getLength(). Returns 0
	 * whatever the buffer holds.
	 */
	@Override
	public int initExpand() {
		byte[] buffer = super.getDataBuffer();
		parameter = new UINT8(buffer, 0);
		int offset = parameter.getLength();
		value = new UINT8(buffer, offset);
		offset += value.getLength();
		return 0;
	}

	public UINT8 getParameter() {
		return parameter;
	}

	public void setParameter(UINT8 parameter) {
		this.parameter = parameter;
	}

	public UINT8 getValue() {
		return value;
	}

	public void setValue(UINT8 value) {
		this.value = value;
	}

	/**
	 * The order is fixed: parameter hex, then value hex. For example, "C7" and "00" give "C700". A
	 * null field throws NullPointerException.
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

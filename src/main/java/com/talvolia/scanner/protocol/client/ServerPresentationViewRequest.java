package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * A parameter setting with a UINT16 parameter, sent as 0xC6 and acknowledged under 0xD0 like the
 * other 0xC6 requests here.
 */
public class ServerPresentationViewRequest  extends Packet {
	public static final int PACKET_ID = 0xC6;
	public static final int RESPONSE_ID = 0xD0;
	private UINT16 parameter;//0x0000 – Reticle OFF, Illumination ON (Default)0x0001 – Reticle ON, Illumination ON0x0200 – Reticle OFF, Illumination OFF
	private UINT8 value;//0x00 – OFF0x01 – ON

	/**
	 * Layout: a UINT16 parameter at offset 0, then a UINT8 value at offset parameter.getLength().
	 * Always returns 0.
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
	 * Both fields must be set, or this throws NullPointerException. For example, if they give hex
	 * "0001" and "01", the payload is "000101".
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

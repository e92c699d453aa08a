/*
 * Carries a 0xC6 setting made of a parameter byte followed by a value byte, acknowledged under
 * 0xD0. The fields are filled either through the setters or by initExpand reading the data buffer,
 * and obtainDataHexString writes them back in that same order.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderTriggerModeRequest extends Packet {
	public static final int PACKET_ID = 0xC6;
	public static final int RESPONSE_ID = 0xD0;
	private UINT8 parameter;
	private UINT8 value;

	@Override
	public int initExpand() {
		byte[] buffer = super.getDataBuffer();
		parameter = new UINT8(buffer, 0);
		// The value is read at the offset just past the parameter, so the two fields never overlap
		// in the buffer.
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
	 * Both fields must be set before this is called, or it throws NullPointerException.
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

/*
 * Carries a one-byte setting sent as 0xC7, with its reply expected under 0xC6. The parameter is
 * filled either by the setter or by initExpand reading offset 0 of the data buffer, and
 * obtainDataHexString emits only that byte.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

public class ServerHostPowerModeRequest extends Packet {
	public static final int PACKET_ID = 0xC7;
	public static final int RESPONSE_ID = 0xC6;
	private UINT8 parameter;//0x01 - Set to Continuous On while in cradle0x02 - Cap Off in serial mode0x03 - Continuous On always0x04 - Disable

	@Override
	public int initExpand() {
		byte[] buffer = super.getDataBuffer();
		parameter = new UINT8(buffer, 0);
		parameter.getLength();
		return 0;
	}

	public UINT8 getParameter() {
		return parameter;
	}

	public void setParameter(UINT8 parameter) {
		this.parameter = parameter;
	}

	/**
	 * The parameter must be set before this is called, or it throws NullPointerException.
	 */
	@Override
	public String obtainDataHexString(){
		String hd = "";
		hd += parameter.getHexStringData();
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

/*
 * Builds an aim on or off request with no payload. The constructor fixes the choice,
 * obtainPacketId maps it to one of two inherited packet ids, and either way the reply is expected
 * under 0xD0.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderAimSwitchRequest extends Packet {
	private boolean	on;// true: AIM on (0xC5), false: AIM off (0xC4)

	public ServerDecoderAimSwitchRequest(boolean on){
		this.on = on;
	}

	@Override
	public int obtainPacketId() {
		return on ? SERVER_DECODER_AIMON_REQUEST : SERVER_DECODER_AIMOFF_REQUEST;
	}
	@Override
	public String obtainDataHexString(){
		return "";
	}

	@Override
	public int initExpand() {
		return 0;
	}

	public static final int RESPONSE_ID = 0xD0;
	public static int getResponseId() {
		return RESPONSE_ID;
	}

	@Override
	public int obtainResponseId() {
		return RESPONSE_ID;
	}

}

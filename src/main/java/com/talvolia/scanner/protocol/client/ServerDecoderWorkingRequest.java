/*
 * Builds a request with no payload that starts or stops decoding. The constructor's flag picks one
 * of two inherited packet ids in obtainPacketId, and either way the reply is expected under 0xD0,
 * with initExpand parsing nothing.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderWorkingRequest extends Packet {
	private boolean	start;// true: working on (0xE4), false: working off (0xE5)

	public ServerDecoderWorkingRequest(boolean start){
		this.start = start;
	}

	@Override
	public int obtainPacketId() {
		return start ? SERVER_START_DECODER_REQUEST : SERVER_STOP_DECODER_REQUEST;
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

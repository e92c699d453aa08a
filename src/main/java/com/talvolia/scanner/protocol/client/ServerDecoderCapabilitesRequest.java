/*
 * Describes a request with no payload, sent as 0xD3, whose reply is expected as 0xD4. The static
 * getResponseId gives the same id as obtainResponseId without needing an instance.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderCapabilitesRequest  extends Packet {
	public static final int PACKET_ID = 0xD3;
	public static final int RESPONSE_ID = 0xD4;

	@Override
	public int initExpand() {
		return 0;
	}

	public static int getResponseId() {
		return RESPONSE_ID;
	}

	@Override
	public int obtainPacketId() {
		return PACKET_ID;
	}

	@Override
	public String obtainDataHexString() {
		return "";
	}

	@Override
	public int obtainResponseId() {
		return RESPONSE_ID;
	}
}

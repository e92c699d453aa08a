/*
 * Describes a request with no payload, sent as 0xA3, whose reply is expected as 0xA4. The static
 * getResponseId gives the same id as obtainResponseId without an instance.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderRevisionRequest  extends Packet {
	public static final int PACKET_ID = 0xA3;
	public static final int RESPONSE_ID = 0xA4;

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

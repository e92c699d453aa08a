/*
 * Describes a request with no payload, sent as 0xC8 and acknowledged under 0xD0. The class holds
 * no state, so every instance sends the same packet.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerFactoryDefaultRequest extends Packet {
	public static final int PACKET_ID = 0xC8;
	public static final int RESPONSE_ID = 0xD0;

	@Override
	public int initExpand() {
		return 0;
	}


	@Override
	public String obtainDataHexString() {
		return "";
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

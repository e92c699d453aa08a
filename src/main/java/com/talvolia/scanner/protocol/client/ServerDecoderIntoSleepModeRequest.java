/*
 * Describes a request with no payload, sent as 0xEB and acknowledged under 0xD0. initExpand parses
 * nothing and returns 0, and the static getResponseId gives the reply id without an instance.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderIntoSleepModeRequest  extends Packet {
	public static final int PACKET_ID = 0xEB;
	public static final int RESPONSE_ID = 0xD0;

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

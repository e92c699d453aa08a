/*
 * Describes a 0xC9 request with a fixed one-byte payload of 00, acknowledged under 0xD0.
 * initExpand parses nothing because the payload never varies between instances.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

public class ServerDisableAllBarcodeRequest extends Packet {
	public static final int PACKET_ID = 0xC9;
	public static final int RESPONSE_ID = 0xD0;

	@Override
	public int initExpand() {
		return 0;
	}


	@Override
	public String obtainDataHexString() {
		return "00";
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

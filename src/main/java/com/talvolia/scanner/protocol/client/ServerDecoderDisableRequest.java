package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

//xE9 Disable Decoding (unsolicited = FALSE)
//xEA Enable Decoding (unsolicited = FALSE)
public class ServerDecoderDisableRequest extends Packet {
	private boolean	open;// true selects 0xE9, false selects 0xEA

	/**
	 * Passing true sends 0xE9, listed above as Disable Decoding; false sends 0xEA. Neither carries
	 * a payload.
	 */
	public ServerDecoderDisableRequest(boolean open){
		this.open = open;
	}

	@Override
	public int obtainPacketId() {
		return open ? 0xE9 : 0xEA;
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

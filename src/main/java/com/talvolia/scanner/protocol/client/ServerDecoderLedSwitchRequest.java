package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

//e7 LED ON (unsolicited = FALSE)
//e8 LED OFF (unsolicited = FALSE)
public class ServerDecoderLedSwitchRequest extends Packet {
	/**
	 * PACKET_ID covers only the on case; off uses SERVER_LED_OFF_REQUEST in obtainPacketId.
	 */
	public static final int PACKET_ID = 0xE7;
	public static final int RESPONSE_ID = 0xD0;
	private boolean	open;// true: LED on (0xE7), false: LED off (0xE8)

	public ServerDecoderLedSwitchRequest(boolean	open){
		this.open = open;
	}

	@Override
	public int obtainPacketId() {
		return open ? PACKET_ID : SERVER_LED_OFF_REQUEST;
	}
	@Override
	public String obtainDataHexString(){
		// On and off both send the single payload byte 01; the packet id alone selects the state.
		String hd = "";
		hd += "01";
		return hd;
	}

	@Override
	public int initExpand() {
		return 0;
	}

	public static int getResponseId() {
		return RESPONSE_ID;
	}

	@Override
	public int obtainResponseId() {
		return RESPONSE_ID;
	}

}

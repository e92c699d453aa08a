/*
 * Payload-free Packet whose ids are fixed constants. initExpand reads nothing and returns 0, and
 * obtainDataHexString gives an empty string.
 */
package com.talvolia.scanner.protocol.server;

import com.talvolia.scanner.protocol.Packet;

public class ServerGeneralSuccessResponse extends Packet
{
	public static final int PACKET_ID = 0xD0;
	public static final int RESPONSE_ID = 0x00;

	@Override
	public int obtainResponseId()
	{
		return RESPONSE_ID;
	}
	
	
	@Override
	public int obtainPacketId()
	{
		return PACKET_ID;
	}
	
	public static int getResponseId()
	{
		return RESPONSE_ID;
	}

	@Override
	public int initExpand()
	{
		return 0;
	}

	@Override
	public String obtainDataHexString()
	{
		return "";
	}

}

/*
 * Takes a response whose parameter comes from the packet's command id and whose value is the first
 * UINT8 of the payload. initExpand must fill both fields before obtainDataHexString, which emits
 * parameter hex then value hex.
 */
package com.talvolia.scanner.protocol.server;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

@SuppressWarnings("serial")
public class ServerDecoderParamtesValuesResponse extends Packet
{
	public static final int PACKET_ID = 0xC6;
	public static final int RESPONSE_ID = 0x00;
	private UINT8 parameter;
	private UINT8 value;

	@Override
	public int obtainPacketId()
	{
		return PACKET_ID;
	}

	@Override
	public int initExpand()
	{
		byte[] bDataBuffer = super.getDataBuffer();
		// The parameter is not in the data buffer; it comes from getCommandId(), so the buffer
		// starts directly with the value.
		parameter = new UINT8(getCommandId());
		int index = 0;
		value = new UINT8(bDataBuffer, index);
		index = index + value.getLength();
		return 0;
	}

	@Override
	public String obtainDataHexString()
	{
		String dataHexString = "";
		dataHexString += parameter.getHexStringData();
		dataHexString += value.getHexStringData();
		return dataHexString;
	}

	public UINT8 getParameter()
	{
		return parameter;
	}

	public UINT8 getValue()
	{
		return value;
	}

	/**
	 * This class gives its response id through this static method, not by overriding
	 * obtainResponseId.
	 */
	public static int getResponseId()
	{
		return RESPONSE_ID;
	}

}

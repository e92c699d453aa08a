/*
 * Parses a response payload into four fields and can turn them back into hex. initExpand reads a
 * UINT16, two UINT8 values and a STRING from the data buffer, each field starting where the
 * previous one ends according to its getLength(). obtainDataHexString writes the fields back in
 * the same order, with the STRING wrapped in Bytes. initExpand must run before obtainDataHexString
 * or the getters, since until then every field is null.
 */
package com.talvolia.scanner.protocol.server;

import com.talvolia.protocol.datatype.Bytes;
import com.talvolia.protocol.datatype.STRING;
import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

@SuppressWarnings("serial")
public class ServeDecoderCapabilitesResponse extends Packet{

	public static final int PACKET_ID = 0xD4;
	public static final int RESPONSE_ID = 0x00;
	private UINT16 baudrates;
	private UINT8 parity;
	private UINT8 option;
	private STRING commands;
	
	@Override
	public int obtainResponseId(){
		return RESPONSE_ID;
	}
	
	@Override
	public int obtainPacketId(){
		return PACKET_ID;
	}

	@Override
	public int initExpand(){
		// The buffer holds only the payload, so parsing starts at offset 0; the running index
		// keeps a field's offset tied to the real width of the one before it.
		byte[] bDataBuffer = super.getDataBuffer();
		int index = 0;
		baudrates = new UINT16(bDataBuffer,index);
		index = index + baudrates.getLength();
		parity = new UINT8(bDataBuffer,index);
		index = index + parity.getLength();
		option = new UINT8(bDataBuffer,index);
		index = index + option.getLength();
		// The commands STRING is the last field and takes its bytes from the final index.
		commands = new STRING(bDataBuffer,index);
		
		return 0;
	}

	@Override
	public String obtainDataHexString(){
		String dataHexString = "";
		dataHexString += baudrates.getHexStringData();
		dataHexString += parity.getHexStringData();
		dataHexString += option.getHexStringData();
		// Hex order has to match the parse order in initExpand so the output mirrors the buffer
		// layout.
		dataHexString += new Bytes(commands).getHexStringData();
		return dataHexString;
	}

	public UINT16 getBaudrates()
	{
		return baudrates;
	}

	public UINT8 getParity()
	{
		return parity;
	}

	public UINT8 getOption()
	{
		return option;
	}

	public STRING getCommands()
	{
		return commands;
	}

}

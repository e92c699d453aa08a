package com.talvolia.scanner.protocol.server;

import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.util.BCDataFormat;

@SuppressWarnings("serial")
public class ServerDecoderRevisionResponse extends Packet
{
	public static final int PACKET_ID = 0xA4;
	public static final int RESPONSE_ID = 0x00;
	private String version;

	@Override
	public int obtainPacketId()
	{
		return PACKET_ID;
	}

	@Override
	public int initExpand()
	{
		byte[] bDataBuffer = super.getDataBuffer();
		String versionStr = BCDataFormat.bytesToString(bDataBuffer);
		// The version is the text before the first space; with no space indexOf gives -1 and
		// the whole text is used.
		int index = versionStr.indexOf(" ");
		version = index < 0 ? versionStr : versionStr.substring(0, index);
		return 0;
	}

	@Override
	public String obtainDataHexString()
	{
		return "";
	}

	public String getVersion()
	{
		return version;
	}

	public static int getResponseId()
	{
		return RESPONSE_ID;
	}

}

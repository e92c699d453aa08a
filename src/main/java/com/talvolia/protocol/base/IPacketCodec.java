/*
 * Pairs a byte-array encode step with a matching decode step for packet data.
 */
package com.talvolia.protocol.base;

public interface IPacketCodec {
	public byte[] encode(byte[] data);

	public byte[] decode(byte[] data);
}

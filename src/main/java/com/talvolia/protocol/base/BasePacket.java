/*
 * Defines the contract for a protocol packet. A packet is parsed from a byte array at an offset,
 * or built from another packet or from a command id, client id, serial number and hex data. Its
 * fields are read back as values, hex strings or byte arrays. The PACKET_* constants are status
 * codes for InitResult.result, which travels with a position.
 */
package com.talvolia.protocol.base;

public abstract class BasePacket implements IPacketExtend, IPacketCodec {

	/** 正确接收到一包数据可以使用这个值初始化 */
	public static final int PACKET_OK = 0;
	/** 接收到一包数据，但是有一些错误应该丢弃的数据可以使用这个值初始化 */
	public static final int PACKET_ERROR = 1;
	/** 检查到缓冲区中的数据无效可以使用这个值初始化 */
	public static final int PACKET_EMPTY = 2;
	/** 正确接收到一包数据，但在等待接收过程中可以使用这个值初始化 */
	public static final int PACKET_WAIT = 3;

	/**
	 * As a non-static inner class, an InitResult can only be created through a BasePacket
	 * instance, for example packet.new InitResult().
	 */
	public class InitResult {
		public int position;
		public int result;

		@Override
		public String toString() {
			return " position:" + position + " result=" + result;
		}
	}

	/** 解析数据 */
	public abstract InitResult initPacket(byte[] data, int offset);

	/** 构造数据 */
	public abstract void initPacket(BasePacket packet);

	/** 构造数据 */
	public abstract void initPacket(int cmdId, String clientId, int sn, String dataHexString);

	/** 获取命令字 */
	public abstract int getCommandId();

	/** 获取客户端id */
	public abstract String getClientId();

	/** 获取流水号 */
	public abstract int getCommandSerial();

	/** 获取数据区数据16进制字串 */
	public abstract String getDataHexString();

	/** 获取完整数据包内容16进制字串 */
	public abstract String getPacketHexString();

	/** 获取数据区数据字节数组 */
	public abstract byte[] getDataBuffer();

	/** 获取完整数据包内容字节数组 */
	public abstract byte[] getPacketBuffer();
}

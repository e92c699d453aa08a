/*
 * Exposes packet and response ids, the data field as hex, a setup hook and an invalid-packet id.
 */
package com.talvolia.protocol.base;

public interface IPacketExtend {
	/** 初始化完成后可获取的包ID */
	int obtainPacketId();

	/** 初始化完成后可获取的应答命令字ID */
	int obtainResponseId();

	/** 初始化完成后可获取数据域的16进制字串 */
	String obtainDataHexString();

	/** 在调用initPacket前初始化参数 */
	int initExpand();

	/** 获取异常包的PacketId */
	int obtainInvalidPacketId();
}

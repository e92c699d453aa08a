/*
 * Strategy Client delegates protocol work to: encoding and decoding bytes, splitting received
 * bytes into packets, matching replies to requests, resend delay and count, a clock, and describe
 * notifications at each step.
 */
package com.talvolia.component.client;

import java.util.LinkedList;

public interface IExtendClient {
	long obtainTimeoutSendTime(int count, long timeOut);
	int obtainRepeatSendCount();
	DataRequest initSendData(DataRequest dr);
	boolean isRejectToResolve(LinkedList<DataRequest> list);
	long obtainCurrentTimeMillis();
	boolean findRequestData(DataRequest dr, Object obj);
	byte[] encodeSendData(Object obj);
	void describeCloseResult(int result);
	void describeOpenResult(int result);
	void describeReceiveResult(int result);
	void describeSendingData(DataRequest dr, int requestSize, int responseSize);
	void describeSendedData(IRequestCallback callback,
			ReqeustStatus status, Object packet, Object respone);
	void describeSendResult(int result, Object packet);
	/**
	 * Client reads the returned position as where unconsumed bytes begin.
	 */
	ResolveResult resolveReceiveData(byte[] data, int pos);
	byte[] decodeReceiveData(byte[] data);
	void sendDataResult(Object msg, ReqeustStatus status, Object packet, Object respone);
	
}

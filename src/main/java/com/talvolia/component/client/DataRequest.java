/*
 * Holds one queued outgoing packet with its callback, message target, timeout and retry
 * bookkeeping, which Client reads to decide when to resend or time it out.
 */
package com.talvolia.component.client;

public class DataRequest {
	
	/**
	 * Requests wait in the request list for a reply and may be resent; responses are sent once and
	 * succeed when send returns a positive value.
	 */
	public static final int PROCESS_REQUEST = 0;
	public static final int PROCESS_RESPONSE = 1;
	
	/**
	 * Zero means never sent, which Client treats as no wait before the first send.
	 */
	private long sendTime = 0;
	private int sendCount = 0;
	private int type = PROCESS_REQUEST;
	private Object packet = null;
	private IRequestCallback callback = null;
	private Object msgCallbak;
	private long timeout;
	
	public static DataRequest obtain(Object request, Object msg, IRequestCallback callback, long timeOut) {
		DataRequest dq = new DataRequest();
		dq.packet = request;
		dq.callback = callback;
		dq.msgCallbak = msg;
		dq.timeout = timeOut;
		return dq;
	}
	
	/**
	 * Called just before each transmission, so sendCount equals the attempts made so far.
	 */
	public void updateSendStatus(long sendTime) {
		setSendTime(sendTime);
		sendCount++;
	}
	
	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getPacket() {
		return packet;
	}

	public void setPacket(Object packet) {
		this.packet = packet;
	}

	public IRequestCallback getCallback() {
		return callback;
	}

	public void setCallback(IRequestCallback callback) {
		this.callback = callback;
	}

	public Object getMsgCallbak() {
		return msgCallbak;
	}
	
	public void setMsgCallbak(Object msg) {
		this.msgCallbak = msg;
	}
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}

/*
 * Supplies the framing and bookkeeping hooks that the base serial client calls through
 * IExtendClient. Outgoing packets are re-initialised in initSendData and turned into bytes by
 * encodeSendData. Incoming bytes pass through undecoded, are parsed into a Packet by
 * resolveReceiveData and are matched to a pending request by findRequestData, and sendDataResult
 * posts the outcome to the request's Message. isRejectToResolve is shared state: the queue check
 * stores it, and resolveReceiveData reads the last stored value.
 */
package com.talvolia.scanner.client;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import com.talvolia.component.android.os.AsyncResult;
import com.talvolia.component.client.DataRequest;
import com.talvolia.component.client.IExtendClient;
import com.talvolia.component.client.IRequestCallback;
import com.talvolia.component.client.ReqeustStatus;
import com.talvolia.component.client.ResolveResult;
import com.talvolia.protocol.base.BasePacket;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.util.LogUtil;

import java.util.LinkedList;

public class ScannerExtendClient implements IExtendClient {
	private static final String TAG = ScannerExtendClient.class.getSimpleName();
	
	private Context mContext = null;
	private boolean isRejectToResolve = false;
	
	public ScannerExtendClient(Context context) {
		mContext = context;
	}
	
	public byte[] decodeReceiveData(byte[] data) {
		// not need to decode the result
		return data;
	}

	public byte[] encodeSendData(Object object) {
		Packet pkt = (Packet) object;
		return pkt.getPacketBuffer();
	}

	public ResolveResult resolveReceiveData(byte[] data, int pos) {
		Packet pkt = new Packet();
		
		if (isRejectToResolve) {
			// no pending request: hand raw data to the dispatcher, ignoring a lone zero byte
			if (data.length == 1 && data[0] == 0) {
				return null;
			}
			// The whole array is passed, not the part from pos, and both branches return null, so
			// no ResolveResult is produced for unsolicited data.
			BCScannerDispatcher.getInstance().dispatchServerMessageHandler(data);
			return null;
		}
		
		// Any other result code leaves the status at SUCCESS.
		BasePacket.InitResult initResult = pkt.initPacket(data, pos);
		
		ResolveResult.ResolveStatus status = ResolveResult.ResolveStatus.SUCCESS;
		switch (initResult.result) {
		case BasePacket.PACKET_OK:
			status = ResolveResult.ResolveStatus.SUCCESS;
			break;
		case BasePacket.PACKET_ERROR:
			status = ResolveResult.ResolveStatus.ERROR;
			break;
		case BasePacket.PACKET_EMPTY:
			status = ResolveResult.ResolveStatus.EMPTY;
			break;
		case BasePacket.PACKET_WAIT:
			status = ResolveResult.ResolveStatus.WAIT;
			break;
		default:
			break;
		}
		
		// The packet is returned for every status, so callers must check the status before using
		// it.
		return new ResolveResult(initResult.position, status, pkt);
	}

	public boolean findRequestData(DataRequest dataRequest, Object packet) {
		boolean success = false;
		
		// A reply matches only after the request has been sent at least once and the incoming
		// command id equals the request's expected response id; for example, sendCount 1 with
		// equal ids gives true, while sendCount 0 gives false whatever the ids.
		if (dataRequest.getSendCount() > 0) {
			int packetId = ((BasePacket) packet).getCommandId();
			int requestId = ((BasePacket) dataRequest.getPacket()).obtainResponseId();
			if (packetId == requestId) {
				success = true;
			}
		}
		
		return success;
	}

	public void describeSendingData(DataRequest dataRequest, int requestSize, int responseSize) {
		if (dataRequest != null) {
			LogUtil.d(TAG,
					"describeSendingData",
					"send packet : "
							+ (dataRequest.getPacket() == null ? dataRequest.getPacket() : dataRequest.getPacket().getClass()
									.getSimpleName()) + ", send count : " + dataRequest.getSendCount()
							+ ", System.currentTimeMillis()=" + System.currentTimeMillis() + ", requestSize=" + requestSize
							+ ", responseSize=" + responseSize);
		}
	}

	public void describeSendedData(IRequestCallback callback, ReqeustStatus reqeustStatus, Object sendPacket, Object recvPacket) {
		LogUtil.i(TAG, "describeSendedData", "callback=" + (callback != null ? callback.toString() : callback) + ", reqeustStatus="
				+ reqeustStatus.toString() + ", sendPacket=" + (sendPacket != null ? (sendPacket.getClass().getSimpleName() + " : " + ((BasePacket) sendPacket).getPacketHexString()) : sendPacket)
				+ ", receivePacket=" + (recvPacket != null ? (recvPacket.getClass().getSimpleName() + " : " + ((BasePacket) recvPacket).getPacketHexString()) : recvPacket));
	}

	public void describeOpenResult(int result) {
		LogUtil.i(TAG, "describeOpenResult", "open client result : " + result);
	}

	public void describeCloseResult(int result) {
		LogUtil.i(TAG, "describeCloseResult", "close client result : " + result);
	}

	public void describeSendResult(int result, Object packet) {
		LogUtil.d(TAG, "describeSendResult", "sended data size : " + result);
	}

	public void describeReceiveResult(int result) {
		LogUtil.d(TAG, "describeReceiveResult", "received data size : " + result);
	}

	public long obtainCurrentTimeMillis() {
		// Despite the method name, this is elapsed time since boot, not wall-clock time, so it
		// cannot be compared with the System.currentTimeMillis value logged in
		// describeSendingData.
		return SystemClock.elapsedRealtime();
	}

	public DataRequest initSendData(DataRequest dataRequest) {
		BasePacket requestPacket = (BasePacket) dataRequest.getPacket();
		
		// requests without a response are sent only once
		if (requestPacket.obtainResponseId() == requestPacket.obtainInvalidPacketId()) {
			dataRequest.setType(DataRequest.PROCESS_RESPONSE);
		}
		
		// The packet is re-initialised from its own id, client id, serial and data hex string
		// before the request is returned for sending.
		requestPacket.initPacket(requestPacket.obtainPacketId(),
				requestPacket.getClientId(), requestPacket.getCommandSerial(),
				requestPacket.obtainDataHexString());
		
		return dataRequest;
	}

	public void sendDataResult(Object message, ReqeustStatus reqeustStatus, Object sendPacket, Object recvPacket) {
		if (message != null) {
			Message msg = (Message) message;
			// Without a Message, the outcome is dropped; otherwise the status and received packet
			// are attached through AsyncResult, and sendToTarget posts msg to its target Handler.
			AsyncResult.forMessage(msg, reqeustStatus, recvPacket, null);
			msg.sendToTarget();
		}
	}

	public boolean isRejectToResolve(LinkedList<DataRequest> requestQueue) {
		// This is true exactly when no request is queued, and the value is kept for the next
		// resolveReceiveData call.
		isRejectToResolve = requestQueue.size() == 0;
		return isRejectToResolve;
	}

	public int obtainRepeatSendCount() {
		return 1;
	}

	public long obtainTimeoutSendTime(int sendCount, long requestTimeout) {
		// sendCount is ignored and the multiplier is 1, so a timeout of 0 becomes 500 and any
		// other value, such as 2000, is returned unchanged.
		return (requestTimeout == 0 ? 500 : requestTimeout) * 1;
	}
}

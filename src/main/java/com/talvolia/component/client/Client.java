/*
 * Runs a queued send-and-receive client over a transport whose open, send, receive and close come
 * from a subclass, while encoding, packet splitting, reply matching and resend timing go to the
 * IExtendClient set by initClient, which must be called before openClient. sendData queues packets
 * into a reply-awaiting request list or a one-shot list, which a send thread started by openClient
 * drains. A receive thread keeps calling receive, and onReceiveData turns incoming bytes into
 * packets for handlerReceiveData. Replies are matched through handlerResponseForRequest, and every
 * outcome passes through sendDataResultInteral to the callback, the message target and any caller
 * blocked in sendDataSync.
 */
package com.talvolia.component.client;

import com.talvolia.scanner.util.LogUtil;

import java.util.Arrays;
import java.util.LinkedList;

public abstract class Client implements IBaseClient {
	
	private String mTag = getClass().getSimpleName();
	
	private IExtendClient mIExtendClient = null;
	
	private ReceiveThread mReceiveThread = null;
	private SendThread mSendThread = null;
	
	/**
	 * Packets awaiting a reply; each stays at the head while being resent and leaves only when
	 * matched by handlerResponseForRequest or timed out, guarded by its own monitor.
	 */
	private LinkedList<DataRequest> mRequestList = null;
	/**
	 * Packets sent once with no reply expected; the send thread removes each as it takes it and
	 * always serves this list before mRequestList.
	 */
	private LinkedList<DataRequest> mResponseList = null;
	
	/**
	 * Received bytes not yet resolved into a whole packet, carried between onReceiveData calls;
	 * null when nothing is left over.
	 */
	private byte[] mRemainBuffer = null;
	
	/**
	 * Serializes openClient and closeClient against each other.
	 */
	private Object mLock = new Object();
	
	public Client() {
		mRequestList = new LinkedList<DataRequest>();
		mResponseList = new LinkedList<DataRequest>();
	}
	
	public void initClient(IExtendClient client) {
		mIExtendClient = client;
	}
	
	protected abstract int open() throws Exception;
	
	public final int openClient() {
		synchronized (mLock) {
			// Stays -1 if open throws, so the failure is still reported and no threads start.
			int res = -1;
			try {
				res = open();
			} catch (Exception e) {
				e.printStackTrace();
				onException("open", e);
			}
			mIExtendClient.describeOpenResult(res);
			// Threads and onOpenDone run only on a result of exactly 0.
			if (res == 0) {
				mSendThread = new SendThread(this);
				mSendThread.start();
				mReceiveThread = new ReceiveThread(this);
				mReceiveThread.start();
				onOpenDone();
			}
			return res;
		}
	}
	
	protected abstract int receive() throws Exception;
	
	protected abstract int send(byte[] b) throws Exception;
	
	protected abstract int close() throws Exception;
	
	public final int closeClient() {
		synchronized (mLock) {
			// Threads are stopped before close() is called; ReceiveThread only clears its flag, so
			// it exits after its current receive and one-second pause.
			if (mSendThread != null) {
				mSendThread.stopThread();
				mSendThread = null;
			}
			if (mReceiveThread != null) {
				mReceiveThread.stopThread();
				mReceiveThread = null;
			}
			
			int res = -1;
			try {
				res = close();
			} catch (Exception e) {
				e.printStackTrace();
				onException("close", e);
			}
			mIExtendClient.describeCloseResult(res);
			
			// Queued packets are dropped without any callback, and interrupt() then wakes every
			// caller blocked in sendDataSync.
			synchronized (mRequestList) {
				mRequestList.clear();
			}
			synchronized (mResponseList) {
				mResponseList.clear();
			}
			interrupt();
			
			onCloseDone();
			return res;
		}
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @return
	 */
	public final boolean sendData(Object request) {
		return sendData(request, null, null, 0, false);
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @param callback		结果返回时匹配结果的接口
	 * @return
	 */
	public final boolean sendData(Object request, IRequestCallback callback) {
		return sendData(request, null, callback, 0, false);
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @param msg			结果返回时回调结果所在handle消息
	 * @return
	 */
	public final boolean sendData(Object request, Object msg) {
		return sendData(request, msg, null, 0, false);
	}

	/**
	 * 
	 * @param request		请求数据包
	 * @param callback		结果返回时匹配结果的接口
	 * @param msg			结果返回时回调结果所在handle消息
	 * @return
	 */
	public final boolean sendData(Object request, Object msg, IRequestCallback callback) {
		return sendData(request, msg, callback, 0, false);
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @param msg			结果返回时回调结果所在handle消息
	 * @return				阻塞式，数据处理完后返回true/false
	 */
	public final boolean sendDataSync(Object request, Object msg) {
		return sendData(request, msg, null, 0, true);
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @param callback		结果返回时匹配结果的接口
	 * @return				阻塞式，数据处理完后返回true/false
	 */
	public final boolean sendDataSync(Object request, IRequestCallback callback) {
		return sendData(request, null, callback, 0, true);
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @param callback		结果返回时匹配结果的接口
	 * @param timeOut		结果超时时间
	 * @return				阻塞式，数据处理完后返回true/false
	 */
	public final boolean sendDataSync(Object request, IRequestCallback callback, long timeOut) {
		return sendData(request, null, callback, timeOut, true);
	}
	
	/**
	 * 
	 * @param request		请求数据包
	 * @param msg			结果返回时回调结果所在handle消息
	 * @param callback		结果返回时匹配结果的接口
	 * @param timeOut		结果超时时间
	 * @param isSync		阻塞式
	 * @return				isSync为true时,阻塞式，数据处理完后返回true/false；isSync为false时，返回是否成功插入发送队列true/false
	 */
	public final boolean sendData(Object request, Object msg, IRequestCallback callback, long timeOut, boolean isSync) {
		// When canSend is false nothing is queued and FAILED goes straight to the callback and
		// message target.
		if (canSend()) {
			// Holding this monitor from queuing until wait releases it means the notifyAll for a
			// result, which needs the same monitor, cannot fire before a sync caller starts
			// waiting.
			synchronized (this) {
				onSendData(request, msg, callback, timeOut);
				if (isSync) {
					// The wait ends at the next notifyAll on this client, which comes for every
					// reported result of any packet and on close; timeOut does not bound it, an
					// interrupt is swallowed, and true is returned either way.
					sync();
				}
			}
			return true;
		} else {
			sendDataResultInteral(callback, msg, ReqeustStatus.FAILED, request, null);
			return false;
		}
	}
	
	/**
	 * 手动处理响应结果
	 * @param respone		响应数据包
	 * @return				true，该响应被处理；false，该响应不被处理
	 */
	public boolean handlerResponseForRequest(Object respone) {
		// The reply is checked against queued requests in queue order, so when several match, the
		// oldest one completes.
		DataRequest request = findAndRemoveRequestFromList(respone);
		if (request != null) {
			sendDataResultInteral(request.getCallback(), request.getMsgCallbak(), ReqeustStatus.SUCCESSED, request.getPacket(), respone);
			return true;
		} else {
			return false;
		}
	}
	
	private void sync() {
		try {
			synchronized (this) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drains both queues on its own thread and sleeps on its own monitor while they are empty
	 * until notifyThread or stopThread wakes it.
	 */
	private class SendThread extends Thread {
		
		private Client client = null;
		private boolean running = false;

		public SendThread(Client client) {
			this.client = client;
			this.running = true;
		}
		
		public void notifyThread() {
			synchronized (this) {
				notify();
			}
		}
	
		public void stopThread() {
			this.running = false;
			synchronized (this) {
				notify();
			}
		}
		
		@Override
		public void run() {
			while (running) {
				int res = -1;
				SendStatus ss = getSendData();
				if (ss.send != null) {
					// Stamping the time and count before sending is what getWaitTime and the
					// repeat limit in getSendData measure from.
					ss.send.updateSendStatus(mIExtendClient.obtainCurrentTimeMillis());
					byte[] bytes = mIExtendClient.encodeSendData(ss.send.getPacket());
					try {
						res = client.send(bytes);
					} catch (Exception e) {
						e.printStackTrace();
						onException("send", e);
					}
					mIExtendClient.describeSendResult(res, ss.send.getPacket());
					// Only one-shot packets complete here, on a positive send result; requests
					// wait for a matching reply or a timeout.
					if (res > 0 && ss.send.getType() == DataRequest.PROCESS_RESPONSE) {
						sendDataResultInteral(ss.send.getCallback(), ss.send.getMsgCallbak(), ReqeustStatus.SUCCESSED, ss.send.getPacket(), null);
					}
				}
				// haveNext is false only when both queues were empty; otherwise the loop goes
				// straight to the next item.
				if (!ss.haveNext) {
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	private class ReceiveThread extends Thread {

		private Client client = null;
		private volatile boolean running = false;
		
		public ReceiveThread(Client client) {
			this.client = client;
			this.running = true;
            LogUtil.i("ReceiveThread", "ReceiveThread start ");
		}
	
		public void stopThread() {
            LogUtil.i("ReceiveThread", "ReceiveThread stop ");
			this.running = false;
		}
		
		@Override
		public void run() {
			while (running) {
				// Stays 0 when receive throws, and that 0 is what describeReceiveResult gets.
				int count = 0;
				try {
					count = client.receive();
				} catch (Exception e) {
					e.printStackTrace();
					onException("ReceiveThread receive Exception", e);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					onException("ReceiveThread receive InterruptedException", e);
				}
				mIExtendClient.describeReceiveResult(count);
			}
		}
	}
	
	/**
	 * Appends the decoded chunk to leftover bytes: 3 left plus 5 new gives an 8-byte buffer with
	 * the new bytes from index 3.
	 */
	protected void onReceiveData(Object obj) {
		try {
			byte[] data = mIExtendClient.decodeReceiveData((byte[]) obj);
			int length = data.length;
			if (mRemainBuffer == null) {
				mRemainBuffer = data;
			} else {
				int l = mRemainBuffer.length;
				mRemainBuffer = Arrays.copyOf(mRemainBuffer, l + length);
				System.arraycopy(data, 0, mRemainBuffer, l, length);
			}
			// When the extension rejects resolving for the current request list, the whole buffer
			// is passed once, its result ignored and the bytes discarded.
			if (mIExtendClient.isRejectToResolve(mRequestList)) {
				mIExtendClient.resolveReceiveData(mRemainBuffer, 0);
				mRemainBuffer = null;
				return;
			}
			while (true) {
				// Resolution always starts at 0 because consumed bytes are trimmed each round:
				// with 10 bytes and position 6, bytes 6 to 9 remain.
				ResolveResult res = mIExtendClient.resolveReceiveData(mRemainBuffer, 0);
				if (res.getPosition() >= mRemainBuffer.length) {
					mRemainBuffer = null;
				} else {
					mRemainBuffer = Arrays.copyOfRange(mRemainBuffer, res.getPosition(), mRemainBuffer.length);
				}
				if (res.getStatus() == ResolveResult.ResolveStatus.SUCCESS) {
					try {
						// A failure in one packet's handler is caught so the remaining bytes still
						// get resolved.
						handlerReceiveData(res.getObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (res.getStatus() == ResolveResult.ResolveStatus.WAIT) {
					// WAIT keeps the remainder for the next chunk; any other status moves on while
					// bytes remain, so the loop ends only when the buffer is used up or WAIT is
					// returned.
					break;
				}
				if (mRemainBuffer != null) {
					continue;
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final void notifySend() {
		// Before openClient succeeds there is no send thread, so the item just waits in its queue.
		if (mSendThread != null) {
			mSendThread.notifyThread();
		}
	}
	
	private void onSendData(Object request, Object msg, IRequestCallback callback, long timeOut) {
		DataRequest dq = DataRequest.obtain(request, msg, callback, timeOut);
		// The extension sets the type by changing dq in place; the returned value is not used.
		mIExtendClient.initSendData(dq);
		if (dq.getType() == DataRequest.PROCESS_REQUEST) {
			synchronized (mRequestList) {
				mRequestList.add(dq);
			}
		} else {
			synchronized (mResponseList) {
				mResponseList.add(dq);
			}
		}
		notifySend();
	}
	
	/**
	 * Returns the milliseconds left before a resend, 0 for a never-sent packet (time 0): sent at
	 * 1000, now 1300, resend delay 500 gives 200, and at 1600 gives 0.
	 */
	private long getWaitTime(int count, long time, long timeOut) {
		long res = 0L;
		if (time != 0L) {
			long diff = mIExtendClient.obtainCurrentTimeMillis() - time;
			long timeOutSend = mIExtendClient.obtainTimeoutSendTime(count, timeOut);
			if (diff < timeOutSend) {
				res = timeOutSend - diff;
			}
		}
		return res;
	}
	
	private SendStatus getSendData() {
		DataRequest send = null;
		boolean sendTimeout;
		// keeps polling while the head request is still waiting for its resend time
		do {
			sendTimeout = false;
			synchronized (mResponseList) {
				send = mResponseList.poll();
			}
			if (send == null) {
				synchronized (mRequestList) {
					// peek, not poll: the request stays queued so it can be resent and later
					// matched.
					send = mRequestList.peek();
				}
				if (send == null) {
					return new SendStatus(false, null);
				}
				long time = getWaitTime(send.getSendCount(), send.getSendTime(), send.getTimeout());
				if (time > 0) {
					sendTimeout = true;
				} else {
					sendTimeout = false;
				}
				// Once a request has been sent obtainRepeatSendCount times and its last wait has
				// passed, it times out; with a limit of 3 this fires when the count is 3, and the
				// next head is returned in the same pass, possibly null, which run just loops
				// past.
				if (send.getSendCount() > mIExtendClient.obtainRepeatSendCount() - 1 && !sendTimeout) {
					sendDataResultInteral(send.getCallback(), send.getMsgCallbak(), ReqeustStatus.TIMEOUT, send.getPacket(), null);
					synchronized (mRequestList) {
						mRequestList.remove(send);
						send = mRequestList.peek();
					}
				}
			}
			if (!sendTimeout) {
				mIExtendClient.describeSendingData(send, mRequestList.size(), mResponseList.size());
			}
		} while (sendTimeout);
		return new SendStatus(true, send);
	}
	
	private class SendStatus {
		boolean haveNext;
		DataRequest send;
		SendStatus(boolean haveNext, DataRequest send) {
			this.haveNext = haveNext;
			this.send = send;
		}
	}
	
	private DataRequest findAndRemoveRequestFromList(Object obj) {
		synchronized (mRequestList) {
			int size = mRequestList.size();
			for (int i = 0; i < size; i++) {
				DataRequest send = mRequestList.get(i);
				if (mIExtendClient.findRequestData(send, obj)) {
					mRequestList.remove(i);
					return send;
				}
			}
			return null;
		}
	}
	
	/**
	 * Each outcome funnels through here: the extension is told, then the callback and the message
	 * target if given, and finally every sync waiter is woken.
	 */
	private void sendDataResultInteral(IRequestCallback callback, Object msg, ReqeustStatus status, Object request, Object response) {
		mIExtendClient.describeSendedData(callback, status, request, response);
		mIExtendClient.describeSendedData(callback, status, request, response);
		if (callback != null) {
			callback.response(status, request, response);
		}
		if (msg != null) {
			mIExtendClient.sendDataResult(msg, status, request, response);
		}
		interrupt();
	}
	
	/**
	 * notifyAll needs this monitor and pairs with the wait in sync.
	 */
	private void interrupt() {
		synchronized (this) {
			notifyAll();
		}
	}
	
}

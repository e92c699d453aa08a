package com.talvolia.component.android.os;

import android.os.Message;

/**
 * Result of an asynchronous call. Sending an AsyncResult means assigning
 * the AsyncResult object to Message.obj; the previous Message.obj is kept
 * as userObj.
 */
public class AsyncResult {
    
	/**
	 * Caller-supplied status; null when built by the one-argument forMessage.
	 */
	public Object status;
    /** Arbitrary client data supplied by the initiator */
    public Object userObj;

    /** Non-null on error */
    public Throwable exception;

    /** Non-null on success */
    public Object result;

    /**
     * Creates an AsyncResult from the message's current obj and stores it
     * back into {@code m.obj}.
     */
    public static AsyncResult forMessage(Message m, Object status, Object result, Throwable e) {
    	AsyncResult ret = new AsyncResult(m.obj, status, result, e);
    	// Order matters: the old m.obj must be captured as userObj before it is replaced.
    	m.obj = ret;
        return ret;
    }

    /**
     * Wraps m.obj with no status, result or exception and stores the wrapper back in m.obj.
     */
    public static AsyncResult forMessage(Message m) {
		AsyncResult ret = new AsyncResult(m.obj, null, null, null);
		m.obj = ret;
		return ret;
    }

    public AsyncResult(Object userObj, Object status, Object result, Throwable ex) {
        this.userObj = userObj;
        this.status = status;
        this.result = result;
        this.exception = ex;
    }
    
}

package com.talvolia.component.android.os;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * One handler waiting for a result: notifyResult posts a Message with this registrant's what code
 * and an AsyncResult in obj (userObj = the obj given here, result = the notified value). The
 * handler is held weakly; once it is gone, or after clear(), nothing is posted.
 */
public class Registrant {
	private WeakReference<Handler> refH;
	final int what;
	private Object userObj;

	public Registrant(Handler h, int what, Object obj) {
		refH = new WeakReference<>(h);
		this.what = what;
		userObj = obj;
	}

	public void clear() {
		refH = null;
		userObj = null;
	}

	public void notifyResult(Object result) {
		Handler h = getHandler();
		if (h == null) {
			clear();
		} else {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = userObj;
			AsyncResult.forMessage(msg, null, result, null);
			h.sendMessage(msg);
		}
	}

	public Handler getHandler() {
		return refH == null ? null : refH.get();
	}

	public int getWhat() {
		return what;
	}
}

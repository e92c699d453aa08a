package com.talvolia.scanner.client;

import android.os.Handler;

import com.talvolia.component.android.os.Registrant;
import com.talvolia.component.android.os.RegistrantList;

/**
 * Shared registry of handlers waiting for scanner responses. BCScannerClient notifies it after
 * decoding each response and passes the response opcode as id.
 */
public class BCScannerCommands {
	private static final String TAG = BCScannerCommands.class.getSimpleName();
	
	protected RegistrantList mServerGeneralResponseRegistrants = new RegistrantList();
	protected Registrant mServerEventSetRequestRegistrant = null;
	protected Registrant mServerSuccessRequestRegistrant = null;
	
	private static BCScannerCommands sCommands = null;
	
	public static BCScannerCommands getInstance() {
		if (sCommands == null) {
			sCommands = new BCScannerCommands();
		}
		return sCommands;
	}
	
	/**
	 * register common event
	 * 
	 * @param h
	 * @param what
	 * @param obj
	 */
	public void registerForServerGeneralResponse(Handler h, int what, Object obj) {
		Registrant r = new Registrant(h, what, obj);
		mServerGeneralResponseRegistrants.add(r);
	}
	
	/**
	 * unregister common event handler
	 * 
	 * @param h --the handler, you set
	 */
	public void unregisterForServerGeneralResponse(Handler h) {
		// BCScannerHandler uses this overload in unregisterNotify to drop the registrations it
		// made in registerNotify.
		mServerGeneralResponseRegistrants.remove(h);
	}
	
	/**
	 * Removes the registration at this position in the list rather than by handler.
	 */
	public void unregisterForServerGeneralResponse(int index) {
		mServerGeneralResponseRegistrants.remove(index);
	}
	
	/**
	 * sending response to common event handler.
	 * 
	 * @param id
	 * @param result
	 */
	public void notifyServerGeneralResponseRequest(int id, Object result) {
		mServerGeneralResponseRegistrants.notifyResult(id, result);
	}

	/**
	 * register server event request
	 * 
	 * @param h
	 * @param what
	 * @param o
	 */
	public void setServerEventSetRequest(Handler h, int what, Object o) {
		// Only one event-set registrant is kept, so a new call replaces the previous one.
		mServerEventSetRequestRegistrant = new Registrant(h, what, o);
	}
	
	public void unSetServerEventSetRequest(Handler h) {
		// The handler argument is not compared, so whichever registrant is current gets cleared.
		if (mServerEventSetRequestRegistrant != null) {
			mServerEventSetRequestRegistrant.clear();
		}
	}
	public void notifyServerEventSetRequest(Object result) {
		// With no registrant set, the result is discarded.
		if (mServerEventSetRequestRegistrant != null) {
			mServerEventSetRequestRegistrant.notifyResult(result);
		}
	}
}

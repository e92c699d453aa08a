/*
 * Lifecycle and data hooks that Client calls and concrete clients implement.
 */
package com.talvolia.component.client;

public interface IBaseClient {

	void onOpenDone();
	void onCloseDone();
	boolean canSend();
	boolean isOpen();
	void onException(String doing, Exception e);
	void handlerReceiveData(Object obj);
	
}

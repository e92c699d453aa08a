/*
 * Receives a packet's final status together with any reply.
 */
package com.talvolia.component.client;

public interface IRequestCallback {
	
	public void response(ReqeustStatus status, Object packet, Object respone);

}

/*
 * Callback receiving a dispatched response's status, event tag and payload.
 */
package com.talvolia.scanner.dispatcher;

import com.talvolia.component.client.ReqeustStatus;

public interface IServerResponseListener {

    public void handlerServerResponse(ReqeustStatus status, Object event, Object obj);
}

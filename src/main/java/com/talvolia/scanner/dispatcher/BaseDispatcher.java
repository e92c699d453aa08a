/*
 * Contract for a dispatcher that keeps server-response listeners and fans each response out to
 * them as status, event tag and payload.
 */
package com.talvolia.scanner.dispatcher;

import com.talvolia.component.client.ReqeustStatus;

public interface BaseDispatcher {

    public void registerServerResponseListener(IServerResponseListener listener);

    public void unregisterServerResponseListener(IServerResponseListener listener);

    public boolean dispatchServerResponse(ReqeustStatus status, Object event, Object obj);
}

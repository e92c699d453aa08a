/*
 * Binds a Retrofit call built by subclasses to one JMSCallback; send() calls execute() and
 * enqueues the call asynchronously.
 */
package com.bririno.janus.services;

import retrofit2.Call;

public abstract class JMSRequest<R extends Response> {

    private final JMSCallback<R> callback;

    public JMSRequest(JMSCallback<R> callback) {
        this.callback = callback;
    }

    public void send() {
        Call<R> call = execute();
        call.enqueue(callback);
    }

    protected abstract Call<R> execute();
}

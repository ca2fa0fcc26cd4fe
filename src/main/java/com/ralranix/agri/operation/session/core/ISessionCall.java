/*
 * A builder for one command: each setter returns a call, so the settings chain. execute then runs
 * it and waits for the reply, and enqueue runs it with a callback. The remaining methods choose
 * the multi-frame, sub-pack, broadcast-callback or subscription forms.
 */
package com.ralranix.agri.operation.session.core;

public interface ISessionCall<T> {
    ISessionCall<T> session(ISession session);

    ISessionCall<T> dispatcher(IDispatcher dispatcher);

    ISessionCall<T> tracker(ITracker tracker);

    ISessionCall<T> logTracker(ILogTracker tracker);

    ISessionCall<T> setTo(IEndPoint endpoint);

    ISessionCall<T> retry(int retry);

    ISessionCall<T> timeout(long timeout);

    ISessionCall<T> asyncTimeout(long timeout);

    ISessionCall<T> noWait(boolean enabled);

    IResp<T> execute() throws Exception;

    void enqueue(SessionCallback<T> callback);

    ITcpSessionCall<T> tcpCall();

    void asyncCall(BroadCallback callback) throws Exception;

    IAsyncSubPackSessionCall<T> asyncCall();

    ISessionCall<T> subscribe(SubscribeCallback<T> callback);

    ISessionCall<T> unsubscribe();

    void cancel();
}

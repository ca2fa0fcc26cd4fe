package com.ralranix.agri.operation.session.core;

/**
 * A call whose reply comes back in numbered sub-packs, each handed on as it arrives.
 */
public interface IAsyncSubPackSessionCall<T> {
    IAsyncSubPackSessionCall<T> session(ISession session);

    IAsyncSubPackSessionCall<T> setTo(IEndPoint endpoint);

    IAsyncSubPackSessionCall<T> retry(int retry);

    IAsyncSubPackSessionCall<T> timeout(long timeout);

    void execute(SubscribeCallback<T> callback) throws Exception;
}

package com.ralranix.agri.operation.session.core;

/**
 * A call whose reply may come in several frames, gathered until the command is complete.
 */
public interface ITcpSessionCall<T> {
    ITcpSessionCall<T> session(ISession session);

    ITcpSessionCall<T> setTo(IEndPoint endpoint);

    ITcpSessionCall<T> retry(int retry);

    ITcpSessionCall<T> timeout(long timeout);

    T execute() throws Exception;
}

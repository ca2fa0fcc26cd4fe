/*
 * Result of an enqueued call: the reply, or what made it fail.
 */
package com.ralranix.agri.operation.session.core;

public interface SessionCallback<T> {
    void onSuccess(ISessionCall<T> call, IResp<T> data);

    void onFailure(ISessionCall<T> call, Throwable e);
}

package com.ralranix.agri.operation.session.core;

import java.util.List;

/**
 * The reply slot of one command: a sync wait, an async callback and subscribers.
 */
public interface IResponse {
    void reset();

    boolean await(long timeoutMillis);

    byte[] getResult();

    void setResult(byte[] buffer);

    void getResultAsync(ResponseCall call);

    void setResultAsync(byte[] buffer);

    List<IPack> getPacks();

    void subscribe(SubscribeResultCallback callback);

    void unsubscribe(SubscribeResultCallback callback);

    void dispatchSubscribe(byte[] buffer);

    interface ResponseCall {
        void onResult(byte[] buffer);
    }

    interface SubscribeResultCallback {
        void onResult(byte[] buffer);
    }
}

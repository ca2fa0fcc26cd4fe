/*
 * Given each decoded result that a subscribed call receives.
 */
package com.ralranix.agri.operation.session.core;

public interface SubscribeCallback<T> {
    void onReceived(T result);
}

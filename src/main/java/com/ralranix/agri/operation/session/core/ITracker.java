package com.ralranix.agri.operation.session.core;

public interface ITracker {
    /**
     * code: 1 a reply came, 400 the wait timed out, 401 a resend.
     */
    <R> void onTracking(ICommand<R> command, IEndPoint endPoint, int code);
}

/*
 * Receives log messages about a command and its end point.
 */
package com.ralranix.agri.operation.session.core;

public interface ILogTracker {
    <R> void onLog(ICommand<R> command, IEndPoint endPoint, String message);
}

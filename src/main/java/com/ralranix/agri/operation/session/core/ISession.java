/*
 * Owns one link and turns commands into sends, builder calls and per-command reply slots that wait
 * for or watch the answer.
 */
package com.ralranix.agri.operation.session.core;

import java.io.IOException;

public interface ISession {
    void initConfig() throws IOException;

    void open() throws IOException;

    void close();

    boolean isOpened();

    ILink getLink();

    <T> ISessionCall<T> call(ICommand<T> command);

    IResponse send(ICommand<?> command, IEndPoint endPoint) throws IOException;

    <T> IResponse justWait(ICommand<T> command);

    <T> IResponse getResponse(ICommand<T> command, IEndPoint endPoint);
}

/*
 * A transport that a session opens, writes packs to (with or without an end point), and hears
 * received packs from through one listener.
 */
package com.ralranix.agri.operation.session.core;

import java.io.IOException;

public interface ILink {
    void open() throws IOException;

    void close();

    boolean isOpen();

    void sendTo(IPack pack) throws IOException;

    void sendTo(IPack pack, IEndPoint endPoint) throws IOException;

    void setOnReceivedListener(OnReceivedListener listener);

    interface OnReceivedListener {
        void onReceived(IPack pack, IEndPoint endPoint);
    }
}

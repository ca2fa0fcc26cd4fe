package com.ralranix.agri.operation.session.core;

import com.ralranix.agri.operation.session.protocol.dt.ReceivedBufferQueue;

/**
 * Cuts the next whole pack out of a stream of received bytes.
 */
public interface IPackResolver {
    IPack resolver(ReceivedBufferQueue queue) throws Exception;
}

/*
 * Told when an async call starts, of each buffer received, then of the whole list.
 */
package com.ralranix.agri.operation.session.core;

import java.util.List;

public interface BroadCallback {
    void onBroadStarted(boolean success);

    void onBroading(byte[] buffer);

    void onBroadFinished(List<byte[]> bufferList);
}

/*
 * Receives pushed IoT messages as IotMessageResult objects.
 */
package com.ralranix.agri.operation.session.core;

import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult;

public interface OnReceivedIotMessagePushListener {
    void onReceiveIotMessagePush(IotMessageResult result);
}

package com.xa.kit.widget.xrtk.cors.interfaces;

import com.xa.kit.widget.xrtk.cors.model.XRTCMInfo;

/**
 * What a link to the cloud's RTCM corrections reports: its start, the station and position it is
 * asked for, the corrections as they come, a failure and the end of the link.
 */
public interface OnRequiredXRTCMListener {
    void onPreRequest();

    XRTCMInfo onRequiredXRTCMInfo();

    void onRequestRTCM(byte[] bytes);

    void onRequestError(Throwable throwable);

    void onDisconnect();
}

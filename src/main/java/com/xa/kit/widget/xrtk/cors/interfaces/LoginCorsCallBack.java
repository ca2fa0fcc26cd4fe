package com.xa.kit.widget.xrtk.cors.interfaces;

import com.xa.kit.widget.xrtk.cors.model.GGAInfo;

/**
 * What a login to a CORS caster reports: the login, its source table, the RTCM corrections as
 * they come, a failed connection and the end of the link; onRequiredGGA gives the position the
 * caster is told.
 */
public interface LoginCorsCallBack {
    void onLoginSuccess();

    void onConnectError(Throwable throwable);

    void onDisconnect();

    GGAInfo onRequiredGGA();

    void onRequestRTCMSource(String source);

    void onRequestRTCM(byte[] bytes);
}

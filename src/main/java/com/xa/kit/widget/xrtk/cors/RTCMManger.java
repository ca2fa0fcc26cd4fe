package com.xa.kit.widget.xrtk.cors;

import com.xa.kit.widget.xrtk.cors.exception.XRTCMRequestFailException;
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack;
import com.xa.kit.widget.xrtk.cors.interfaces.OnRequiredXRTCMListener;
import com.xa.kit.widget.xrtk.cors.model.CorsUser;
import com.xa.kit.widget.xrtk.cors.model.GGAInfo;
import com.xa.kit.widget.xrtk.cors.model.XRTCMInfo;
import com.xa.kit.widget.xrtk.cors.util.NtripHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The two sources of RTCM corrections for the rover: a CORS caster with the user's account
 * (loginCross), and the cloud's base stations (connectXRTCM, an NTRIP caster whose mount point is
 * the station id; its host and port are the settings agri.xrtcm.host / agri.xrtcm.port).
 * Each runs on its own thread and reports through its callback.
 */
public class RTCMManger {
    /** How often the caster is told the rover's position. */
    static final long GGA_INTERVAL = 10000;

    private static final RTCMManger INSTANCE = new RTCMManger();

    private volatile Link corsLink;
    private volatile Link xrtcmLink;

    public static RTCMManger getRTCMManger() {
        return INSTANCE;
    }

    public boolean isCorsConnected() {
        Link link = corsLink;
        return link != null && link.connected;
    }

    public boolean isXRTCMConnected() {
        Link link = xrtcmLink;
        return link != null && link.connected;
    }

    public boolean isConnected() {
        return isCorsConnected() || isXRTCMConnected();
    }

    /**
     * With no mount point the caster's source table is read and handed to onRequestRTCMSource;
     * with one, its corrections stream to onRequestRTCM until loginOutCross.
     */
    public synchronized void loginCross(final CorsUser user, final LoginCorsCallBack callBack) {
        loginOutCross();
        final NtripHelper helper = new NtripHelper(user.getServer(), user.getPort());
        final Link link = new Link(helper);
        corsLink = link;
        new Thread(() -> {
            try {
                String mountPoint = user.getMountPoint();
                if (mountPoint == null || mountPoint.isEmpty()) {
                    String source = helper.requestSource(user.getUsername(), user.getPassword());
                    callBack.onLoginSuccess();
                    callBack.onRequestRTCMSource(source);
                    return;
                }
                InputStream in = helper.requestRTCM(mountPoint, user.getUsername(), user.getPassword(), gga(callBack.onRequiredGGA()));
                link.connected = true;
                callBack.onLoginSuccess();
                stream(link, in, callBack::onRequestRTCM, () -> gga(callBack.onRequiredGGA()));
                link.connected = false;
                callBack.onDisconnect();
            } catch (Exception e) {
                link.connected = false;
                if (!link.closed) {
                    callBack.onConnectError(e);
                } else {
                    callBack.onDisconnect();
                }
            } finally {
                helper.close();
            }
        }, "cors-ntrip").start();
    }

    public synchronized void loginOutCross() {
        Link link = corsLink;
        corsLink = null;
        if (link != null) {
            link.close();
        }
    }

    public synchronized void connectXRTCM(final OnRequiredXRTCMListener listener) {
        disconnectXRTCM();
        String host = System.getProperty("agri.xrtcm.host", "localhost");
        int port = Integer.parseInt(System.getProperty("agri.xrtcm.port", "2101"));
        final NtripHelper helper = new NtripHelper(host, port);
        final Link link = new Link(helper);
        xrtcmLink = link;
        new Thread(() -> {
            try {
                listener.onPreRequest();
                XRTCMInfo info = listener.onRequiredXRTCMInfo();
                InputStream in = helper.requestRTCM(String.valueOf(info.getStationId()), "", "",
                        NtripHelper.buildGGA(info.getLatitude(), info.getLongitude(), System.currentTimeMillis()));
                link.connected = true;
                stream(link, in, listener::onRequestRTCM, () -> {
                    XRTCMInfo now = listener.onRequiredXRTCMInfo();
                    return NtripHelper.buildGGA(now.getLatitude(), now.getLongitude(), System.currentTimeMillis());
                });
            } catch (Exception e) {
                if (!link.closed) {
                    listener.onRequestError(new XRTCMRequestFailException(String.valueOf(e.getMessage())));
                }
            } finally {
                link.connected = false;
                helper.close();
                listener.onDisconnect();
            }
        }, "xrtcm-ntrip").start();
    }

    public synchronized void disconnectXRTCM() {
        Link link = xrtcmLink;
        xrtcmLink = null;
        if (link != null) {
            link.close();
        }
    }

    private static String gga(GGAInfo info) {
        return info == null ? null : NtripHelper.buildGGA(info.getLatitude(), info.getLongitude(), System.currentTimeMillis());
    }

    /** Hands on the bytes as they come, telling the caster the position every GGA_INTERVAL. */
    private static void stream(Link link, InputStream in, RTCMSink sink, GGASource gga) throws IOException {
        link.helper.getSocket().setSoTimeout(1000);
        byte[] buffer = new byte[2048];
        long lastGGA = System.currentTimeMillis();
        while (!link.closed) {
            int n;
            try {
                n = in.read(buffer);
            } catch (SocketTimeoutException timeout) {
                n = 0;
            }
            if (n < 0) {
                break;
            }
            if (n > 0) {
                sink.onRTCM(Arrays.copyOf(buffer, n));
            }
            if (System.currentTimeMillis() - lastGGA >= GGA_INTERVAL) {
                lastGGA = System.currentTimeMillis();
                String sentence = gga.get();
                if (sentence != null) {
                    link.helper.sendGGA(sentence);
                }
            }
        }
    }

    private interface RTCMSink {
        void onRTCM(byte[] bytes);
    }

    private interface GGASource {
        String get();
    }

    private static class Link {
        final NtripHelper helper;
        volatile boolean connected;
        volatile boolean closed;

        Link(NtripHelper helper) {
            this.helper = helper;
        }

        void close() {
            closed = true;
            connected = false;
            helper.close();
        }
    }
}

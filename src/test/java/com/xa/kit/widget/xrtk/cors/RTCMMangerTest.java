package com.xa.kit.widget.xrtk.cors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException;
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack;
import com.xa.kit.widget.xrtk.cors.model.CorsUser;
import com.xa.kit.widget.xrtk.cors.model.GGAInfo;
import com.xa.kit.widget.xrtk.cors.util.NtripHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The CORS login against a local NTRIP caster on a ServerSocket. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RTCMMangerTest {
    private ServerSocket server;
    private final List<String> request = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        RTCMManger.getRTCMManger().loginOutCross();
        if (server != null) {
            server.close();
        }
    }

    /** Serves one client: records its request head, then writes the answer and keeps the line open. */
    private void caster(byte[] answer, CountDownLatch closeLatch) throws Exception {
        server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    synchronized (request) {
                        request.add(line);
                    }
                }
                OutputStream out = client.getOutputStream();
                out.write(answer);
                out.flush();
                closeLatch.await(10, TimeUnit.SECONDS);
            } catch (Exception ignore) {
            }
        });
        t.start();
    }

    private CorsUser user(String mountPoint) {
        CorsUser user = new CorsUser();
        user.setServer("127.0.0.1");
        user.setPort(server.getLocalPort());
        user.setUsername("farmer");
        user.setPassword("secret");
        user.setMountPoint(mountPoint);
        return user;
    }

    private static class Recorder implements LoginCorsCallBack {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override public void onLoginSuccess() { events.add("login"); }
        @Override public void onConnectError(Throwable throwable) { events.add(throwable); }
        @Override public void onDisconnect() { events.add("disconnect"); }
        @Override public GGAInfo onRequiredGGA() { return new GGAInfo(30.5, -114.25); }
        @Override public void onRequestRTCMSource(String source) { events.add(source); }
        @Override public void onRequestRTCM(byte[] bytes) { events.add(bytes); }

        Object next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void sourceTableListsMountPointsWithBasicAuth() throws Exception {
        String table = "SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\n\r\n"
                + "STR;RTCM32;Town;RTCM 3.2;;2;GPS;NET;CHN;30.50;114.25;1;0;sNTRIP;none;B;N;0;\r\n"
                + "CAS;caster;2101;x;y;0;CHN;0;0;\r\n"
                + "STR;RTCM33_GRCE;Town;RTCM 3.3;;2;GPS;NET;CHN;30.50;114.25;1;0;sNTRIP;none;B;N;0;\r\n"
                + "ENDSOURCETABLE\r\n";
        CountDownLatch done = new CountDownLatch(1);
        caster(table.getBytes(StandardCharsets.US_ASCII), done);
        Recorder recorder = new Recorder();

        RTCMManger.getRTCMManger().loginCross(user(""), recorder);

        assertEquals("login", recorder.next());
        Object source = recorder.next();
        done.countDown();
        assertEquals(Arrays.asList("RTCM32", "RTCM33_GRCE"), NtripHelper.parseSource((String) source));
        synchronized (request) {
            assertEquals("GET / HTTP/1.0", request.get(0));
            // base64 of "farmer:secret"
            assertTrue(request.contains("Authorization: Basic ZmFybWVyOnNlY3JldA=="));
        }
    }

    @Test
    public void mountPointStreamsRtcmUntilLogout() throws Exception {
        byte[] rtcm = {(byte) 0xD3, 0x00, 0x13, 0x3E, (byte) 0xD0, 0x00, 0x03};
        byte[] answer = new byte[12 + rtcm.length];
        System.arraycopy("ICY 200 OK\r\n".getBytes(StandardCharsets.US_ASCII), 0, answer, 0, 12);
        System.arraycopy(rtcm, 0, answer, 12, rtcm.length);
        CountDownLatch done = new CountDownLatch(1);
        caster(answer, done);
        Recorder recorder = new Recorder();
        RTCMManger manager = RTCMManger.getRTCMManger();

        manager.loginCross(user("RTCM32"), recorder);

        assertEquals("login", recorder.next());
        assertTrue(manager.isCorsConnected());
        assertArrayEquals(rtcm, (byte[]) recorder.next());
        String gga;
        synchronized (request) {
            assertEquals("GET /RTCM32 HTTP/1.0", request.get(0));
            gga = request.stream().filter(l -> l.startsWith("Ntrip-GGA: ")).findFirst().get().substring(11);
        }
        // 30.5 N, 114.25 W, with the XOR checksum of the text between $ and *
        assertTrue(gga, gga.matches("\\$GPGGA,\\d{6}\\.00,3030\\.00000,N,11415\\.00000,W,1,.*\\*[0-9A-F]{2}"));
        int sum = 0;
        for (char c : gga.substring(1, gga.indexOf('*')).toCharArray()) {
            sum ^= c;
        }
        assertEquals(Integer.parseInt(gga.substring(gga.indexOf('*') + 1), 16), sum);

        manager.loginOutCross();
        done.countDown();
        assertFalse(manager.isCorsConnected());
        assertEquals("disconnect", recorder.next());
    }

    @Test
    public void refusedAccountReportsAuthorizeFail() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        caster("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII), done);
        Recorder recorder = new Recorder();

        RTCMManger.getRTCMManger().loginCross(user("RTCM32"), recorder);

        Object event = recorder.next();
        done.countDown();
        assertTrue(String.valueOf(event), event instanceof AuthorizeFailException);
        assertFalse(RTCMManger.getRTCMManger().isCorsConnected());
    }
}

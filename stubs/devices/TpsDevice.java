// Stand-in for the TPS ground device: takes the app's route file (UDP start/end/mission commands, TCP file stream) on loopback.
package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Commands arrive as X1 packs (prefix 0x3158, sequence, length at offset 8, payload after a
 * 28-byte header): 0x0501 starts a transfer (file name, size), 0x0502 ends it, 0x0201 starts the
 * mission of a received file. Each command is answered with an R1 pack carrying the command and
 * status 0 (1 when a mission names a file that was not received). The file comes over TCP.
 */
public class TpsDevice {
    public static final int PREFIX_X1 = 0x3158;
    public static final int PREFIX_R1 = 0x3152;

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private volatile boolean running = true;

    public volatile String announcedName;
    public volatile long announcedSize = -1;
    public volatile boolean transferEnded;
    public volatile String missionFile;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public TpsDevice(int udpPort, int tcpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(udpPort, loopback);
        tcp = new ServerSocket(tcpPort, 4, loopback);
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public TpsDevice start() {
        Thread u = new Thread(this::udpLoop, "tps-udp");
        u.setDaemon(true);
        u.start();
        Thread t = new Thread(this::tcpLoop, "tps-tcp");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        running = false;
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            ByteBuffer in = ByteBuffer.wrap(buf, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
            if (packet.getLength() < 30 || (in.getShort(0) & 0xFFFF) != PREFIX_X1) continue;
            int sequence = in.getShort(2) & 0xFFFF;
            int length = in.getInt(8);
            if (length < 2 || 28 + length > packet.getLength()) continue;
            int command = in.getShort(28) & 0xFFFF;
            int status = 0;
            if (command == 0x0501 && length >= 4 + 128 + 8) {
                announcedName = text(buf, 28 + 4, 128);
                announcedSize = in.getInt(28 + 4 + 128 + 4) & 0xFFFFFFFFL;
                synchronized (received) {
                    received.reset();
                }
                transferEnded = false;
            } else if (command == 0x0502) {
                transferEnded = true;
            } else if (command == 0x0201 && length >= 2 + 128) {
                String name = text(buf, 28 + 2, 128);
                if (name.equals(announcedName) && transferEnded) missionFile = name; else status = 1;
            } else {
                status = 2;
            }
            ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            out.putShort((short) PREFIX_R1).putShort((short) sequence).putInt(0).putInt(4);
            out.position(28);
            out.putShort((short) command).putShort((short) status);
            try {
                udp.send(new DatagramPacket(out.array(), 32, packet.getAddress(), packet.getPort()));
            } catch (IOException ignored) {
            }
        }
    }

    private void tcpLoop() {
        while (running) {
            try (Socket socket = tcp.accept(); InputStream in = socket.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private static String text(byte[] buf, int offset, int max) {
        int end = offset;
        while (end < offset + max && buf[end] != 0) end++;
        return new String(buf, offset, end - offset, StandardCharsets.UTF_8);
    }

    public byte[] receivedBytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        int udpPort = args.length > 0 ? Integer.parseInt(args[0]) : 7710;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 7711;
        new TpsDevice(udpPort, tcpPort).start();
        System.out.println("TPS stand-in on 127.0.0.1 udp " + udpPort + ", tcp " + tcpPort);
    }
}

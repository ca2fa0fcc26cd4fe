// Stand-in for an XRTK device (RTK rover or mobile base station) on the XLink mesh: answers XRTK frames and DLS finds over UDP on loopback.
package stubs.devices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Plays the WiFi gateway with one XRTK device behind it. The gateway's XLink module answers
 * configuration reads and writes (frames 0x81-0x84). Frames arrive as XLink-HS message frames
 * (0x80, retry, u16 size, 4-byte address, then size bytes: 8-byte header, payload, checksum of
 * every byte before it); a payload starting
 * with 'HS' (0x5348) is a device find, answered with this device's address, type 8 and its RTK
 * description; a payload starting A5 5A is an XRTK frame (command id, sequence, U16 length,
 * payload, CRC-16/MODBUS), answered with the same command id:
 * 1 device info, 2 status, 3 station config, 4 RTK config, 5 RTCM corrections, 6 station heard on
 * a radio channel, 7 remote station, 9 token, 15 network cards, 21 dormancy, 225 factory reset,
 * 226 apply. Commands 3, 4 and 7 read with no payload and write with one (answer 1). Firmware
 * comes with the boot commands (0xF0-0xF3), taken by the emulator's FirmwareReceiver.
 * The fix follows the setting: position mode 3 (fixed base position) reports fix 4 (base);
 * otherwise fix 3 while corrections arrive (RTCM within 5 s, or a radio base station chosen),
 * else 1 (single).
 */
public class XrtkDevice {
    private final DatagramSocket udp;
    private volatile boolean running = true;

    public final byte[] meshAddress;
    private final byte[] id = new byte[12];
    private final byte[] serial = new byte[16];
    public volatile double latitude = 23.1;
    public volatile double longitude = 113.3;
    public volatile int altitudeMm = 52300;
    public volatile int voltageMv = 12300;
    public volatile int satellites = 18;
    public volatile String token = "00000000";

    // station config
    public volatile byte[] stationName = "XRTK-STUB".getBytes(StandardCharsets.UTF_8);
    public volatile int stationId = 7;
    public volatile int workMode = 1;
    public volatile int modulePort = 0b111;
    public volatile int rtcmRxPort = 0b101;
    public volatile int rtcmTxPort = 0;
    public volatile int nrfChannel = 3;
    // RTK config
    public volatile int posMode = 0;
    public volatile int reqType = 0;
    public volatile int remoteStationId = 0;
    public volatile double baseLatitude, baseLongitude, baseAltitude;
    // remote station last written (null: the radio station in use, if any)
    public volatile byte[] remoteStation;
    /** Radio base stations that answer a channel search: channel -> station id. */
    public final java.util.Map<Integer, Integer> radioStations = new java.util.concurrent.ConcurrentHashMap<>();

    /** Firmware sent with the boot commands (0xF0-0xF3), kept per module type. */
    public final com.xa.xdk.emu.device.common.FirmwareReceiver firmware = new com.xa.xdk.emu.device.common.FirmwareReceiver();

    public volatile long rtcmBytes;
    private volatile long lastRtcm;
    public volatile int applied;

    /**
     * The gateway's XLink module configuration: channel, configuration mode, 2 reserved, mesh
     * address, mesh id, ..., firmware version (U32) at 0x24.
     */
    public final byte[] xlinkConfig = new byte[0x30];

    public XrtkDevice(int port, byte[] meshAddress) throws IOException {
        this.meshAddress = meshAddress;
        // id and serial are the device's own: they stay when a pairing gives it another mesh address
        for (int i = 0; i < 12; i++) id[i] = (byte) (0x10 + i + meshAddress[3]);
        System.arraycopy(meshAddress, 0, serial, 0, 4);
        xlinkConfig[0] = 1;
        xlinkConfig[0x24] = 5;
        xlinkConfig[0x26] = 2;
        xlinkConfig[0x27] = 1;
        udp = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return udp.getLocalPort();
    }

    public XrtkDevice start() {
        Thread t = new Thread(this::loop, "xrtk-device");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        running = false;
        udp.close();
    }

    public int fixMode() {
        if (posMode == 3) return 4;
        boolean corrected = System.currentTimeMillis() - lastRtcm < 5000 || (remoteStationId > 0 && radioStations.containsValue(remoteStationId));
        return corrected ? 3 : 1;
    }

    private void loop() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            int n = packet.getLength();
            int type = buf[0] & 0xFF;
            int size = n < 4 ? 0 : (buf[2] & 0xFF) | ((buf[3] & 0xFF) << 8);
            if (type >= 0x81 && type <= 0x84 && n >= 8) {
                byte[] module = module(type, size, ByteBuffer.wrap(buf, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt(),
                        java.util.Arrays.copyOfRange(buf, 8, Math.max(8, Math.min(n, 8 + size))));
                if (module != null) sendModule(type, size, java.util.Arrays.copyOfRange(buf, 4, 8), module, packet.getSocketAddress());
                continue;
            }
            if (n < 17 || type != 0x80) continue;
            if (size < 9 || 8 + size > n) continue;
            byte[] header = new byte[8];
            System.arraycopy(buf, 8, header, 0, 8);
            byte[] payload = new byte[size - 9];
            System.arraycopy(buf, 16, payload, 0, payload.length);
            byte[] answer = null;
            if (payload.length >= 2 && (payload[0] & 0xFF) == 0x48 && (payload[1] & 0xFF) == 0x53) {
                answer = find();
            } else if (payload.length >= 8 && (payload[0] & 0xFF) == 0xA5 && (payload[1] & 0xFF) == 0x5A) {
                boolean broadcast = (buf[7] & 0xFF) == 0xFF;
                boolean toMe = buf[4] == meshAddress[0] && buf[5] == meshAddress[1] && buf[6] == meshAddress[2] && buf[7] == meshAddress[3];
                if (toMe || broadcast) answer = xrtk(payload);
            } else if (firmware.isCommand(payload)) {
                answer = firmware.onCommand(payload);
            } else if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(buf, 4, 8), meshAddress)) {
                // answered from the address paired to; the device takes the address the pairing gives it after
                byte[] given = meshAddress.clone();
                answer = MeshPairing.answer(payload, given);
                if (answer != null) {
                    send(answer, header, packet.getSocketAddress());
                    System.arraycopy(given, 0, meshAddress, 0, given.length);
                    continue;
                }
            }
            if (answer != null) send(answer, header, packet.getSocketAddress());
        }
    }

    /**
     * The gateway's own XLink module: 0x81 writes size bytes of its configuration at the offset in
     * the address field (answered with the header alone), 0x82 reads them (answered with the
     * bytes); 0x83 reads its configuration (data offset, count; answered with offset, count,
     * bytes), 0x84 runs an extended command (2 leaves configuration mode, 1 opens a TCP channel).
     */
    private byte[] module(int type, int size, int field, byte[] data) {
        if (type == 0x81 || type == 0x82) {
            if (field < 0 || field + size > xlinkConfig.length) return null;
            if (type == 0x82) return java.util.Arrays.copyOfRange(xlinkConfig, field, field + size);
            if (data.length < size) return null;
            System.arraycopy(data, 0, xlinkConfig, field, size);
            return new byte[0];
        }
        if (data.length < 2) return null;
        int offset = data[0] & 0xFF;
        int count = data[1] & 0xFF;
        if (type == 0x83) {
            if (offset + count > xlinkConfig.length) return null;
            byte[] out = new byte[2 + count];
            out[0] = (byte) offset;
            out[1] = (byte) count;
            System.arraycopy(xlinkConfig, offset, out, 2, count);
            return out;
        }
        if (offset == 2) xlinkConfig[1] = 0;
        return new byte[]{(byte) offset, 0};
    }

    private void sendModule(int type, int size, byte[] address, byte[] data, SocketAddress to) {
        byte[] frame = new byte[8 + data.length];
        frame[0] = (byte) type;
        if (type == 0x83 || type == 0x84) size = data.length;
        frame[2] = (byte) size;
        frame[3] = (byte) (size >> 8);
        System.arraycopy(address, 0, frame, 4, 4);
        System.arraycopy(data, 0, frame, 8, data.length);
        try {
            udp.send(new DatagramPacket(frame, frame.length, to));
        } catch (IOException ignored) {
        }
    }

    private void send(byte[] payload, byte[] header, SocketAddress to) {
        int size = 8 + payload.length + 1;
        byte[] frame = new byte[8 + size];
        frame[0] = (byte) 0x80;
        frame[2] = (byte) size;
        frame[3] = (byte) (size >> 8);
        System.arraycopy(meshAddress, 0, frame, 4, 4);
        System.arraycopy(header, 0, frame, 8, 8);
        System.arraycopy(payload, 0, frame, 16, payload.length);
        int sum = 0;
        for (int i = 0; i < 7 + size; i++) sum += frame[i] & 0xFF;
        frame[7 + size] = (byte) sum;
        try {
            udp.send(new DatagramPacket(frame, frame.length, to));
        } catch (IOException ignored) {
        }
    }

    private byte[] find() {
        ByteBuffer d = le(104);
        d.putInt(0x01000000).putInt(0x01000040);
        d.put(id());
        d.put(serial).put((byte) 4).put((byte) workMode).put((byte) fixMode()).put((byte) 1);
        d.putShort((short) stationId).putShort((short) 90);
        d.putFloat((float) latitude).putFloat((float) longitude).putFloat(altitudeMm / 1000f);
        byte[] name = new byte[48];
        System.arraycopy(stationName, 0, name, 0, Math.min(48, stationName.length));
        d.put(name);
        ByteBuffer out = le(12 + 104);
        out.putShort((short) 0x5348).putShort((short) 1).put(meshAddress).putShort((short) 8).putShort((short) 104).put(d.array());
        return out.array();
    }

    private byte[] id() {
        return id;
    }

    private byte[] xrtk(byte[] frame) {
        int cmd = frame[2] & 0xFF;
        int seq = frame[3] & 0xFF;
        int length = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8);
        if (frame.length < 8 + length) return null;
        int crc = crc16(frame, 2, 4 + length);
        if ((frame[6 + length] & 0xFF) != (crc & 0xFF) || (frame[7 + length] & 0xFF) != (crc >> 8)) return null;
        ByteBuffer in = ByteBuffer.wrap(frame, 6, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        byte[] reply;
        switch (cmd) {
            case 1: reply = deviceInfo(); break;
            case 2: reply = status(); break;
            case 3: reply = length == 0 ? stationConfig() : setStationConfig(in); break;
            case 4: reply = length == 0 ? rtkConfig() : setRtkConfig(in); break;
            case 5:
                rtcmBytes += length;
                lastRtcm = System.currentTimeMillis();
                reply = new byte[]{1};
                break;
            case 6: reply = stationOnChannel(length >= 1 ? in.get(0) & 0xFF : 0); break;
            case 7:
                if (length == 0) reply = remoteStation();
                else {
                    byte[] copy = new byte[length];
                    in.get(copy);
                    remoteStation = copy;
                    reply = new byte[]{1};
                }
                break;
            case 9: reply = token(in, length); break;
            case 15: reply = networkCards(); break;
            case 21: reply = new byte[]{0}; break;
            case 225:
                posMode = 0;
                reqType = 0;
                remoteStationId = 0;
                rtcmRxPort = 0b101;
                reply = new byte[]{1};
                break;
            case 226:
                applied++;
                reply = new byte[]{1};
                break;
            default: return null;
        }
        return xrtkFrame(cmd, seq, reply);
    }

    private static byte[] xrtkFrame(int cmd, int seq, byte[] payload) {
        byte[] out = new byte[8 + payload.length];
        out[0] = (byte) 0xA5;
        out[1] = (byte) 0x5A;
        out[2] = (byte) cmd;
        out[3] = (byte) seq;
        out[4] = (byte) payload.length;
        out[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, out, 6, payload.length);
        int crc = crc16(out, 2, 4 + payload.length);
        out[6 + payload.length] = (byte) crc;
        out[7 + payload.length] = (byte) (crc >> 8);
        return out;
    }

    private byte[] deviceInfo() {
        ByteBuffer b = le(192);
        b.put(id()).put((byte) 5).position(16);
        b.putInt(version(2, 0, 0)).putInt(version(1, 0, 80)).putInt(version(1, 0, 3)).putInt(version(1, 2, 0)).putInt(version(2, 0, 1));
        b.put(text("OEM-7.08", 16)).put(text("XRTKSTUB0001", 16)).put(text("860000000000001", 16)).put(text("89860000000000000001", 20));
        b.put(text("860000000000002", 16)).put(text("860000000000003", 16)).put(text("89860000000000000002", 20)).put(text("89860000000000000003", 20));
        return b.array();
    }

    private byte[] status() {
        long now = System.currentTimeMillis();
        int fix = fixMode();
        ByteBuffer b = le(100);
        b.put((byte) 1).put((byte) 16).putShort((short) 0).putShort((short) voltageMv).putShort((short) 850).putShort((short) 312);
        for (int i = 0; i < 12; i++) b.putShort((short) (i < 3 ? voltageMv / 3 : 0));
        b.put((byte) fix).put((byte) satellites);
        b.putDouble(posMode == 3 ? baseLongitude : longitude).putDouble(posMode == 3 ? baseLatitude : latitude);
        b.putInt(posMode == 3 ? (int) Math.round(baseAltitude) : altitudeMm);
        b.putFloat(fix >= 3 ? 0.012f : 1.5f).putFloat(fix >= 3 ? 0.02f : 2.5f).putFloat(0f);
        b.putInt((int) ((now / 1000) % 604800) * 1000).putShort((short) 2400);
        boolean radio = remoteStationId > 0 && radioStations.containsValue(remoteStationId);
        int diffAge = radio ? 1 : lastRtcm == 0 ? 0 : (int) Math.min(255, (now - lastRtcm) / 1000 + 1);
        b.put((byte) diffAge).put((byte) (lastRtcm > 0 ? 2 : 0)).putShort((short) remoteStationId);
        b.put((byte) 1).put((byte) -70).put((byte) -60).put((byte) 1);
        b.put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0);
        b.put((byte) 1).put((byte) 0).put((byte) workMode).put((byte) 0);
        b.putInt(0).putShort((short) 2400).putShort((short) voltageMv).putShort((short) 0);
        return b.array();
    }

    private byte[] stationConfig() {
        ByteBuffer b = le(24);
        b.put(text(new String(stationName, StandardCharsets.UTF_8), 16));
        b.putShort((short) stationId).put((byte) workMode).put((byte) modulePort).put((byte) rtcmRxPort).put((byte) rtcmTxPort).put((byte) nrfChannel);
        return b.array();
    }

    private byte[] setStationConfig(ByteBuffer in) {
        if (in.remaining() < 23) return new byte[]{0};
        byte[] name = new byte[16];
        in.get(name);
        int end = 0;
        while (end < 16 && name[end] != 0) end++;
        stationName = java.util.Arrays.copyOf(name, end);
        stationId = in.getShort() & 0xFFFF;
        workMode = in.get() & 0xFF;
        modulePort = in.get() & 0xFF;
        rtcmRxPort = in.get() & 0xFF;
        rtcmTxPort = in.get() & 0xFF;
        nrfChannel = in.get() & 0xFF;
        return new byte[]{1};
    }

    private byte[] rtkConfig() {
        ByteBuffer b = le(28);
        b.put((byte) posMode).put((byte) reqType).putShort((short) remoteStationId);
        b.putDouble(baseLatitude).putDouble(baseLongitude).putDouble(baseAltitude);
        return b.array();
    }

    private byte[] setRtkConfig(ByteBuffer in) {
        if (in.remaining() < 28) return new byte[]{0};
        posMode = in.get() & 0xFF;
        reqType = in.get() & 0xFF;
        remoteStationId = in.getShort() & 0xFFFF;
        baseLatitude = in.getDouble();
        baseLongitude = in.getDouble();
        baseAltitude = in.getDouble();
        return new byte[]{1};
    }

    private byte[] stationOnChannel(int channel) {
        ByteBuffer b = le(28);
        Integer id = radioStations.get(channel);
        if (id == null) return b.array();
        b.putShort((short) (int) id).put((byte) channel).put((byte) -55);
        b.putDouble(latitude + 0.001 * channel).putDouble(longitude + 0.001 * channel).putDouble(altitudeMm);
        return b.array();
    }

    /**
     * The station whose corrections are used: as last written, else the radio station chosen by
     * the RTK setting (id, position beside this device, 4 V... battery), else none (all zero).
     */
    private byte[] remoteStation() {
        if (remoteStation != null) return remoteStation.clone();
        ByteBuffer b = le(36);
        int id = remoteStationId;
        if (id == 0 || !radioStations.containsValue(id)) return b.array();
        int channel = 0;
        for (java.util.Map.Entry<Integer, Integer> e : radioStations.entrySet()) if (e.getValue() == id) channel = e.getKey();
        b.putShort((short) id).put((byte) 20).put((byte) 1).put((byte) -60).put((byte) 1).putShort((short) 12000);
        b.putDouble(latitude + 0.001 * channel).putDouble(longitude + 0.001 * channel).putDouble(altitudeMm);
        return b.array();
    }

    private byte[] token(ByteBuffer in, int length) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < length; i++) key.append(String.format("%02x", in.get(i) & 0xFF));
        boolean ok = key.toString().equalsIgnoreCase(token) || key.toString().equals("00000000");
        ByteBuffer b = le(5);
        b.put((byte) (ok ? 1 : 0));
        if (ok) {
            token = String.format("%08x", (int) (System.nanoTime() & 0x7FFFFFFF));
        }
        if (ok) {
            for (int i = 0; i < 4; i++) b.put((byte) Integer.parseInt(token.substring(2 * i, 2 * i + 2), 16));
        }
        return b.array();
    }

    private byte[] networkCards() {
        ByteBuffer b = le(24);
        b.putShort((short) 460).putShort((short) 0).put((byte) 4).put((byte) 1).put((byte) 4).put((byte) 0);
        b.putShort((short) 460).putShort((short) 1).put((byte) 3).put((byte) 1).put((byte) 3).put((byte) 0);
        b.putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
        return b.array();
    }

    private static int version(int major, int minor, int build) {
        return (major << 24) | (minor << 16) | build;
    }

    private static byte[] text(String s, int size) {
        byte[] out = new byte[size];
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, out, 0, Math.min(size, bytes.length));
        return out;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static int crc16(byte[] buffer, int offset, int count) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            crc ^= buffer[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return crc;
    }

    public static void main(String[] args) throws IOException {
        XrtkDevice device = new XrtkDevice(args.length > 0 ? Integer.parseInt(args[0]) : 6700, new byte[]{10, 0, 3, 5}).start();
        System.out.println("XRTK device on udp " + device.port());
    }
}

// Stand-in for the devices the emulator lacks (WG1 gateway and its RC, XRTK base station, DT / XStation) as their firmware upgrades and device sheets reach them over UDP.
package stubs.devices;

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack;
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.xa.xdk.emu.device.common.FirmwareReceiver;
import com.xa.xdk.emu.device.rc.RCCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One XLink node at an address (0.0.0.0 for the device the phone is attached to), reached with
 * XLink-HS frames on a UDP port of this machine. It answers the boot commands of every module
 * (the device's boot loader, kept by a FirmwareReceiver: receiver.firmware holds what each module
 * was given), and the flight controller's file command (50: open, write, close; a DT takes the
 * firmware of its modules that way, files holds them by path), and the 5A update frames
 * (update5A holds what each module was given). Frames to other addresses are left unanswered.
 * Being the gateway the phone is on, its XLink module reads and writes its configuration
 * (xlinkConfig, frames 0x81/0x82) and leaves configuration mode (extended command 2, frame 0x84);
 * with a deviceType it answers mesh finds as that device, and the WG device info command (1, in a
 * remote controller frame) with its state below. The stand-ins put on the mesh behind it (mesh)
 * are reached through it: message and remote configuration frames to their mesh addresses go on to
 * them (a broadcast to them all), and what they send back goes to the app that sent last.
 */
public class FirmwareDevice {
    public final FirmwareReceiver receiver = new FirmwareReceiver();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<Integer, byte[]> update5A = new HashMap<>();

    public final byte[] xlinkConfig = new byte[0x30];
    /** 32 a WG1 gateway, 16 an XStation; 0 answers no find. */
    public int deviceType;
    public byte[] id = new byte[12];
    public long hardwareVersion, softwareVersion, radioVersion, xfdtVersion, radioLocal, radioDestination;
    public int channel, networkType, gpsStatus, usbChargeStatus, battery;

    /** Its XLink address; a pairing gives it a new one, in place. */
    public final byte[] address;
    private final DatagramSocket udp;
    private final Map<SocketAddress, byte[]> mesh = new ConcurrentHashMap<>();
    private SocketAddress app;
    private final Map<Integer, String> openFiles = new HashMap<>();
    private volatile boolean running = true;
    private ByteArrayOutputStream pending;
    private long pendingSize;
    private int pendingPacks;
    private int packs;

    public FirmwareDevice(byte[] address) throws IOException {
        this(0, address);
    }

    /** Listens on port (0 a free one) of the loopback address, as the phone's WiFi gateway at its port 6700. */
    public FirmwareDevice(int port, byte[] address) throws IOException {
        this.address = address;
        this.udp = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Puts the stand-in listening on port on the mesh behind this one, at meshAddress: its own
     * array (address, XrtkDevice.meshAddress), read at each frame, so that it is reached at the
     * address a pairing gives it.
     */
    public FirmwareDevice mesh(byte[] meshAddress, int port) {
        mesh.put(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), meshAddress);
        return this;
    }

    public int port() {
        return udp.getLocalPort();
    }

    public FirmwareDevice start() {
        Thread thread = new Thread(this::serve, "FirmwareDevice");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void close() {
        running = false;
        udp.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
                byte[] frame = Arrays.copyOf(buf, packet.getLength());
                if (relay(frame, packet.getSocketAddress())) continue;
                if (frame[0] == (byte) XLinkHSPack.TYPE_WRITE_CONFIG || frame[0] == (byte) XLinkHSPack.TYPE_READ_CONFIG
                    || frame[0] == (byte) XLinkHSPack.TYPE_EXT_CMD) {
                    byte[] out = config(frame);
                    if (out != null) udp.send(new DatagramPacket(out, out.length, packet.getAddress(), packet.getPort()));
                    continue;
                }
                XLinkHSMessagePack pack = XLinkHSMessagePack.from(frame);
                byte[] payload = pack.getPayload();
                boolean find = deviceType != 0 && payload.length >= 2 && ((payload[0] & 0xFF) | (payload[1] & 0xFF) << 8) == DLSFindPack.PREFIX;
                if (!find && !Arrays.equals(pack.getAddress(), address)) continue;
                byte[] answer = find ? find() : answer(payload);
                if (answer == null) continue;
                pack.setPayload(answer);
                byte[] out = pack.getBuffer();
                udp.send(new DatagramPacket(out, out.length, packet.getAddress(), packet.getPort()));
            } catch (IOException | RuntimeException e) {
                if (running) System.err.println("FirmwareDevice: " + e);
            }
        }
    }

    /**
     * Passes a frame on: from a stand-in behind this one to the app; from the app, a message or
     * remote configuration frame to a stand-in's mesh address to that one, a broadcast to all of
     * them. True when the frame is not for this device as well.
     */
    private boolean relay(byte[] frame, SocketAddress from) throws IOException {
        if (mesh.containsKey(from)) {
            if (app != null) udp.send(new DatagramPacket(frame, frame.length, app));
            return true;
        }
        app = from;
        int type = frame.length < 8 ? 0 : frame[0] & 0xFF;
        if (type != XLinkHSPack.TYPE_MESSAGE && type != XLinkHSPack.TYPE_READ_REMOTE_CONFIG) return false;
        boolean broadcast = frame[7] == (byte) 0xFF;
        byte[] to = Arrays.copyOfRange(frame, 4, 8);
        boolean passed = false;
        for (Map.Entry<SocketAddress, byte[]> device : mesh.entrySet()) {
            if (!broadcast && !Arrays.equals(device.getValue(), to)) continue;
            udp.send(new DatagramPacket(frame, frame.length, device.getKey()));
            passed = true;
        }
        return passed && !broadcast;
    }

    private synchronized byte[] config(byte[] frame) {
        XLinkHSPack pack = new XLinkHSPack();
        pack.setBuffer(frame);
        if (pack.getType() == XLinkHSPack.TYPE_EXT_CMD) {
            // 2 leaves configuration mode (byte 1), answered with the command and status 0; others go unanswered
            if (pack.getKey() != 2) return null;
            xlinkConfig[1] = 0;
            pack.setData(new byte[]{2, 0});
            return pack.getBuffer();
        }
        int at = pack.getKey();
        if (at < 0 || at + pack.getSize() > xlinkConfig.length) return null;
        if (pack.getType() == XLinkHSPack.TYPE_WRITE_CONFIG) {
            System.arraycopy(pack.getData(), 0, xlinkConfig, at, pack.getSize());
            pack.setData(new byte[0]);
        } else {
            pack.setData(Arrays.copyOfRange(xlinkConfig, at, at + pack.getSize()));
        }
        return pack.getBuffer();
    }

    /** The description is the common one: versions and id, the extended fields left empty. */
    private byte[] find() {
        DLSFindPack found = new DLSFindPack();
        found.setKind(1);
        found.setIpAddress(address);
        found.setDeviceType(deviceType);
        found.setDescription(new BufferConverter(96).putU32(hardwareVersion).putU32(softwareVersion).putBytes(id).buffer());
        return found.getBuffer();
    }

    /** The WG device info command (1) of a remote controller frame, answered in one with its sequence and type. */
    private byte[] onRC(byte[] frame) {
        if (frame[8] != 1) return null;
        byte[] data = new BufferConverter(41).putBytes(id).putU32(hardwareVersion).putU32(softwareVersion)
            .putU32(radioVersion).putU32(xfdtVersion).putU32(radioLocal).putU32(radioDestination)
            .putU8(channel).putU8(networkType).putU8(gpsStatus).putU8(usbChargeStatus).putU8(battery).buffer();
        return RCCommand.Companion.create(frame[4] & 0xFF, frame[5] & 0xFF, 1, data).getBuffer();
    }

    private byte[] answer(byte[] payload) {
        if (payload.length >= 9 && payload[0] == 0x43 && payload[1] == 0x52) return onRC(payload);
        if (receiver.isCommand(payload)) return receiver.onCommand(payload);
        if (payload.length >= 8 && (payload[0] & 0xFF) == 0x5A) return on5A(payload);
        byte[] paired = MeshPairing.answer(payload, address);
        if (paired != null) return paired;
        if (!DLSMessagePack.isDLS(payload)) return null;
        DLSMessagePack dls = DLSMessagePack.from(payload);
        byte[] body = dls.getPayload();
        if (dls.getType() != DLSMessagePack.TYPE_FC || body == null || body.length < 3 || (body[0] & 0x7F) != 50) return null;
        byte[] result = onFileCommand(Arrays.copyOfRange(body, 2, body.length));
        byte[] reply = new byte[2 + result.length];
        reply[0] = (byte) (body[0] & 0x7F);
        reply[1] = body[1];
        System.arraycopy(result, 0, reply, 2, result.length);
        dls.setPayload(reply);
        return dls.getBuffer();
    }

    /**
     * A 5A frame (prefix, from, to, type, command, u16 length, data, sum): 0xF0 starts an update
     * of module type, 0xF1 gives the size and pack count, 0xF2 one pack; each is answered with 1.
     * The file is kept once all its packs came.
     */
    private synchronized byte[] on5A(byte[] frame) {
        int type = frame[3] & 0xFF;
        int command = frame[4] & 0xFF;
        int length = (frame[5] & 0xFF) | ((frame[6] & 0xFF) << 8);
        byte[] data = Arrays.copyOfRange(frame, 7, Math.min(7 + length, frame.length - 1));
        if (command == 0xF0) {
            pending = new ByteArrayOutputStream();
            packs = 0;
        } else if (command == 0xF1 && pending != null && data.length >= 8) {
            BufferConverter in = new BufferConverter(data);
            pendingSize = in.getU32();
            pendingPacks = (int) in.getU32();
        } else if (command == 0xF2 && pending != null) {
            pending.write(data, 0, data.length);
            if (++packs == pendingPacks && pending.size() == pendingSize) {
                update5A.put(type, pending.toByteArray());
                pending = null;
            }
        } else {
            return new byte[]{0};
        }
        return new byte[]{1};
    }

    /**
     * Open (1; mode 2 starts the file empty for writing, mode 1 answers its length), write (3)
     * and close (6); each answer starts with the operation, the result (0 ok, 1 error, 4 no such
     * task), the file-system result (4 no such file) and the task index.
     */
    private synchronized byte[] onFileCommand(byte[] data) {
        BufferConverter in = new BufferConverter(data);
        int op = in.getU8();
        int result = 0;
        int fsResult = 0;
        int task = 0;
        long length = -1;
        if (op == 1) {
            int mode = in.getU8();
            in.skip(2);
            in.getU32();
            String path = in.getString(in.remaining());
            if (mode == 2) files.put(path, new byte[0]);
            byte[] file = files.get(path);
            if (file == null) {
                result = 1;
                fsResult = 4;
            } else {
                task = openFiles.size() + 1;
                while (openFiles.containsKey(task)) task++;
                openFiles.put(task, path);
                length = file.length;
            }
        } else if (op == 3) {
            task = in.getU8();
            in.skip(2);
            int at = (int) in.getU32();
            byte[] chunk = in.getBytes(Math.min(in.getU16(), in.remaining()));
            String path = openFiles.get(task);
            if (path == null) {
                result = 4;
            } else {
                byte[] file = files.get(path);
                byte[] grown = Arrays.copyOf(file, Math.max(file.length, at + chunk.length));
                System.arraycopy(chunk, 0, grown, at, chunk.length);
                files.put(path, grown);
            }
        } else if (op == 6) {
            task = in.getU8();
            if (openFiles.remove(task) == null) result = 4;
        } else {
            result = 1;
        }
        BufferConverter out = new BufferConverter(length >= 0 ? 8 : 4);
        out.putU8(op).putU8(result).putU8(fsResult).putU8(task);
        if (length >= 0) out.putU32(length);
        return out.buffer();
    }
}

// Stand-in for the pairing answer of a mesh device (WG1 gateway, XStation, XRTK base station) to the app's DLS pairing pack.
package stubs.devices;

import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack;
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo;

import java.security.SecureRandom;

/**
 * A DLS pack of a pairing type (0x10 or 0x20) carries the pairing info (channel, mesh id, device
 * id, the device's and the phone's mesh addresses, link entries). The device answers with the
 * same pack, its own new key word in slot 1 of every link entry, and takes the mesh address the
 * pairing gives it.
 */
final class MeshPairing {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MeshPairing() {
    }

    /**
     * The reply to an XLink-HS message payload, null when it is no pairing; address (the device's
     * own) is overwritten with the address the pairing gives.
     */
    static byte[] answer(byte[] payload, byte[] address) {
        if (!DLSMessagePack.isDLS(payload)) return null;
        DLSMessagePack dls = DLSMessagePack.from(payload);
        byte[] body = dls.getPayload();
        if ((dls.getType() & (DLSMessagePack.TYPE_NETWORK | DLSMessagePack.TYPE_PAIRING)) == 0 || body == null || body.length < DLSPairingInfo.HEADER_SIZE) return null;
        DLSPairingInfo info = new DLSPairingInfo();
        info.setBuffer(body);
        long key = RANDOM.nextInt() & 0xFFFFFFFFL;
        for (DLSPairingInfo.LinkInfo link : info.getLinkInfos()) link.getLinkKey()[1] = key;
        dls.setPayload(info.getBuffer());
        System.arraycopy(info.getDeviceAddress(), 0, address, 0, address.length);
        return dls.getBuffer();
    }
}

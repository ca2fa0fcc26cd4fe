/*
 * Chooses a frame format from each command's type and keeps one reply slot per key in a map that
 * send and receive share. send resets the command's slot before writing, so a late earlier reply
 * cannot answer the new call. onReceived parses incoming XLink message frames, rebuilds the same
 * key from the sender address, command and toFrom byte, or from the module ids, and stores the
 * bytes in that slot, which wakes the waiting call and its subscribers. Keys are packed into a
 * Long: flight controller keys sit below bit 48, and the other kinds carry a tag at bit 48.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.IDLSEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCPayloadPack
import com.ralranix.agri.operation.session.protocol.wg.WGCommand
import com.ralranix.agri.operation.session.protocol.wg.WGRCCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.CRC
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * A session with the devices of an XLink network reached over UDP (a WiFi gateway, or the app's
 * emulator): flight-controller commands go in DLS frames to the drone's mesh address, remote
 * controller commands in RC frames to the controller's port, XRTK commands in XRTK frames to the
 * XRTK device's address; replies are matched by address, command id and module.
 */
open class WiFiSession(private val link: Link, private val option: Option) : BaseSession(link) {

    /**
     * local is the endpoint that remote controller frames go to when a call names none, checked
     * before XLinkEndPoint.local.
     */
    class Option {
        private var local: IEndPoint? = null
        private var meshId: ByteArray? = null

        fun setLocal(local: IEndPoint?) {
            this.local = local
        }

        fun getLocal(): IEndPoint? = local

        fun setMeshId(meshId: ByteArray?) {
            this.meshId = meshId
        }

        fun getMeshId(): ByteArray? = meshId
    }

    /**
     * The first lookup of a key, by either sender or receiver, creates its slot. Later lookups get
     * that same Response, and slots are kept for the life of the session.
     */
    private val replies = ConcurrentHashMap<Long, IResponse>()
    /**
     * Sequence byte of remote controller frames, advanced under the session's lock.
     */
    private var rcSeq = 0

    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {
        // A group of endpoints is replaced by its default member before any key is built.
        val target = resolve(endpoint)
        return when (command) {
            is FCCommand<*> -> sendFC(command, target)
            is RCCommand<*> -> sendRC(command.CMD, command.data, target)
            // The WG1 gateway and its remote take their commands in remote controller frames.
            is WGCommand<*> -> sendRC(command.CMD, command.data, target)
            is WGRCCommand<*> -> sendRC(command.CMD, command.data, target)
            is XRTKCommand<*> -> {
                // An XRTK frame goes out on the target's own local port when the target is an
                // XLinkEndPoint, otherwise on the DLS port. Its slot is keyed by XRTK id alone, so
                // replies from different XRTK devices share it.
                val to = target ?: XLinkEndPoint.local
                val response = response(xrtkKey(command.id))
                response.reset()
                link.sendTo(wrap(to, (to as? XLinkEndPoint)?.localPort ?: XLinkHSMessagePack.PORT_DLS, command), to)
                response
            }
            is XLinkHSCommand<*> -> if (command.type == XLinkHSPack.TYPE_MESSAGE) sendMessage(command, target) else {
                val to = target ?: XLinkEndPoint.local
                val response = response(moduleKey(command.type, command.key))
                response.reset()
                link.sendTo(command.pack(to.address), to)
                response
            }
            is IPack -> sendMessage(command, target)
            else -> getDefaultResponse()
        }
    }

    private fun sendMessage(command: IPack, target: IEndPoint?): IResponse {
        val to = target ?: XLinkEndPoint.local
        // A message with no command id waits on the raw slot of its target address, or on the
        // common raw slot when the target is broadcast or missing.
        val response = rawResponse(to)
        response.reset()
        link.sendTo(wrap(to, XLinkHSMessagePack.PORT_DLS, command), to)
        return response
    }

    override fun <T> getResponse(command: ICommand<T>, endPoint: IEndPoint?): IResponse = responseOf(command, resolve(endPoint))

    override fun <T> justWait(command: ICommand<T>): IResponse = responseOf(command, null)

    /**
     * Builds the same keys as the send paths, so a caller can wait without sending. justWait
     * passes a null endpoint, so its flight controller key has address 0, which is the key
     * onReceived also fills for every sender.
     */
    private fun responseOf(command: ICommand<*>, endpoint: IEndPoint?): IResponse = when (command) {
        is FCCommand<*> -> response(fcKey(endpoint?.address, command.cmd and 0x7F, command.toFrom))
        is RCCommand<*> -> response(rcKey(command.CMD))
        is XRTKCommand<*> -> response(xrtkKey(command.id))
        is XLinkHSCommand<*> -> if (command.type == XLinkHSPack.TYPE_MESSAGE) rawResponse(endpoint) else response(moduleKey(command.type, command.key))
        else -> rawResponse(endpoint)
    }

    private fun sendFC(command: FCCommand<*>, target: IEndPoint?): IResponse {
        // Flight controller frames need the target's address for both the key and the DLS link
        // key, so a missing target is an error rather than a fallback to the local endpoint.
        if (target == null) throw IOException("no endpoint for $command")
        // The command's high bit is masked off, as on the receive side. For example, command 0x85
        // and a reply naming 0x05 both give command 5 in the key.
        val response = response(fcKey(target.address, command.cmd and 0x7F, command.toFrom))
        response.reset()
        val dls = DLSMessagePack().prepare {
            type = DLSMessagePack.TYPE_FC
            priority = DLSMessagePack.PRIORITY_APP
            timeout = command.dlsTimeout
            // Only DLS endpoints supply an app link key; frames to other endpoints go without one.
            if (target is IDLSEndPoint) setLinkKey(target.linkKeys.appKey)
        }
        link.sendTo(wrap(target, XLinkHSMessagePack.PORT_DLS, dls { command }), target)
        return response
    }

    private fun sendRC(cmd: Int, data: ByteArray, target: IEndPoint?): IResponse {
        val response = response(rcKey(cmd))
        response.reset()
        val payload = RCPayloadPack().also {
            it.cmd = cmd
            it.data = data
        }.buffer
        // The sequence wraps from 255 to 0, and the first frame of a session gets 1.
        val seq = synchronized(this) { rcSeq = (rcSeq + 1) and 0xFF; rcSeq }
        // The CRC covers sequence, type and payload, but not the start symbols or the length.
        val checked = BufferBuilder().putU8(seq).putU8(RC_TYPE_RC).putBytes(payload).buffer()
        // Layout is two start symbols, a 16-bit payload length, sequence, type, a 2-byte CRC, then
        // the payload. This 8-byte header is what onReceived skips.
        val frame = BufferBuilder()
            .putU8(RC_SYM1).putU8(RC_SYM2).putU16(payload.size).putU8(seq).putU8(RC_TYPE_RC)
            .putBytes(CRC.crc16(checked, 0, checked.size))
            .putBytes(payload).buffer()
        // Fallback order is the call's target, then the option's local endpoint, then
        // XLinkEndPoint.local.
        val to = target ?: option.getLocal() ?: XLinkEndPoint.local
        link.sendTo(wrap(to, XLinkHSMessagePack.PORT_RC, RawBufferPack(frame)), to)
        return response
    }

    private fun wrap(target: IEndPoint, port: Int, inner: IPack): IPack = XLinkHSMessagePack().prepare {
        // Routing fields are copied only from an XLinkEndPoint; any other endpoint supplies just
        // its address.
        if (target is XLinkEndPoint) {
            dataType = target.dataType
            hwPort = target.hwPort
            packetType = target.packetType
            version = target.version
            toPort = target.toPort
            fromPort = target.fromPort
        }
        localPort = port
        address = target.address
    }.invoke { inner }

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        // A module pack carries its own type and key, so its whole buffer goes to that slot.
        if (pack is XLinkHSPack) {
            deliver(response(moduleKey(pack.type, pack.key)), pack.buffer)
            return
        }
        // Packs of any other kind are dropped.
        if (pack !is XLinkHSMessagePack) return
        val payload = pack.payload
        when {
            DLSMessagePack.isDLS(payload) -> {
                val dls = DLSMessagePack.from(payload)
                val body = dls.payload ?: return
                // A flight controller body starts with a command byte and a toFrom byte; a body
                // shorter than two bytes takes the raw path below.
                if (dls.type == DLSMessagePack.TYPE_FC && body.size >= 2) {
                    val data = body.copyOfRange(2, body.size)
                    val key = fcKey(pack.address, body[0].toInt() and 0x7F, body[1].toInt() and 0xFF)
                    deliver(response(key), data)
                    // A frame the flight controller sends on its own is also heard by a wait that names no sender.
                    val anyKey = fcKey(null, body[0].toInt() and 0x7F, body[1].toInt() and 0xFF)
                    if (anyKey != key) deliver(response(anyKey), data)
                } else {
                    deliver(rawResponse(pack.toEndPoint()), payload)
                    // An answer to a frame sent to everyone (pairing) is heard by that frame's call too.
                    response(RAW_KEY).result = payload
                }
            }
            XRTKPack.isXRTK(payload) -> {
                val xrtk = XRTKPack.from(payload)
                deliver(response(xrtkKey(xrtk.cmd)), xrtk.payload)
            }
            // Parsing follows sendRC's layout. With length 3 the frame needs at least 11 bytes;
            // the body is bytes 8 to 10, byte 8 selects the slot, and bytes 9 and 10 are
            // delivered.
            payload.size >= 8 && BitConvert.toU16(payload, 0) == RC_PREFIX -> {
                val length = BitConvert.toU16(payload, 2)
                // A zero length, or a frame shorter than its header plus length, is dropped.
                if (payload.size < 8 + length || length < 1) return
                val body = payload.copyOfRange(8, 8 + length)
                // Recomputes the CRC over sequence, type and body, and drops the frame when either
                // CRC byte differs.
                val check = CRC.crc16(payload.copyOfRange(4, 6) + body, 0, body.size + 2)
                if (check[0] != payload[6] || check[1] != payload[7]) return
                deliver(response(rcKey(body[0].toInt() and 0xFF)), body.copyOfRange(1, body.size))
            }
            else -> {
                // An unrecognised payload reaches the common raw slot's async callback first, then
                // the sender's raw slot. For a missing or broadcast sender, both are the same
                // slot.
                val raw = response(RAW_KEY)
                raw.setResultAsync(payload)
                deliver(rawResponse(pack.toEndPoint()), payload)
            }
        }
    }

    /**
     * Setting result stores the bytes, releases a waiting call and runs the async callback before
     * any subscriber hears the data.
     */
    private fun deliver(response: IResponse, data: ByteArray) {
        response.result = data
        response.dispatchSubscribe(data)
    }

    /**
     * Raw slots use command 0xFF, while flight controller keys mask commands to 0x7F, so a raw
     * slot never shares a key with a flight controller reply from the same address.
     */
    private fun rawResponse(endpoint: IEndPoint?): IResponse =
        if (endpoint == null || isBroadcast(endpoint.address)) response(RAW_KEY) else response(fcKey(endpoint.address, 0xFF, 0xFF))

    private fun response(key: Long): IResponse = replies.getOrPut(key) { Response() }

    private fun resolve(endpoint: IEndPoint?): IEndPoint? = if (endpoint is EndPointGroup) endpoint.getDefault() else endpoint

    companion object {
        private const val RC_SYM1 = 0x43
        private const val RC_SYM2 = 0x52
        /**
         * The two start symbols combined into one 16-bit value, which is compared with the first
         * two bytes of a payload.
         */
        private const val RC_PREFIX = RC_SYM2 shl 8 or RC_SYM1
        private const val RC_TYPE_RC = 1
        /**
         * Key of the common raw slot, which serves targetless, broadcast and unrecognised traffic.
         */
        private const val RAW_KEY = -1L

        /**
         * A 4-byte address ending in 0xFF counts as broadcast; an address of any other length
         * never does.
         */
        private fun isBroadcast(address: ByteArray?): Boolean =
            address != null && address.size == 4 && (address[3].toInt() and 0xFF) == 0xFF

        /**
         * Packs up to four address bytes, first byte highest, above the command and toFrom byte.
         * With no address, command 0x12 and toFrom 0x34 give 0x1234. Four address bytes fill bits
         * 16 to 47, so when command and toFrom fit in a byte the key stays below the tagged kinds.
         */
        private fun fcKey(address: ByteArray?, cmd: Int, toFrom: Int): Long {
            var ip = 0L
            address?.take(4)?.forEach { ip = (ip shl 8) or (it.toLong() and 0xFF) }
            return (ip shl 16) or (cmd.toLong() shl 8) or toFrom.toLong()
        }

        /**
         * Tag 1 at bit 48 marks remote controller keys; WG commands share them because they travel
         * in remote controller frames.
         */
        private fun rcKey(cmd: Int): Long = (1L shl 48) or cmd.toLong()

        /**
         * Tag 2 at bit 48 marks XRTK keys, which hold only the XRTK id.
         */
        private fun xrtkKey(cmd: Int): Long = (2L shl 48) or cmd.toLong()

        /**
         * Module type sits above the module key, and tag 3 at bit 48 sets these apart from remote
         * controller and XRTK keys.
         */
        private fun moduleKey(type: Int, key: Int): Long = (3L shl 48) or (type.toLong() shl 8) or key.toLong()
    }
}

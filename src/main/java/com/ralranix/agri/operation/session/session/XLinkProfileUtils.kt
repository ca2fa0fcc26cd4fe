package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.util.BitConvert
import java.io.IOException

/**
 * Reads and writes the configuration of the XLink module the session is attached to (the remote
 * controller's radio, or the WiFi gateway's).
 */
object XLinkProfileUtils {

    @JvmStatic
    fun readConfig(session: ISession): XLinkHSOnBoardProfile {
        val raw = session.call(XLinkHSCommands.readConfig(0, XLinkHSOnBoardProfile.SIZE, true))
            .setTo(XLinkEndPoint.local).retry(3).execute().result ?: throw IOException("no profile")
        return XLinkHSOnBoardProfile(raw.buffer)
    }

    /**
     * The module's firmware version (packed as ModuleVersion).
     */
    @JvmStatic
    @JvmOverloads
    fun readVersion(session: ISession, retry: Int = 3): Long {
        val raw = session.call(XLinkHSCommands.readConfig(XLinkHSOnBoardProfile.OFFSET_VERSION, 4, true))
            .setTo(XLinkEndPoint.local).retry(retry).execute().result ?: throw IOException("no version")
        return BitConvert.toU32(raw.buffer, 0)
    }

    /**
     * Waits until the module answers; throws when it does not within the retries.
     */
    @JvmStatic
    fun ping(session: ISession, timeout: Long, retry: Int) {
        session.call(XLinkHSCommands.readConfig(XLinkHSOnBoardProfile.OFFSET_VERSION, 4, true))
            .setTo(XLinkEndPoint.local).timeout(timeout).retry(retry).execute().result ?: throw IOException("no ping")
    }

    @JvmStatic
    fun isConfigModeEnabled(session: ISession): Boolean {
        val raw = session.call(XLinkHSCommands.readConfig(XLinkHSOnBoardProfile.OFFSET_CONFIG_MODE, 1, true))
            .setTo(XLinkEndPoint.local).retry(3).execute().result ?: throw IOException("no config mode")
        return raw.buffer.isNotEmpty() && raw.buffer[0].toInt() == 1
    }

    @JvmStatic
    fun exitConfigMode(session: ISession, retry: Int, save: Boolean) {
        session.call(XLinkHSCommands.exitConfigMode(save)).setTo(XLinkEndPoint.local).retry(retry).execute()
    }

    /**
     * Puts the module on the mesh channel with this address and mesh id.
     */
    @JvmStatic
    fun writeConfig(session: ISession, channel: Int, meshAddress: ByteArray, meshId: ByteArray) {
        val profile = readConfig(session)
        profile.channel = channel
        profile.meshAddress = meshAddress
        profile.meshId = meshId
        write(session, 0, profile.buffer)
    }

    /**
     * Over WiFi the gateway keeps its channel; only the address and mesh id are written.
     */
    @JvmStatic
    fun writeConfigByWiFi(session: ISession, meshAddress: ByteArray, meshId: ByteArray) {
        write(session, XLinkHSOnBoardProfile.OFFSET_MESH_ADDRESS, meshAddress.copyOf(4) + meshId.copyOf(4))
    }

    private fun write(session: ISession, offset: Int, bytes: ByteArray) {
        session.call(XLinkHSCommands.writeConfig(offset, bytes))
            .setTo(XLinkEndPoint.local).retry(3).execute().result ?: throw IOException("no answer to write")
    }
}

package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.Link

/**
 * A session through the remote controller attached over USB: the controller is a node of the
 * XLink mesh, so drones are reached with the same frames as over WiFi; the option adds the mesh
 * channel the controller works on.
 */
class RCSession(link: Link, val rcOption: Option) : WiFiSession(link, rcOption.toWiFiOption()) {

    class Option {
        private var channel: Int = 1
        private var local: IEndPoint? = null
        private var meshId: ByteArray? = null

        fun setChannel(channel: Int) {
            this.channel = channel
        }

        fun getChannel(): Int = channel

        fun setLocal(local: IEndPoint?) {
            this.local = local
        }

        fun getLocal(): IEndPoint? = local

        fun setMeshId(meshId: ByteArray?) {
            this.meshId = meshId
        }

        fun getMeshId(): ByteArray? = meshId

        internal fun toWiFiOption(): WiFiSession.Option = WiFiSession.Option().also {
            it.setLocal(local)
            it.setMeshId(meshId)
        }
    }
}

package com.ralranix.agri.operation.session.link.iot

import com.ralranix.agri.operation.session.core.IEndPoint

/**
 * A drone reached through the cloud IoT relay, named by its flight controller id.
 */
class RemoteEndPoint(val fcId: String) : IEndPoint {
    override fun getAddress(): ByteArray = fcId.toByteArray()

    override fun equals(other: Any?): Boolean = other is RemoteEndPoint && other.fcId == fcId

    override fun hashCode(): Int = fcId.hashCode()

    override fun toString(): String = "RemoteEndPoint($fcId)"
}

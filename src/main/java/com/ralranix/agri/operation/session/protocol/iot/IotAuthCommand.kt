package com.ralranix.agri.operation.session.protocol.iot

import com.google.gson.Gson
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.link.iot.model.IotAuth
import com.ralranix.agri.operation.session.link.iot.model.IotAuthResult

/**
 * The sign-in sent to the IoT relay as JSON; its answer is read as IotAuthResult.
 */
class IotAuthCommand(val auth: IotAuth) : IotPack(), ICommand<IotAuthResult> {
    init {
        buffer = Gson().toJson(auth).toByteArray(Charsets.UTF_8)
    }

    override fun onResult(buffer: ByteArray?): IotAuthResult? {
        buffer ?: return null
        return Gson().fromJson(String(buffer, Charsets.UTF_8), IotAuthResult::class.java)
    }
}

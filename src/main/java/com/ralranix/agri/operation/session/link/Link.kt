package com.ralranix.agri.operation.session.link

import android.util.Log
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver

/**
 * A transport that a session writes packs to and hears received packs from.
 */
abstract class Link : ILink {
    private var listener: ILink.OnReceivedListener? = null

    /**
     * Cuts received bytes into packs on a stream link (Bluetooth, TCP); null keeps the link's own
     * framing (XLink-HS).
     */
    var dataPackAdapter: IPackResolver? = null

    override fun setOnReceivedListener(listener: ILink.OnReceivedListener?) {
        this.listener = listener
    }

    override fun sendTo(pack: IPack) {
        sendTo(pack, null)
    }

    protected fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        try {
            listener?.onReceived(pack, endPoint)
        } catch (e: Exception) {
            Log.w(javaClass.simpleName, "receive failed: $e")
        }
    }

    protected fun debug(message: String) {
        if (LinkGlobalSetting.DEBUG) Log.d(javaClass.simpleName, message)
    }
}

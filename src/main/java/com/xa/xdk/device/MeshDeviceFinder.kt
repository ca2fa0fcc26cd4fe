/*
 * Runs one daemon thread that issues a broadcast find on the session and then sleeps INTERVAL,
 * until cancel(). The finder lock guards the running flag and the current call, so cancel() can
 * stop both the loop and the call in flight. start() cancels any earlier run first, so at most one
 * thread loops. Each reply is parsed and passed to the callback; repeat replies are not merged.
 */
package com.xa.xdk.device

import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer

/**
 * Broadcasts a DLS find on the mesh about once a second, on its own thread, until cancelled, and
 * reports each reply that describes its device.
 */
class MeshDeviceFinder(private val session: ISession) {

    /** A device that answered a find: its mesh address, type and description. */
    class FoundDevice(val ip: ByteArray, val deviceType: Int, val description: Description)

    /**
     * Invoked from the call's reply callback, on whatever thread delivers it; nothing here posts
     * it elsewhere.
     */
    private var onDeviceFound: ((FoundDevice) -> Unit)? = null

    /**
     * Volatile because the loop thread reads it while cancel() writes it from another thread.
     */
    @Volatile
    private var running = false
    private var thread: Thread? = null
    private var call: ISessionCall<*>? = null

    fun setOnDeviceFound(listener: (FoundDevice) -> Unit) {
        onDeviceFound = listener
    }

    fun start() {
        cancel()
        running = true
        thread = Thread {
            while (running) {
                try {
                    val c = session.call(DLSFindCommand(RawBuffer::class.java))
                        .setTo(DLSMeshEndPoint(BROADCAST_ADDRESS))
                        .retry(1).timeout(1000)
                    // If cancel() ran after the loop check, the thread ends here; otherwise the
                    // call is stored so cancel() can cancel it.
                    synchronized(this@MeshDeviceFinder) {
                        if (!running) return@Thread
                        call = c
                    }
                    // Returns at once; replies arrive through onBroading while this thread goes on
                    // to sleep.
                    c.asyncCall(object : BroadCallback {
                        override fun onBroadStarted(success: Boolean) {
                        }

                        override fun onBroading(buffer: ByteArray) {
                            parse(buffer)?.let { onDeviceFound?.invoke(it) }
                        }

                        override fun onBroadFinished(bufferList: MutableList<ByteArray>?) {
                        }
                    })
                } catch (e: Exception) {
                    // A failed round is only printed, and the loop tries again after the sleep.
                    e.printStackTrace()
                }
                try {
                    Thread.sleep(INTERVAL)
                } catch (e: InterruptedException) {
                    // The interrupt from cancel() ends the sleep and the loop.
                    break
                }
            }
        }.apply {
            name = "MeshDeviceFinder"
            // A daemon thread does not keep the process alive.
            isDaemon = true
            start()
        }
    }

    fun cancel() {
        synchronized(this) {
            running = false
            // Done under the same lock as the store in the loop, so a call cannot be stored after
            // it has been cancelled.
            call?.cancel()
            call = null
        }
        thread?.interrupt()
        thread = null
    }

    companion object {
        /** The mesh's broadcast address: every device on it receives the find. */
        const val BROADCAST_ADDRESS = "10.255.255.255"
        const val INTERVAL = 1000L

        /** A find reply as a found device, or null when it carries no description. */
        fun parse(buffer: ByteArray): FoundDevice? {
            val pack = DLSFindPack()
            pack.buffer = buffer
            val raw = pack.description ?: return null
            // The raw description is typed by the device type the reply gives.
            val description = DescriptionFactory.create(pack.deviceType, raw)
            return FoundDevice(pack.ipAddress, pack.deviceType, description)
        }
    }
}

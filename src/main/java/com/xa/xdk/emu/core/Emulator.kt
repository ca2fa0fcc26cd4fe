/*
 * Keeps registered devices both in a map keyed by address string and in a list, and connects them
 * to one EmulatorLink. start() closes the current link, builds a new one from the given option,
 * and wires two hooks. The remoteConfig hook looks up a device's radioConfig by address. The
 * listener hook hands every received payload to each device in registration order. onRecvRPC
 * decodes a JSON DebugRPC and routes it to the device whose address string matches rpc.target.
 */
package com.xa.xdk.emu.core

import com.xa.xdk.emu.core.control.DebugRPC
import com.xa.xdk.emu.core.control.IRPCSupport
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.JsonUtils

class Emulator : IEmulatorContext, IEmulatorSession, IRPCSupport {
    /**
     * A second device with the same address string replaces the map entry, while the list keeps
     * both: both still get payloads, but RPCs and radio config reach only the later one.
     */
    private val deviceHash = LinkedHashMap<String, EmulatorDevice>()
    private val devices = ArrayList<EmulatorDevice>()
    private var link = EmulatorLink(EmulatorLink.Option())

    fun isRunning() = link.isOpened

    @Throws(LinkException::class)
    fun start(option: EmulatorLink.Option) {
        // The previous link is closed before the field is replaced, so calling start twice does
        // not leave the old link open.
        stop()
        link = EmulatorLink(option)
        link.apply {
            remoteConfig = { address -> deviceHash[address.toString()]?.radioConfig }
            onLinkListener = object : OnLinkListener {
                override fun onReceived(payload: ByteArray, endpoint: Any) {
                    try {
                        for (device in devices) {
                            // Catching per device means one throwing device does not stop the
                            // remaining devices from receiving the payload.
                            try {
                                // Payloads whose endpoint is not an IEndPoint are dropped for
                                // every device.
                                if (endpoint is IEndPoint) {
                                    device.onReceived(payload, endpoint)
                                }
                            } catch (e: Exception) {
                                println("ERROR: device.onReceived(), ${device.profile.name}")
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        println("Session receive exception, $e")
                    }
                }

                override fun onError(message: String, e: Exception) {
                    System.err.println("$message ${e.message}")
                }

                override fun onLog(message: String) {
                    System.err.println(message)
                }
            }
            open()
        }
    }

    override fun onRecvRPC(json: String): String? {
        val rpc = JsonUtils.gson.fromJson(json, DebugRPC::class.java)
        return try {
            // The result is null when no device is registered under rpc.target, when the device
            // returns null, or when onRPC throws.
            deviceHash[rpc.target]?.onRPC(rpc)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun stop() {
        link.close()
    }

    @Throws(LinkException::class)
    override fun sendTo(buffer: ByteArray, endPoint: Any) {
        link.sendTo(buffer, endPoint)
    }

    fun registerDevice(device: EmulatorDevice) {
        deviceHash[device.profile.address.toString()] = device
        devices += device
    }

    override fun getSession(): IEmulatorSession = this
}

/*
 * Takes a JSON request string and returns a reply string or null.
 */
package com.xa.xdk.emu.core.control

interface IRPCSupport {
    fun onRecvRPC(json: String): String?
}

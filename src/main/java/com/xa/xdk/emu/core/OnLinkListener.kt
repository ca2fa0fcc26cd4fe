/*
 * Callbacks for received payloads with their endpoint, errors and log text.
 */
package com.xa.xdk.emu.core

interface OnLinkListener {
    fun onReceived(payload: ByteArray, endpoint: Any)
    fun onError(message: String, e: Exception)
    fun onLog(message: String)
}

/*
 * Keeps one TCP connection and writes raw bytes to it; connect replaces any earlier socket, and
 * transfer writes only once a stream is held.
 */
package com.xa.tps.tool

import android.util.Log
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

class TcpClient {

    private var socket:Socket = Socket()
    private var _out: OutputStream? = null

    /**
     * Closes the old socket first, because a closed Socket cannot be reconnected.
     */
    fun connect( ip:String, port:Int ){
        disconnect()
        _out = null
        socket = Socket()
        val ia = InetAddress.getByName(ip)
        Log.d("xyq", "tcp connect to $ia : $port")
        socket.connect(InetSocketAddress(ia, port))
        if (socket.isConnected){
            _out = socket.getOutputStream()
        }
    }

    fun transfer(buffer:ByteArray, offset:Int, length:Int){
        // Does nothing when connect never obtained a stream.
        _out?.write(buffer, offset, length)
    }

    /**
     * Close errors are swallowed so this works even before any connection, as connect relies on.
     */
    fun disconnect(){
        try {
            _out?.close()
        } catch ( ignore:Exception) {

        }
        try {
            socket.close()
        } catch ( ignore:Exception) {

        }
    }
}

package com.xa.tps.tool

import android.util.Log
import com.xa.session.tps.TpsPack
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class UdpClient(var port: Int = 7710)  {
    private var sequence = 1
    var socket: DatagramSocket? = null
    private var response:HashMap<String,ByteArray> = HashMap()
    private var started:Boolean = false
    var thread: Thread? = null

    fun start() {
        socket = DatagramSocket(port)
        Log.d("xyq", "open udp port=$port")
        thread = Thread(object : Runnable {
            override fun run() {
                started = true
                try {
                    val buff = ByteArray(8*1024)
                    // This loop and recv() read the same socket, so each datagram reaches only one
                    // of them. Here it is only logged.
                    while (started) {
                        if(socket==null){
                            Thread.sleep(100)
                            continue
                        }
                        val pack = DatagramPacket(buff, buff.size)
                        socket!!.receive(pack)
                        val n = pack.length
                        Log.d("xyq", "recv $n bytes")
                        if (n <= 0) {
                            Thread.sleep(4)
                            continue
                        }
                    }
                } catch ( ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
        if (thread != null) {
            thread!!.start()
        }
    }

    /**
     * Closing the socket is what ends the loop, because receive() throws and the catch exits.
     * interrupt() alone would not unblock it.
     */
    fun stop(){
        try {
            if (socket != null) {
                socket!!.close()
            }
        } catch (ignore:Exception) {

        }
        socket = null
        started = false
        if (thread != null) {
            thread!!.interrupt()
        }
    }

    /**
     * Copies the slice before sending. If start() was not called, the packet is silently dropped
     * after the host lookup.
     */
    fun send( ip:String, port:Int, buffer:ByteArray, offset:Int, length:Int ) {
        val b2 = ByteArray(length)
        val pack = DatagramPacket(b2, length)
        System.arraycopy(buffer, offset, b2, 0, length)
        pack.address = InetAddress.getByName(ip)
        pack.port = port
        if(socket!=null) {
            socket!!.send(pack)
        }
    }

    fun sendPack(ip:String, port:Int, buffer:ByteArray) {
        sendPack(ip, port, buffer, 0, buffer.size)
    }

    /**
     * Wraps the bytes in a 28-byte TpsPack request header.
     */
    fun sendPack(ip:String, port:Int, buffer:ByteArray, offset:Int, length:Int) {
        val b2 = ByteArray(length)
        System.arraycopy(buffer, offset, b2, 0, b2.size)
        val b3 = pack(b2);
        send(ip, port, b3, 0, b3.size)
    }

    /**
     * Throws if start() was not called. Blocks until a datagram arrives and returns an
     * exact-length copy, truncated at 8 KB.
     */
    fun recv(): ByteArray? {
        if(socket==null){
            throw IllegalArgumentException("no udp")
        }
        val buff = ByteArray(8*1024)
        val pack = DatagramPacket(buff, buff.size)
        Log.d("xyq", "recv...")
        socket!!.receive(pack)
        val n = pack.length
        Log.d("xyq", "recv $n bytes")
        if (n <= 0) {
            return null
        }
        val r = ByteArray(n)
        System.arraycopy(pack.data, 0, r, 0, r.size)
        return r
    }

    fun pack(payload:ByteArray):ByteArray {
        return TpsPack.request(sequence++, payload)
    }
}

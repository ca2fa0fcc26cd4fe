/*
 * Exchanges TPS frames over UDP on a local port. start binds the socket and launches a background
 * thread that queues every incoming datagram, recv takes them off that queue, and sendPack wraps a
 * payload with TpsPack.request under a rising sequence number. start must come before send or
 * recv. stop closes the socket, which ends both the receive loop and any waiting recv.
 */
package com.xa.tps.tool

import android.util.Log
import com.xa.session.tps.TpsPack
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class UdpClient(var port: Int = 7710)  {
    /**
     * Sequence number for the next outgoing frame; starts at 1 and rises by one per pack call.
     */
    private var sequence = 1
    var socket: DatagramSocket? = null
    private var response:HashMap<String,ByteArray> = HashMap()
    /**
     * Filled by the receive thread and drained by recv.
     */
    private val received = LinkedBlockingQueue<ByteArray>()
    private var started:Boolean = false
    var thread: Thread? = null

    fun start() {
        socket = DatagramSocket(port)
        Log.d("xyq", "open udp port=$port")
        thread = Thread(object : Runnable {
            override fun run() {
                started = true
                try {
                    // The same buffer is reused for every receive, so each datagram is copied out
                    // before queuing.
                    val buff = ByteArray(8*1024)
                    // The only reader of the socket: each datagram is logged and queued for recv().
                    while (started) {
                        if(socket==null){
                            Thread.sleep(100)
                            continue
                        }
                        val pack = DatagramPacket(buff, buff.size)
                        // Blocks until a datagram arrives; closing the socket in stop makes this
                        // throw, which ends the loop through the catch.
                        socket!!.receive(pack)
                        val n = pack.length
                        Log.d("xyq", "recv $n bytes")
                        if (n <= 0) {
                            Thread.sleep(4)
                            continue
                        }
                        received.put(buff.copyOf(n))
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
     * The socket is closed before it is set to null, so a blocked receive is released and a
     * waiting recv exits its polling loop.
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
     * The requested range is copied into a new array; if no socket is open, the datagram is
     * dropped without error.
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

    fun sendPack(ip:String, port:Int, buffer:ByteArray, offset:Int, length:Int) {
        val b2 = ByteArray(length)
        System.arraycopy(buffer, offset, b2, 0, b2.size)
        // Each call uses up one sequence number, so the first frame carries 1, the next 2.
        val b3 = pack(b2);
        send(ip, port, b3, 0, b3.size)
    }

    /**
     * Throws if start() was not called. Blocks until the background loop has taken a datagram and
     * returns an exact-length copy, truncated at 8 KB; returns null once stop() closes the socket.
     */
    fun recv(): ByteArray? {
        if(socket==null){
            throw IllegalArgumentException("no udp")
        }
        Log.d("xyq", "recv...")
        var r: ByteArray? = null
        // Polls in 100 ms steps so that a stop() made while waiting is noticed.
        while (r == null && socket != null) {
            r = received.poll(100, TimeUnit.MILLISECONDS)
        }
        return r
    }

    fun pack(payload:ByteArray):ByteArray {
        return TpsPack.request(sequence++, payload)
    }
}

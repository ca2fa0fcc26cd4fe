/*
 * Runs a UDP endpoint. open binds the socket and starts a receive thread, which routes each
 * datagram's bytes to a per-sender Client whose queue is drained on a pooled thread. sendTo wraps
 * a payload with TpsPack.request and a rising sequence number before sending. close tears this
 * down, and open can run again afterwards because it recreates the pool.
 */
package com.xa.session.tps

import android.util.Log
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.protocol.rc.SocketEndPoint
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class TpsLink(val option:Option){
    class Option(
        var port:Int = 7710
    )
    /**
     * Takes bytes queued by the receive thread one at a time and prints each as hex; an interrupt,
     * such as from pool.shutdownNow in close, ends the loop by clearing opened for the whole link.
     */
    inner class Client(val ip:InetAddress, val port:Int):Runnable{
        val endpoint = SocketEndPoint(ip.address)
        val queue = SimpleBlockingQueue(1024 * 1024)
        override fun run(){
            while(opened){
                try {
                    val data = queue.take()
                    println(HexString.valueOf(data.toInt() and 0xff))
                } catch (e: InterruptedException) {
                    opened = false
                } catch (e: CommandParseException) {
                    e.message?.let { debug(it) } ?: e.printStackTrace()

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Pauses 20 ms after an unexpected error so a repeating failure does not spin;
                    // an interrupt during the pause exits the loop.
                    try{ Thread.sleep(20) }
                    catch (e: InterruptedException) { break }
                }
            }
        }

    }
    private var socket: DatagramSocket? = null
    private var opened = false
    /**
     * Keyed by sender host address only, so a Client keeps the port of the first datagram from
     * that host.
     */
    private val clients = HashMap<String, Client>()
    private var pool = Executors.newCachedThreadPool()
    /**
     * Starts at 1; sendTo uses the current value and then increments it.
     */
    private var sequence = 1
    fun open(){
        if(isOpen())return
        socket = DatagramSocket(option.port)
        if(pool.isShutdown) pool = Executors.newCachedThreadPool()
        opened = true
        recvThread = Thread(receiveRunnable)
        recvThread?.start()
    }
    fun close(){
        // Closing the socket unblocks a pending receive with a SocketException, after which the
        // loop sees opened as false and exits.
        socket?.close()
        socket = null
        opened = false
        recvThread?.interrupt()
        try {
            recvThread?.join(100)
        } catch (e: Exception) {
            println("recv thread can not stop")
        }
        // Interrupts the Client loops, waiting at most 100 ms for them to finish.
        pool.shutdownNow()
        pool.awaitTermination(100,TimeUnit.MILLISECONDS)
        clients.clear()
    }
    fun isOpen():Boolean{
        return opened
    }
    fun sendTo(payload:ByteArray,address: InetAddress,port: Int){
        if(!isOpen()) throw IOException("Link is closed")
        try {
            val bytes = TpsPack.request(sequence++,payload)
            write(bytes,0,bytes.size,address,port)
            debug("send ${bytes.size} bytes to $address:$port : ${HexString.valueOf(bytes,0,bytes.size," ")}")
        } catch (e: Exception) {
            throw IOException(e)
        }
    }
    private var localAddressInspectTime = 0L
    private var remoteAddressInspectTime = 0L
    private fun write(buffer: ByteArray, start: Int, length: Int, addr: InetAddress, port: Int){
        // Copies the requested range into a fresh array so the datagram holds exactly length
        // bytes.
        val data = ByteArray(length)
        System.arraycopy(buffer,start,data,0,length)

        val packet = DatagramPacket(data,length)
        packet.address = addr
        packet.port = port
        packet.setData(data,0,length)

        socket?.send(packet)

    }

    private var recvThread: Thread? = null

    private val receiveRunnable = Runnable {
        // Datagrams longer than 8 KiB are cut to the buffer size by DatagramPacket.
        val recvBuffer = ByteArray(8 * 1024)
        while(opened){
            try {
                val packet = DatagramPacket(recvBuffer,recvBuffer.size)
                socket?.receive(packet)
                val length = packet.length
                debug("recv pack size: $length")
                if(length == 0) {
                    Thread.sleep(10)
                    continue
                }
                debug("${Thread.currentThread()} recv $length bytes from ${packet.address}: ${HexString.valueOf(recvBuffer,0,length," ")}")
                val ipAddr = packet.address.hostAddress
                // The first datagram from a new host creates its Client and submits it, unless the
                // pool is shut down.
                if(!clients.containsKey(ipAddr)){
                    clients[ipAddr] = Client(packet.address,packet.port)
                    if(!pool.isShutdown){
                        pool.submit(clients[ipAddr])
                    }
                }
                clients[ipAddr]?.let {
                    for(i in 0 until length){
                        it.queue.put(recvBuffer[i])
                    }
                    debug("put data into client queue")
                }
            } catch (e: SocketException) {
                debug("Receive Error")
                e.printStackTrace()
            } catch(e: IOException){
                debug("Receive Error~~")
                e.printStackTrace()
                try {
                    Thread.sleep(50)
                } catch (e1: InterruptedException) {
                    break
                }
            }
        }
        debug("recv thread was exited")
    }

    fun debug(message:String){
        Log.d(this::class.java.simpleName,message)
    }

}

/*
 * Builds file-transfer and mission commands and sends them. Command frames go out through
 * TpsLink.sendTo over UDP, while file contents stream over a TCP connection. Each method wraps any
 * failure in a RuntimeException with the cause attached.
 */
package com.xa.session.tps

import android.util.Log
import com.xa.tps.tool.TcpClient
import com.ralranix.agri.operation.session.util.BufferConverter
import java.io.File
import java.net.InetAddress

class TpsApi {
    companion object{
        fun startTransfer(udp:TpsLink, ip:String, port:Int, filePath:String){
            try {
                val file = File(filePath)
                if(!file.exists())throw RuntimeException("File is not exist")

                // The frame is 0x9c bytes: a 2-byte command, 2 skipped bytes, a 128-byte
                // zero-padded file name, then a U32 zero and a U32 file length.
                val builder = BufferConverter(0x9c)
                builder.putU16(0x0501)//start to transfer
                builder.offset(2)
                var bytes = file.name.toByteArray()
                // Names over 128 bytes are replaced by a fixed name that keeps the extension, so
                // the name fits its slot; the limit counts UTF-8 bytes, not characters.
                if(bytes.size > 128){
                    bytes = "InvalidFileName${file.extension}".toByteArray()
                }
                builder.putBytes(bytes)
                // 128 minus the name length; for example, a 20-byte name leaves 108 skipped bytes,
                // and a 128-byte name needs none.
                val padding = 128-bytes.size
                if(padding > 0){
                    builder.offset(padding)
                }
                builder.putU32(0)
                builder.putU32(file.length())
                val buffer = builder.buffer()
                val addr = InetAddress.getByName(ip)
                udp.sendTo(buffer,addr,port)
                Log.d("xyq","开始传输文件（指令）")
            }catch (e:Exception){
                throw RuntimeException("Start Transfer Fail",e)
            }
        }
        fun transferFile(ip: String, port: Int,filePath:String){
            val tcpClient = TcpClient()
            try {
                val file = File(filePath)
                if (!file.exists()) throw RuntimeException("File is not exist")

                val size = file.length()
                tcpClient.connect(ip, port)
                file.inputStream().use {
                    // Sends in chunks of up to 64 KiB, passing only the readSize bytes filled by
                    // each read.
                    val buffer = ByteArray(65536)
                    var allSize = 0
                    // Loops until the counted bytes reach the length read before connecting; an
                    // early end of stream stops the loop.
                    while (allSize < size) {
                        val readSize = it.read(buffer)
                        if (readSize < 0) {
                            tcpClient.disconnect()
                            break
                        }
                        tcpClient.transfer(buffer, 0, readSize)
                        allSize += readSize
                        Log.d("xyq","File Transfer: $allSize / $size ")
                    }
                }
                tcpClient.disconnect()
            } catch (e:Exception) {
                e.printStackTrace()
                throw RuntimeException("Transfer File Fail",e)
            } finally {
                // The finally block runs disconnect whether the upload succeeded or failed.
                tcpClient.disconnect()
            }
        }
        fun endTransfer(udp:TpsLink, ip:String, port:Int){
            try {
                // Four bytes: the command code and a zero U16.
                val builder = BufferConverter(0x04)
                builder.putU16(0x0502)//end to transfer
                builder.putU16(0x00)
                val buffer = builder.buffer()
                val addr = InetAddress.getByName(ip)
                udp.sendTo(buffer,addr,port)
            } catch (e:Exception) {
                throw RuntimeException("End Transfer Fail",e)
            }
        }
        fun startMission(link: TpsLink, ip: String, port: Int, fileName:String){
            try {
                // 0x82 = 130 bytes: the command code plus a 128-byte padded name, laid out like
                // the name field in startTransfer.
                val builder = BufferConverter(0x82)
                builder.putU16(0x0201)//start to mission
                var bytes = fileName.toByteArray()
                if(bytes.size > 128){
                    bytes = "InvalidFileName${File(fileName).extension}".toByteArray()
                }
                builder.putBytes(bytes)
                val padding = 128-bytes.size
                if(padding > 0){
                    builder.offset(padding)
                }
                val buffer = builder.buffer()
                val addr = InetAddress.getByName(ip)
                link.sendTo(buffer,addr,port)
            } catch (e:Exception) {
                throw RuntimeException("End Transfer Fail",e)
            }
        }
        fun stopMission(){

        }
    }

}

package com.ralranix.agri.operation.session.protocol.dt

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The bytes a stream link has received, in order; a pack resolver takes them one at a time and
 * waits while none have come.
 */
class ReceivedBufferQueue {
    private val queue = LinkedBlockingQueue<Byte>()

    fun put(buffer: ByteArray, offset: Int = 0, count: Int = buffer.size - offset) {
        for (i in offset until offset + count) {
            queue.put(buffer[i])
        }
    }

    fun take(): Byte = queue.take()

    /**
     * The next byte, or null when none comes within the timeout.
     */
    fun poll(timeout: Long, unit: TimeUnit): Byte? = queue.poll(timeout, unit)

    fun size(): Int = queue.size

    fun clear() {
        queue.clear()
    }
}

package com.ralranix.agri.operation.session.link

import java.util.concurrent.ArrayBlockingQueue

/**
 * A bounded byte queue between a receiving thread (put) and a parsing thread (take, which waits
 * for the next byte).
 */
class SimpleBlockingQueue(capacity: Int) {
    private val queue = ArrayBlockingQueue<Byte>(capacity)

    @Throws(InterruptedException::class)
    fun put(value: Byte) {
        queue.put(value)
    }

    @Throws(InterruptedException::class)
    fun take(): Byte = queue.take()

    fun size(): Int = queue.size

    fun clear() {
        queue.clear()
    }
}

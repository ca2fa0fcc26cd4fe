/*
 * Sends a command, resends it while no frame has arrived, then keeps listening and hands each
 * decoded frame to the callback. execute needs a session set first, while the endpoint may stay
 * null, and it blocks the calling thread until replies stop.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IAsyncSubPackSessionCall
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A call whose reply comes in several frames: each frame is decoded and handed on as it arrives,
 * until none comes within the timeout.
 */
class AsyncSubPackSessionCall<T>(private val command: ICommand<T>) : IAsyncSubPackSessionCall<T> {
    private var session: ISession? = null
    private var endpoint: IEndPoint? = null
    private var retry = 0
    private var timeout = SessionCall.DEFAULT_TIMEOUT

    override fun session(session: ISession): IAsyncSubPackSessionCall<T> = apply { this.session = session }

    override fun setTo(endpoint: IEndPoint?): IAsyncSubPackSessionCall<T> = apply { this.endpoint = endpoint }

    override fun retry(retry: Int): IAsyncSubPackSessionCall<T> = apply { this.retry = maxOf(retry, 0) }

    override fun timeout(timeout: Long): IAsyncSubPackSessionCall<T> = apply { this.timeout = timeout }

    override fun execute(callback: SubscribeCallback<T>) {
        val session = session ?: throw IllegalArgumentException("no session")
        val received = AtomicBoolean(false)
        var left = retry
        val response = session.send(command, endpoint)
        response.getResultAsync(IResponse.ResponseCall { buffer ->
            received.set(true)
            // A frame that decodes to null still counts as received but is not passed on.
            command.onResult(buffer)?.let { callback.onReceived(it) }
        })
        try {
            // left drops only while nothing has arrived: with retry 2 and no reply, the command
            // goes out at 0, at one timeout and at two timeouts, three sends in all.
            while (!received.get() && left-- > 0) {
                Thread.sleep(timeout)
                if (!received.get()) session.send(command, endpoint)
            }
            // Always waits at least one more timeout, then goes on while await reports another
            // frame, first without blocking and then for up to timeout.
            do {
                Thread.sleep(timeout)
            } while (response.await(0) || response.await(timeout))
        } finally {
            // Runs even on an exception or interrupt, replacing this call's handler with null.
            response.getResultAsync(null)
        }
        // Only a call that got no frame at all fails; a reply that stops partway ends without an
        // error.
        if (!received.get()) throw CommandTimeoutException(command)
    }
}

/*
 * Runs one command synchronously over a session. Each attempt sends the command, waits up to
 * timeout on the reply slot that send returns, and decodes that slot's bytes through the command.
 * When every attempt times out it throws CommandTimeoutException.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITcpSessionCall
import com.ralranix.agri.operation.session.exception.CommandTimeoutException

/**
 * A call over a stream link: sends once per attempt and decodes the gathered reply.
 */
class TcpSessionCall<T>(private val command: ICommand<T>) : ITcpSessionCall<T> {
    private var session: ISession? = null
    private var endpoint: IEndPoint? = null
    private var retry = 0
    private var timeout = SessionCall.DEFAULT_TIMEOUT

    override fun session(session: ISession): ITcpSessionCall<T> = apply { this.session = session }

    override fun setTo(endpoint: IEndPoint?): ITcpSessionCall<T> = apply { this.endpoint = endpoint }

    /**
     * A negative count becomes 0, which still allows one send.
     */
    override fun retry(retry: Int): ITcpSessionCall<T> = apply { this.retry = maxOf(retry, 0) }

    override fun timeout(timeout: Long): ITcpSessionCall<T> = apply { this.timeout = timeout }

    override fun execute(): T? {
        val session = session ?: throw IllegalArgumentException("no session")
        var left = retry
        // retry counts extra sends. With retry 2, left is tested as 2, 1 and then 0 after the
        // first, second and third sends, so the third timeout ends the loop after three sends in
        // all.
        do {
            val response = session.send(command, endpoint)
            if (response.await(timeout)) return command.onResult(response.result)
        } while (left-- > 0)
        throw CommandTimeoutException(command)
    }
}

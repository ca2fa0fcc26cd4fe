package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IDispatcher
import com.ralranix.agri.operation.session.core.IResp
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Runs one session's calls one at a time, so two calls never wait on the same reply slot; queued
 * calls run in order on one worker thread.
 */
class Dispatcher : IDispatcher {
    private val lock = ReentrantLock(true)
    private val worker: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { Thread(it, "session-dispatcher").apply { isDaemon = true } }
    }

    override fun <T> execute(call: () -> IResp<T>): IResp<T> = lock.withLock { call() }

    override fun enqueue(task: Runnable) {
        worker.execute(task)
    }
}

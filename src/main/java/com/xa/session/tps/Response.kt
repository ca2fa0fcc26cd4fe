/*
 * Holds one reply for a request and hands it out in three ways: a blocking wait, a single async
 * callback, and a list of subscribers. setResult stores the bytes and releases a permit that await
 * consumes. setResultAsync stores them and calls the callback registered by getResultAsync without
 * touching the permit. Call reset before reuse so that stale permits and packs are cleared.
 */
package com.xa.session.tps

import android.util.Log
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class Response : IResponse{
    var id:Int = 0

    private var result = ByteArray(0)
    private var packs = mutableListOf<IPack>()
    /**
     * Starts with no permits, so await blocks until setResult runs; each setResult call adds one
     * permit.
     */
    private val semaphore = Semaphore(0)
    private var callback:IResponse.ResponseCall?=null
    
    private var callbackLock = ReentrantReadWriteLock()
    private var callbacks = mutableListOf<IResponse.SubscribeResultCallback>()

    override fun reset(){
        result = ByteArray(0)
        packs.clear()
        semaphore.drainPermits()
    }
    override fun await(timeoutMillions: Long): Boolean {
        return try {
            // Returns false both on timeout and when interrupted, since any exception is mapped to
            // false.
            semaphore.tryAcquire(timeoutMillions,TimeUnit.MILLISECONDS)
        } catch (e:Exception) {
            false
        }
    }
    override fun getResult(): ByteArray {
        return result
    }
    override fun getResultAsync(call: IResponse.ResponseCall) {
        this.callback = call
    }
    override fun getPacks(): MutableList<IPack> {
        return packs
    }
    override fun setResult(buffer: ByteArray) {
        result = buffer
        semaphore.release()
    }
    override fun setResultAsync(buffer: ByteArray) {
        result = buffer
        callback?.onResult(buffer)
    }
    override fun subscribe(callback: IResponse.SubscribeResultCallback) {
        callbackLock.write {
            callbacks.add(callback)
        }
    }
    override fun unsubscribe(callback: IResponse.SubscribeResultCallback) {
        callbackLock.write {
            callbacks.remove(callback)
        }
    }
    override fun dispatchSubscribe(buffer: ByteArray) {
        // Callbacks run under the read lock, so a callback must not subscribe or unsubscribe from
        // inside onResult: the write lock cannot be taken while this thread holds the read lock.
        callbackLock.read {
            callbacks.forEach {
                Log.d("xyq","callback: "+buffer.size+" bytes")
                it.onResult(buffer)
            }
        }
    }
}

/*
 * Builds and runs one command against a session. Setters record the session, endpoint, timeout,
 * retry count, dispatcher and trackers, then execute or enqueue hands the work to the dispatcher,
 * which runs executeCall. executeCall sends the command, waits on the returned IResponse for up to
 * timeout ms, resends on timeout until the retries are used up, and decodes the reply with the
 * command's onResult into a Resp. asyncCall(callback) instead collects every reply while resending
 * at a fixed interval until the retries run out or cancel is called. subscribe and unsubscribe
 * attach a listener to the session's response object for the command.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.IAsyncSubPackSessionCall
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IDispatcher
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IJustWaitCommand
import com.ralranix.agri.operation.session.core.ILogTracker
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.ITcpSessionCall
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

class SessionCall<T> : ISessionCall<T> {

    companion object {

        /**
         * This is the wait per attempt in ms; with DEFAULT_RETRY, one call can wait up to 4 × 200
         * ms plus the sleeps between attempts.
         */
        const val DEFAULT_TIMEOUT = 200L
        const val DEFAULT_ASYN_TIMEOUT = 10000L
        const val DEFAULT_RETRY = 3
        const val TAG = "SessionCall"

        /**
         * Stays null until DEBUG_LOG is assigned, so reads follow LinkGlobalSetting.DEBUG until
         * then; the override is shared by every SessionCall.
         */
        private var debugLogFlag: Boolean? = null
        var DEBUG_LOG: Boolean
            get() = debugLogFlag ?: LinkGlobalSetting.DEBUG
            set(value) {
                debugLogFlag = value
            }
    }



    private val command: ICommand<T>

    private var session: ISession? = null
    private var endpoint: IEndPoint? = null
    private var retryCount = DEFAULT_RETRY
    private var timeout: Long = DEFAULT_TIMEOUT

    private var asynTimeout = DEFAULT_ASYN_TIMEOUT

    private var noWait = false
    private var tracker: ITracker? = null

    /**
     * Set only by asyncCall(callback) and cleared by cancel(); it guards that method's resend loop
     * and is not read by executeCall.
     */
    private var isRunning = false


    private var dispatcher: IDispatcher? = null

    /**
     * Holds the callback registered by subscribe, so that unsubscribe can remove the same object.
     */
    private var subscribeResultCallback: IResponse.SubscribeResultCallback? = null

    constructor(command: ICommand<T>) {
        this.command = command
    }
    private var logTracker: ILogTracker? = null

    override fun logTracker(tracker: ILogTracker): ISessionCall<T> {
        logTracker = tracker
        return this
    }

    override fun dispatcher(dispatcher: IDispatcher): ISessionCall<T> {
        this.dispatcher = dispatcher
        return this
    }

    override fun session(session: ISession): ISessionCall<T> {
        this.session = session
        return this
    }

    override fun setTo(endpoint: IEndPoint?): ISessionCall<T> {
        this.endpoint = endpoint
        return this
    }

    override fun retry(retry: Int): ISessionCall<T> {
        // Negative counts are clamped to 0, which still leaves one attempt.
        retryCount = if (retry < 0) 0 else retry
        return this
    }

    override fun timeout(timeout: Long): ISessionCall<T> {
        this.timeout = timeout
        return this
    }

    override fun asyncTimeout(timeout: Long): ISessionCall<T> {
        this.asynTimeout = timeout
        return this
    }

    override fun execute(): IResp<T> {
        if (null==dispatcher){
            throw NullPointerException("Dispatcher == null")
        }
       // Requires the dispatcher to be set first; executeCall is passed to it as a lambda, and the
       // dispatcher's return value is this call's result.
       return dispatcher!!.execute{executeCall()}
    }



    override fun noWait(enabled: Boolean): ISessionCall<T> {
        noWait = enabled
        return this
    }

    override fun enqueue(callback: SessionCallback<T>) {
        if (null==dispatcher){
            throw NullPointerException("Dispatcher == null")
        }
        // EnqueueTask carries this call and the callback to the dispatcher.
        dispatcher!!.enqueue(EnqueueTask(this,callback))
    }

    override fun tcpCall(): ITcpSessionCall<T> {
        if (null == session) throw IllegalArgumentException("no session")
        // Copies only the timeout, session, endpoint and retry count; the dispatcher, trackers and
        // noWait are not carried over.
        return TcpSessionCall<T>(command)
                .timeout(timeout)
                .session(session!!)
                .setTo(endpoint)
                .retry(retryCount)
    }

    override fun asyncCall(callback: BroadCallback) {
        val session = this.session
        val endpoint = this.endpoint
        val deviceList = ArrayList<ByteArray>()

        // The callback receives onBroadStarted(false) before the exception reaches the caller.
        if (null == session) {
            callback.onBroadStarted(false)
            throw IllegalArgumentException("no session")
        } else {
            callback.onBroadStarted(true)
        }

        var retry = retryCount

        val deviceResponse = session.send(command, endpoint)

        // Every reply on this response is appended to deviceList and forwarded to onBroading while
        // the loop below runs, and the calling thread blocks for up to retryCount × timeout ms.
        deviceResponse.getResultAsync(object : IResponse.ResponseCall {
            override fun onResult(buffer: ByteArray) {
                onLog("recv device cloumns: " + buffer.size + ", buffer: " + HexString.valueOf(buffer))
                deviceList.add(buffer)
                callback.onBroading(buffer)
            }
        })

        // resend the command every timeout until the retries run out or cancel() is called
        isRunning = true
        while (retry-- > 0 && isRunning) {
            Thread.sleep(timeout)
            session.send(command, endpoint)
        }
        onLog("停止搜索")
        // Passing null replaces the listener registered above before the collected list is handed
        // to onBroadFinished.
        deviceResponse.getResultAsync(null)

        callback.onBroadFinished(deviceList)
        isRunning = false
    }

    override fun asyncCall(): IAsyncSubPackSessionCall<T> {
        if (null == session) throw IllegalArgumentException("no session")
        return AsyncSubPackSessionCall<T>(command)
                .timeout(timeout)
                .session(session!!)
                .setTo(endpoint)
                .retry(retryCount)
    }


    private fun debugLog(message: String) {
        if (DEBUG_LOG) Log.d(TAG, message)
    }

    @Throws(CommandTimeoutException::class, CommandException::class)
    internal fun executeCall(): IResp<T> {
        if (DEBUG_LOG) debugLog("===== START SESSION CALL ($command) =====")
        val session = session
        val endpoint = endpoint
        // Thrown before the try block, so it is not wrapped in CommandException.
        if (null == session) throw IllegalArgumentException("no session")
        // Attempts total retryCount + 1: with retryCount 3, retry goes 3→2→1→0 across attempts
        // with retryIndex 0, 1, 2 and 3, and the fifth check (0 > 0) ends the loop and throws the
        // timeout.
        var retry = retryCount
        val time = System.currentTimeMillis()
        try {
            do {
                Thread.sleep(3)
                val retryIndex = retryCount - retry
                if (retryIndex > 0) {
                    // Only retries add the extra 50 ms pause and report tracking status 401.
                    Thread.sleep(50)
                    onTracking(401)
                    onLog("$command retry $retryIndex")
                    if (DEBUG_LOG) debugLog("** RETRY $retryIndex **")
                }

                val response = when(command){
                    is IJustWaitCommand -> {
                        if (command.justWait()){
                            session.justWait(command)
                        }else{
                            session.send(command, endpoint)
                        }
                    }else -> {
                        session.send(command, endpoint)
                    }
                }

                if (noWait) {
                    // With noWait, the call returns after the first send with a null result,
                    // without waiting or retrying.
                    return Resp<T>(null)
                } else {
                    if (response.await(timeout)) {
                        onTracking(1)
                        // The raw reply bytes are decoded by the command; timeused counts from
                        // before the first attempt, so it includes retries and sleeps.
                        val respT = command.onResult(response.result)
                        return Resp<T>(respT).apply {
                            timeused = System.currentTimeMillis() - time
                        }
                    } else {
                        if (DEBUG_LOG) debugLog("TIMEOUT: $command")
                        onTracking(400)
                    }
                }
            } while (retry-- > 0)
            throw CommandTimeoutException(command)
        } catch (e: IOException) {
            // IO and interruption failures become CommandException, while an exhausted timeout
            // stays a CommandTimeoutException.
            throw CommandException(command, e)
        } catch (e: InterruptedException) {
            throw CommandException(command, e)
        } finally {
            if (DEBUG_LOG) debugLog("===== END SESSION CALL =====")
            if (DEBUG_LOG) debugLog(" ")
        }
    }

    override fun subscribe(callback: SubscribeCallback<T>) : ISessionCall<T> {
        session?.let {
            // Without a session this does nothing. Otherwise the delivered buffer is ignored:
            // response.result is decoded again, and null decodings are skipped.
            val response = it.getResponse(command, endpoint)
            val resultCallback = object : IResponse.SubscribeResultCallback {
                override fun onResult(buffer: ByteArray) {
                    command.onResult(response.result)?.let { t ->
                        callback.onReceived(t)
                    }
                }

            }
            response.subscribe(resultCallback)
            subscribeResultCallback = resultCallback
        }
        return this
    }

    override fun unsubscribe() : ISessionCall<T> {
        session?.let {
            val response = it.getResponse(command, endpoint)
            // Removes only the callback stored by the most recent subscribe.
            subscribeResultCallback?.let {sr ->
                response.unsubscribe(sr)
                subscribeResultCallback = null
            }
        }
        return this
    }

    override fun cancel() {
        // Ends only the resend loop of asyncCall(callback); execute and enqueue do not check this
        // flag.
        isRunning = false
    }



    override fun tracker(tracker: ITracker): ISessionCall<T> {
        this.tracker = tracker
        return this
    }

    private fun onTracking(status: Int) {
        tracker?.onTracking(command, endpoint, status)
    }

    private fun onLog(message:String){
        logTracker?.onLog(command,endpoint,message)
    }

    class Resp<T>(private val result: T?) : IResp<T> {

        override fun getBooleanResult(): Boolean {
                // Any null or non-Boolean result reads as false.
                return result as? Boolean ?: false
            }

        override fun getNotNullResult(): T {
                // Throws IllegalArgumentException instead of returning null.
                return result?:throw IllegalArgumentException("No Result")
            }

        override fun getResult(): T? {
            return this.result
        }

        /**
         * Milliseconds from the start of executeCall to the decoded reply; it stays 0 for noWait
         * results.
         */
        var timeused: Long = 0
        var rssi: Int = -120
    }
}

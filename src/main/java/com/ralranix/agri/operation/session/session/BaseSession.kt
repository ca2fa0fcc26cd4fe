/*
 * Base for sessions over one Link. It registers itself as the link's receive listener on
 * construction and forwards open, close and isOpened to the link. call() builds SessionCall
 * objects that carry this session, any trackers set so far and one shared Dispatcher. justWait and
 * getResponse(command, endPoint) only return a shared default Response until a subclass overrides
 * them.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import android.util.SparseArray
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.ILogTracker
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import java.util.concurrent.locks.ReentrantLock

abstract class BaseSession(private val link: Link) : ISession, ILink.OnReceivedListener {
    private var logTracker: ILogTracker? = null
    private var tracker: ITracker? = null
    /**
     * Holds one Response per command id, created on first lookup by getResponse(Int).
     */
    private val responses: SparseArray<IResponse> = SparseArray()
    private val dispatcher: Dispatcher = Dispatcher()
    private val defaultResponse = Response()

    protected fun getDefaultResponse(): IResponse = defaultResponse
    override fun initConfig() {
    }

    /**
     * The fields above are already set here, since Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    init {
        link.setOnReceivedListener(this)
    }

    companion object {
        /**
         * Lives in the companion object, so every session instance shares this one lock.
         */
        val sessionOperationLock = ReentrantLock()
    }


    override fun open() {
        link.open()
    }

    override fun close() {
        link.close()
    }


    override fun <T> justWait(command: ICommand<T>): IResponse {
        return defaultResponse
    }

    override fun <T> getResponse(command: ICommand<T>, endPoint: IEndPoint?): IResponse {
        return defaultResponse
    }

    override fun isOpened(): Boolean {
        return link.isOpen
    }


    /**
     * Lookups create and cache a Response on first use. For example, getResponse(5) first stores a
     * new Response with id 5, and every later call with 5 returns that same object.
     */
    fun getResponse(commandId: Int): IResponse {
        var response: IResponse? = responses[commandId]
        if (response == null) {
            response = Response().also {
                it.setId(commandId)
            }
            responses.put(commandId, response)
        }
        return response
    }

    /**
     * Trackers are attached only if set before this call, so a tracker set later does not reach
     * calls already built.
     */
    override fun <T> call(command: ICommand<T>): ISessionCall<T> {
        val sessionCall: ISessionCall<T> = SessionCall(command).session(this)
        if (tracker != null) {
            sessionCall.tracker(tracker!!)
        }
        if (logTracker != null) {
            sessionCall.logTracker(logTracker!!)
        }
        return sessionCall.dispatcher(dispatcher)
    }

    override fun getLink(): ILink {
        return link
    }


    fun setTracker(tracker: ITracker): BaseSession {
        this.tracker = tracker
        return this
    }

    fun setLogTracker(tracker: ILogTracker): BaseSession {
        logTracker = tracker
        return this
    }

    protected fun debug(msg: String) {
        // Logs only when the global DEBUG flag is on, tagged with the runtime subclass's simple
        // name.
        if (LinkGlobalSetting.DEBUG) {
            Log.d(this.javaClass.simpleName, msg)
        }
    }


}

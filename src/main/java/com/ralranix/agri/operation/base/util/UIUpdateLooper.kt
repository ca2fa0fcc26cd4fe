/*
 * Posts a UIUpdateEvent on the Bus from the main thread, first after 100 ms and then every
 * interval milliseconds, until it is stopped. start cancels any running timer first, so at most
 * one subscription posts at a time. Each tick reuses the same event object with a refreshed
 * timestamp.
 */
package com.ralranix.agri.operation.base.util

import com.ralranix.agri.operation.base.event.UIUpdateEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class UIUpdateLooper(private val interval: Long) {

    private var disposable: Disposable? = null

    private var event: UIUpdateEvent? = null

    fun start() {
        stop()
        event = UIUpdateEvent(System.currentTimeMillis())
        disposable = Observable
                .interval(100, interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (event != null) {
                        event!!.timestamp = System.currentTimeMillis()
                        Bus.post(event!!)
                    }
                }
    }

    fun stop() {
        // When nothing is running this does nothing, so the event is only cleared together with an
        // active subscription.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            disposable = null
            event = null
        }
    }
}

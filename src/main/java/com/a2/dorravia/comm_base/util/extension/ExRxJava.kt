/*
 * Makes an Observable subscribe and unsubscribe on the io scheduler and deliver its items on the
 * Android main thread.
 */
package com.a2.dorravia.comm_base.util.extension

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.applySchedulers(): Observable<T> {
    return this.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/*
 * Adds a nullable Disposable to a CompositeDisposable with infix syntax and does nothing for null.
 */
@file:JvmName("BaseViewModelKt")

package com.ralranix.agri.operation.base.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun CompositeDisposable.add(d: Disposable?) {
    d?.let { add(d) }
}

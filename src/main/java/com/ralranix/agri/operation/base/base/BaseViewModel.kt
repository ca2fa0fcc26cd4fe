/*
 * Gives view models a CompositeDisposable and an AbstractTask list that subclasses fill; onCleared
 * disposes every held subscription, cancels each task and then empties the list.
 */
package com.ralranix.agri.operation.base.base

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel

import com.ralranix.agri.operation.base.util.executor.AbstractTask

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    protected val mDisposable = CompositeDisposable()

    protected val mTask = ArrayList<AbstractTask<*>>()

    override fun onCleared() {
        super.onCleared()
        Log.d("+++++", "${javaClass.simpleName} -> onCleared()")
        mDisposable.clear()
        mTask.forEach {
            it.cancel()
        }
        mTask.clear()
    }
}

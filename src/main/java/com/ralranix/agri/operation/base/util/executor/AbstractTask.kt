/*
 * Runs a background job on the io scheduler and delivers its outcome on the main thread, both to
 * overridable hooks and to one optional callback per phase. Loading, success and error states are
 * also mirrored into a LiveData of Resource. start resets the flags, fires the prepare steps and
 * subscribes, while cancel disposes that subscription. A subclass supplies run and may override
 * beforeRun and the hooks.
 */
package com.ralranix.agri.operation.base.util.executor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.ralranix.agri.operation.base.exception.ExceptionHandle

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class AbstractTask<RESULT> {

    var isCancelled = false
    private val result = MediatorLiveData<Resource<RESULT>>()
    private var mTaskSubscription: Disposable? = null
    private var mPrepareAction: Action<Void?>? = null
    private var mSuccessAction: Action<RESULT>? = null
    private var mErrorAction: Action<Throwable>? = null
    private var mCancelAction: Action<Void?>? = null

    private var mRunning = false
    private var mSuccessful = false
    private var mHasError = false

    /**
     * Turns false once cancel is called even though mRunning stays set, so a cancelled task can be
     * started again.
     */
    val isRunning: Boolean
        get() = !isCancelled && mRunning

    val disposable: Disposable?
        get() = mTaskSubscription

    /**
     * Each subscription calls beforeRun and run again on an io thread. A null result emits nothing
     * and only completes, and an exception from run reaches subscribers as an error.
     */
    private val observable = Observable.create(object : ObservableOnSubscribe<RESULT> {
        override fun subscribe(e: ObservableEmitter<RESULT>) {
            beforeRun()
            run()?.run { e.onNext(this) }
            e.onComplete()
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())

    /**
     * do something on task work thread before the run method
     */
    open fun beforeRun() {}

    /**
     * do the task background jon in this function
     *
     * @return return the result of this task
     */
    @Throws(Exception::class)
    protected abstract fun run(): RESULT?

    /**
     * call this function to start this task
     */
    fun start(): AbstractTask<RESULT> {
        // Rejects a second start while a run is in flight; after success, error, empty completion
        // or cancel the task may be restarted.
        if (isRunning) {
            throw IllegalStateException("task is already started")
        }
        mSuccessful = false
        isCancelled = false
        mHasError = false
        mRunning = true
        // Runs on the caller's thread and sets the LiveData value directly, so start has to be
        // called on the main thread.
        onPrepare()
        mPrepareAction?.call(null)
        mTaskSubscription = observable.singleElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                // Cancel hooks fire only when cancel set the flag before any result or error was
                // delivered.
                if (!mSuccessful && !mHasError && isCancelled) {
                    this.onCancelled()
                    mCancelAction?.run { this.call(null) }
                }
            }
            .subscribe({
                mRunning = false
                mSuccessful = true
                onSuccess(it)
                mSuccessAction?.run { this.call(it) }
            }, {
                mRunning = false
                mHasError = true
                mSuccessful = false
                onError(it)
                mErrorAction?.run { this.call(it) }
            }, {
                mRunning = false
            })
        return this
    }


    open fun cancel() {
        isCancelled = true
        mTaskSubscription?.dispose()
    }

    /**
     * Each setter keeps one callback, replaces any earlier one and returns this for chaining.
     */
    fun onPrepare(action: Action<Void?>): AbstractTask<RESULT> {
        this.mPrepareAction = action
        return this
    }

    fun onSuccess(action: Action<RESULT>): AbstractTask<RESULT> {
        this.mSuccessAction = action
        return this
    }

    fun onError(action: Action<Throwable>): AbstractTask<RESULT> {
        this.mErrorAction = action
        return this
    }

    fun onCancelled(action: Action<Void?>): AbstractTask<RESULT> {
        this.mCancelAction = action
        return this
    }

    /**
     * before run, do UI operation
     */
    open fun onPrepare() {
        setValue(Resource.loading(null))
    }

    /**
     * called on the main thread with the result, can UI operation
     *
     * @param result result of run method return
     */
    open fun onSuccess(result: RESULT) {
        setValue(Resource.success(result))
    }

    /**
     * catch a throwable when run the task
     *
     * @param error [Throwable]
     */
    open fun onError(error: Throwable) {
        setValue(Resource.error(ExceptionHandle.handleException(error), null, error))
    }

    open fun onCancelled() {}

    /**
     * Also starts a fresh run when a previous run has finished.
     */
    fun asLiveData(): LiveData<Resource<RESULT>> {
        if (!isRunning) {
            start()
        }
        return result
    }

    /**
     * Subscribing to this runs the job again but bypasses start's flags, hooks and LiveData.
     */
    fun asObserver(): Observable<RESULT> {
        return observable
    }

    private fun setValue(newValue: Resource<RESULT>?) {
        // Skips a value equal to the current one so that observers are not notified of a repeat.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    fun interface Action<T> {
        fun call(t: T?)
    }
}

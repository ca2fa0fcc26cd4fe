/*
 * Runs a background job on a new RxJava thread each time start is called. Progress, success, error
 * and interruption go to subclass hooks and to chained callbacks, on the Android main thread or,
 * off Android, on a single scheduler. Callers register callbacks with before, progress, success,
 * error and interrupted, then call start; the job is onTaskRun, which may call publishProgress
 * from its own thread. Each start creates a fresh progress subject and resets the cancelled,
 * success and error flags, which the result and dispose handlers read. cancel disposes both
 * subscriptions, and a run that had not yet finished reports an interruption.
 */
package com.ralranix.agri.common.executor

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

open class ProgressTask<PROGRESS : Any, RESULT : Any> : ITask {
    private var progressDisposable: Disposable? = null
    private var progressPublishSubject: PublishSubject<PROGRESS>? = null
    /**
     * Inheritable, so threads started inside onTaskRun also publish into the subject of the start
     * that launched them rather than into a later start's subject.
     */
    private val runSubject = InheritableThreadLocal<PublishSubject<PROGRESS>>()
    private var disposable: Disposable? = null
    private var running = false
    /**
     * These three flags are reset by each start and read by the result handlers and the dispose
     * hook.
     */
    internal var isSuccess = false
    internal var isCancelled = false
    internal var hasError = false
    private var beforeAction: (() -> Unit)? = null
    private var progressAction: ((PROGRESS) -> Unit)? = null
    private var successAction: ((RESULT) -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null

    internal var interruptedAction: (() -> Unit)? = null

    fun isRunning(): Boolean {
        // Also false before the first start. running is cleared on success or error, so a finished
        // task can be started again. It is read from the flags alone, as SimpleTask does: the run's
        // thread may ask before start() has stored the disposable.
        return running && !isCancelled
    }


    open fun start(): ProgressTask<PROGRESS, RESULT> {
        // Cancelling clears isRunning, so a cancelled task may be started again while its old
        // thread still runs.
        if (isRunning()) {
            throw IllegalStateException("already started")
        }
        isCancelled = false
        isSuccess = false
        hasError = false
        running = true

        val subject = PublishSubject.create<PROGRESS>()
        progressPublishSubject = subject
        // Errors in the progress stream are only printed; they never reach onTaskError.
        progressDisposable = subject
                .observeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
                .subscribe({
                    onTaskProgress(it)
                    progressAction?.invoke(it)
                }, { it.printStackTrace() })

        // Both before-hooks run synchronously on the caller's thread, ahead of the job being
        // subscribed.
        onTaskBefore()
        beforeAction?.invoke()
        disposable = Maybe.create<RESULT> {
            // The run's own thread (and those it starts) publish into this start's subject.
            runSubject.set(subject)
            try {
                it.onSuccess(onTaskRun())
            } catch (e: Exception) {
                // When the task has been cancelled, the exception is swallowed and the Maybe never
                // signals.
                if (!isCancelled) {
                    //任务未取消时才上报异常
                    it.onError(e)
                }
            }
        }.subscribeOn(Schedulers.newThread())
                .observeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
                .unsubscribeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
                .doOnDispose {
                    // Only a dispose that comes before any result counts. isCancelled is captured
                    // here, and the hooks are posted through a new thread to the delivery
                    // scheduler.
                    if (!isSuccess && !hasError) {
                        Single.just(isCancelled)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
                                .subscribe { it: Boolean ->
                                    if (it) {
                                        onTaskInterrupted()
                                        interruptedAction?.invoke()
                                    }
                                }
                    }
                }
                .subscribe({
                    // A result that races with cancel is dropped, so success and interruption are
                    // never both reported.
                    if (!isCancelled) {
                        running = false
                        isSuccess = true
                        onTaskSuccess(it)
                        successAction?.invoke(it)
                    }
                }, {
                    if (!isCancelled) {
                        running = false
                        isSuccess = false
                        hasError = true
                        onTaskError(it)
                        errorAction?.invoke(it)
                    }
                })
        return this
    }

    open fun cancel() {
        // Set before disposing, because the dispose hook reads this flag to decide whether to
        // report an interruption.
        isCancelled = true
        progressDisposable?.dispose()
        disposable?.dispose()
    }

    /**
     * Outside a run thread, progress goes to the latest start's subject; before the first start,
     * nothing is sent.
     */
    fun publishProgress(progress: PROGRESS) {
        (runSubject.get() ?: progressPublishSubject)?.onNext(progress)
    }

    /**
     * Each setter replaces any earlier callback of its kind and returns this for chaining.
     */
    fun before(action: () -> Unit): ProgressTask<PROGRESS, RESULT> {
        beforeAction = action
        return this
    }

    fun progress(action: (PROGRESS) -> Unit): ProgressTask<PROGRESS, RESULT> {
        progressAction = action
        return this
    }

    fun success(action: (RESULT) -> Unit): ProgressTask<PROGRESS, RESULT> {
        successAction = action
        return this
    }

    fun error(action: (Throwable) -> Unit): ProgressTask<PROGRESS, RESULT> {
        errorAction = action
        return this
    }

    fun interrupted(action: () -> Unit): ProgressTask<PROGRESS, RESULT> {
        interruptedAction = action
        return this
    }

    /**
     * Must be overridden; the default throws.
     */
    protected open fun onTaskRun(): RESULT {
        throw NotImplementedError()
    }

    open fun onTaskBefore() {

    }

    open fun onTaskSuccess(result: RESULT) {

    }

    open fun onTaskProgress(progress: PROGRESS) {

    }

    open fun onTaskError(error: Throwable) {

    }

    open fun onTaskInterrupted() {

    }

    /**
     * The proxy maps the generic start and stop onto start and cancel.
     */
    private val proxy = object : ITaskProxy {
        override fun start() {
            this@ProgressTask.start()
        }

        override fun stop() {
            this@ProgressTask.cancel()
        }
    }

    override fun getProxy(): ITaskProxy {
        return proxy
    }
}

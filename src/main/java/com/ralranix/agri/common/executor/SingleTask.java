/*
 * Runs one unit of work per start() on a fresh RxJava thread and hands the outcome to callbacks
 * set through the fluent before, success, error and interrupted setters. start() resets the two
 * volatile flags and calls the before callback on the caller's thread. It then subscribes a Maybe
 * whose body calls onTaskRun(). Outcomes are observed on the Android main thread, or on RxJava's
 * single scheduler on a plain JVM. cancel() sets cancelled and disposes the subscription, and each
 * delivery path checks cancelled before it calls a callback.
 */
package com.ralranix.agri.common.executor;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Runs its action once per start() on a new thread and delivers success or error on the main
 * thread. Results and errors that arrive after cancel() are dropped.
 */
public class SingleTask<RESULT> implements ITask {
    /**
     * Null when built through the protected constructor, so such subclasses must override
     * onTaskRun() rather than rely on the default body.
     */
    private final Function1<? super SingleTask<?>, ? extends RESULT> action;
    private Disposable disposable;
    private volatile boolean running = false;
    /**
     * Both flags are volatile because start() and cancel() write them on the caller's thread while
     * the worker and observer threads read them.
     */
    private volatile boolean cancelled = false;
    private Function0<Unit> beforeAction;
    private Function1<? super RESULT, Unit> successAction;
    private Function1<? super Throwable, Unit> errorAction;
    private Function0<Unit> interruptedAction;

    public SingleTask(Function1<? super SingleTask<?>, ? extends RESULT> action) {
        this.action = action;
    }

    /** For subclasses that do their work in onTaskRun(). */
    protected SingleTask() {
        this(null);
    }

    /** The work of one start(), run off the main thread. */
    protected RESULT onTaskRun() throws Exception {
        return action.invoke(this);
    }

    public boolean isRunning() {
        // A task stops counting as running once it is cancelled, so start() may be called again
        // right after cancel(), even while the old work is still on its thread.
        return running && !cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public SingleTask<RESULT> start() {
        if (isRunning()) {
            throw new IllegalStateException("already started");
        }
        // Clearing cancelled lets a cancelled or finished task be started again; the new
        // subscription replaces the old disposable.
        cancelled = false;
        running = true;
        if (beforeAction != null) {
            beforeAction.invoke();
        }
        // A null result completes the Maybe empty; success is then called with null.
        disposable = Maybe.<RESULT>create(emitter -> {
            try {
                RESULT result = onTaskRun();
                if (result == null) {
                    emitter.onComplete();
                } else {
                    emitter.onSuccess(result);
                }
            } catch (Throwable e) {
                // Errors after cancel or disposal are dropped here and never reach onError or the
                // error callback.
                if (!cancelled && !emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(Task.ANDROID_PLATFORM ? AndroidSchedulers.mainThread() : Schedulers.single())
                .subscribe(result -> onResult(result), error -> {
                    // running is cleared before the callback runs, so the callback may call
                    // start() again without the already-started check throwing.
                    running = false;
                    if (!cancelled && errorAction != null) {
                        errorAction.invoke(error);
                    }
                }, () -> onResult(null));
        return this;
    }

    private void onResult(RESULT result) {
        // Cleared first for the same reason as in the error path, so a success callback can
        // restart the task.
        running = false;
        if (!cancelled && successAction != null) {
            successAction.invoke(result);
        }
    }

    public void cancel() {
        // Read before the flags change, so interrupted fires only for a task that was still in
        // flight; cancelling an idle or finished task just marks it cancelled.
        boolean wasRunning = isRunning();
        cancelled = true;
        running = false;
        if (disposable != null) {
            disposable.dispose();
        }
        if (wasRunning && interruptedAction != null) {
            interruptedAction.invoke();
        }
    }

    public SingleTask<RESULT> before(Function0<Unit> action) {
        beforeAction = action;
        return this;
    }

    public SingleTask<RESULT> success(Function1<? super RESULT, Unit> action) {
        successAction = action;
        return this;
    }

    public SingleTask<RESULT> error(Function1<? super Throwable, Unit> action) {
        errorAction = action;
        return this;
    }

    public SingleTask<RESULT> interrupted(Function0<Unit> action) {
        interruptedAction = action;
        return this;
    }

    /**
     * Through the proxy, stop() maps to cancel(), so the interrupted callback fires as it would
     * for a direct cancel.
     */
    private final ITaskProxy proxy = new ITaskProxy() {
        @Override
        public void start() {
            SingleTask.this.start();
        }

        @Override
        public void stop() {
            SingleTask.this.cancel();
        }
    };

    @Override
    public ITaskProxy getProxy() {
        return proxy;
    }
}

/*
 * Runs run() once per start() on a fresh thread through an RxJava Maybe. Its result, error and
 * published progress are delivered on the main thread, or on one shared background thread when
 * Task.ANDROID_PLATFORM is false. Callbacks are set fluently beforehand, and start() calls prepare
 * on the caller's thread before subscribing. The volatile flags running and cancelled are shared
 * between threads; cancel() disposes both subscriptions, and every delivery checks cancelled.
 */
package com.ralranix.agri.common.executor;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * A task whose run() works on a new thread and may publish progress; progress, success and error
 * reach their actions on the main thread. The prepare action runs in start(), before run(); nothing
 * but the cancelled action is delivered after cancel().
 */
public abstract class SimpleTask<PROGRESS, RESULT> implements ITask {

    public interface Action<T> {
        void call(T value);
    }

    private Disposable disposable;
    private Disposable progressDisposable;
    private volatile boolean running = false;
    private volatile boolean cancelled = false;
    private PublishSubject<PROGRESS> progressSubject;
    /**
     * Inheritable, so threads started inside run() also find the subject of their run when they
     * call publishProgress.
     */
    private final ThreadLocal<PublishSubject<PROGRESS>> runSubject = new InheritableThreadLocal<>();
    private Action<PROGRESS> progressAction;
    private Action<RESULT> successAction;
    private Action<Throwable> errorAction;
    private Action<Void> prepareAction;
    private Action<Void> cancelledAction;

    protected abstract RESULT run() throws Exception;

    public boolean isRunning() {
        // Checks both flags, so a cancelled task reads as not running even if its worker thread
        // has not returned yet.
        return running && !cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public SimpleTask<PROGRESS, RESULT> start() {
        if (isRunning()) {
            // A second start while running throws. After success, error or cancel the task may be
            // started again, and each start gets a new subject.
            throw new IllegalStateException("already started");
        }
        cancelled = false;
        running = true;
        if (prepareAction != null) {
            // Called with null on the thread that called start, before any work is scheduled.
            prepareAction.call(null);
        }
        final PublishSubject<PROGRESS> subject = PublishSubject.create();
        progressSubject = subject;
        progressDisposable = subject
                .observeOn(Task.ANDROID_PLATFORM ? AndroidSchedulers.mainThread() : Schedulers.single())
                .subscribe(p -> {
                    if (!cancelled && progressAction != null) {
                        progressAction.call(p);
                    }
                }, Throwable::printStackTrace);
        // A null result completes the Maybe empty; success is then called with null.
        disposable = Maybe.<RESULT>create(emitter -> {
            runSubject.set(subject);
            try {
                RESULT result = run();
                if (result == null) {
                    emitter.onComplete();
                } else {
                    emitter.onSuccess(result);
                }
            } catch (Throwable e) {
                // After cancel the error is dropped. Calling onError on a disposed emitter would
                // send it to RxJava's global error handler, so the check comes first.
                if (!cancelled && !emitter.isDisposed()) {
                    emitter.onError(e);
                }
            } finally {
                // Clears this thread's subject once run returns, so the thread no longer holds it.
                runSubject.remove();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(Task.ANDROID_PLATFORM ? AndroidSchedulers.mainThread() : Schedulers.single())
                .subscribe(this::onResult, error -> {
                    // running is also cleared on error, so the task can be started again.
                    running = false;
                    if (!cancelled && errorAction != null) {
                        errorAction.call(error);
                    }
                }, () -> onResult(null));
        return this;
    }

    private void onResult(RESULT result) {
        // running is cleared before the success action, so that action may call start() again
        // without it throwing.
        running = false;
        if (!cancelled && successAction != null) {
            successAction.call(result);
        }
    }

    public void cancel() {
        cancelled = true;
        running = false;
        // The null checks let cancel() run before any start(). cancelledAction runs on the
        // caller's thread even if the task never started or had already finished.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        if (disposable != null) {
            disposable.dispose();
        }
        if (cancelledAction != null) {
            cancelledAction.call(null);
        }
    }

    public void publishProgress(PROGRESS progress) {
        // From run's thread or its children, the thread-local subject is used; from any other
        // thread it falls back to the subject of the latest start. A null progress, or a task
        // never started, publishes nothing.
        PublishSubject<PROGRESS> subject = runSubject.get();
        if (subject == null) {
            subject = progressSubject;
        }
        if (subject != null && progress != null) {
            subject.onNext(progress);
        }
    }

    public SimpleTask<PROGRESS, RESULT> onPrepare(Action<Void> action) {
        prepareAction = action;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onCancelled(Action<Void> action) {
        cancelledAction = action;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onProgress(Action<PROGRESS> action) {
        progressAction = action;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onSuccess(Action<RESULT> action) {
        successAction = action;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onError(Action<Throwable> action) {
        errorAction = action;
        return this;
    }

    /**
     * One proxy serves the task for its whole life: its start calls start(), and its stop calls
     * cancel().
     */
    private final ITaskProxy proxy = new ITaskProxy() {
        @Override
        public void start() {
            SimpleTask.this.start();
        }

        @Override
        public void stop() {
            SimpleTask.this.cancel();
        }
    };

    @Override
    public ITaskProxy getProxy() {
        return proxy;
    }
}

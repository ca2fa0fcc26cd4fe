/*
 * Runs the subclass's run method on a new thread for each start and delivers progress, success,
 * error and cancellation on the Android main thread. Each event goes first to the protected hook,
 * then to the optional Action set through the matching fluent setter. onPrepare runs before the
 * background work begins. A null result from run is reported as a NullPointerException error.
 * cancel disposes both subscriptions, and the cancel hooks fire only when the run had neither
 * succeeded nor failed.
 */
package com.ralranix.agri.operation.base.util.executor;

import android.util.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public abstract class AbstractProgressTask<PROGRESS, RESULT> {

    private PublishSubject<PROGRESS> mProgressObservable = PublishSubject.create();
    /**
     * Holds the progress subject of the start whose run set it. Being inheritable, it is also seen
     * by threads that run creates afterwards.
     */
    private final ThreadLocal<PublishSubject<PROGRESS>> mRunProgressObservable = new InheritableThreadLocal<>();
    private Disposable mTaskSubscription;
    private Disposable mProgressSubscription;

    private boolean mRunning = false;
    private boolean mSuccessful;
    private boolean mCancelled;
    private boolean mHasError = false;

    private Action<Void> mPrepareAction;
    private Action<PROGRESS> mProgressAction;
    private Action<RESULT> mSuccessAction;
    private Action<Throwable> mErrorAction;
    private Action<Void> mCancelAction;

    protected void beforeRun() {
    }

    protected abstract RESULT run()throws Exception;

    protected void onPrepare() {
    }

    protected void onProgress(PROGRESS progress) {
    }

    protected void onSuccess(RESULT result) {
    }

    protected void onError(Throwable throwable) {
    }

    protected void onCancelled() {
    }

    public void start() {
        if (isRunning()) {
            throw new IllegalStateException("already started");
        }

        mSuccessful = false;
        mCancelled = false;
        mHasError = false;
        mRunning = true;

        // The progress subscription is created on the first start and again after it was disposed.
        if (mProgressSubscription == null || mProgressSubscription.isDisposed()) {
            // A fresh subject, so a cancelled run that still works publishes into the old one.
            mProgressObservable = PublishSubject.create();
            mProgressSubscription = mProgressObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(progress -> {
                        onProgress(progress);
                        if (mProgressAction != null) {
                            mProgressAction.call(progress);
                        }
                    }, throwable -> {
                        Log.e("DEBUG", throwable.toString());
                    });
        }

        onPrepare();
        if (mPrepareAction != null) {
            mPrepareAction.call(null);
        }

        // Copied to a local so the background lambda keeps this start's subject even if a later
        // start replaces the field.
        final PublishSubject<PROGRESS> progressObservable = mProgressObservable;
        mTaskSubscription = Single.<RESULT>create(e -> {
                    // The run's own thread (and those it starts) publish into this start's subject.
                    mRunProgressObservable.set(progressObservable);
                    this.beforeRun();
                    RESULT result = this.run();
                    if (result == null) {
                        e.onError(new NullPointerException());
                    } else {
                        e.onSuccess(result);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    // These flags stop the cancel hooks from firing when cancel is called after
                    // the run has already succeeded or failed.
                    if (!mSuccessful && !mHasError && mCancelled) {
                        this.onCancelled();
                        if (mCancelAction != null) {
                            mCancelAction.call(null);
                        }
                    }
                })
                .subscribe(result -> {
                    mRunning = false;
                    mSuccessful = true;
                    this.onSuccess(result);
                    if (mSuccessAction != null) {
                        mSuccessAction.call(result);
                    }
                }, error -> {
                    mRunning = false;
                    mHasError = true;
                    mSuccessful = false;
                    this.onError(error);
                    if (mErrorAction != null) {
                        mErrorAction.call(error);
                    }
                });
    }

    /**
     * Turns false as soon as cancel is called, even while run is still executing on its thread, so
     * start may begin a new run at that point.
     */
    public boolean isRunning() {
        return !mCancelled && mRunning;
    }

    /**
     * The flag is set before disposing so the doOnDispose check sees a cancelled task. The
     * progress subscription is disposed too, which makes the next start build a new subject and
     * subscriber.
     */
    public void cancel() {
        mCancelled = true;
        if (mTaskSubscription != null) {
            mTaskSubscription.dispose();
        }
        if (mProgressSubscription != null) {
            mProgressSubscription.dispose();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Threads started from a run use that start's subject. Any other thread, such as the main
     * thread, has no value here and falls back to the current field.
     */
    public void publishProgress(PROGRESS progress) {
        PublishSubject<PROGRESS> progressObservable = mRunProgressObservable.get();
        (progressObservable != null ? progressObservable : mProgressObservable).onNext(progress);
    }

    /**
     * Each setter replaces the single stored callback and returns this for chaining. Callbacks are
     * read only when events arrive, so one set after start still applies to later events.
     */
    public AbstractProgressTask<PROGRESS, RESULT> onPrepare(Action<Void> action) {
        mPrepareAction = action;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onProgress(Action<PROGRESS> action) {
        mProgressAction = action;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onSuccess(Action<RESULT> action) {
        mSuccessAction = action;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onError(Action<Throwable> action) {
        mErrorAction = action;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onCancelled(Action<Void> action) {
        mCancelAction = action;
        return this;
    }

    public interface Action<T> {
        void call(T t);
    }
}

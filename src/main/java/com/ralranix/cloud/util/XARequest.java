/*
 * Wraps a Retrofit call whose body is an XagApiResult envelope. Callers set the optional onSuccess
 * and onError callbacks, which return the same request so calls can be chained, and set both
 * before calling enqueue(). execute() can also be called directly on a thread that is allowed to
 * block.
 */
package com.ralranix.cloud.util;

import com.ralranix.cloud.agri.exception.AgriApiException;
import com.ralranix.cloud.agri.exception.AuthApiException;
import com.ralranix.cloud.agri.model.XagApiResult;
import com.ralranix.cloud.util.exception.XAHttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one cloud call and unwraps its envelope: execute() returns the data of a status 200 reply and
 * throws for anything else; enqueue() does the same on a background thread and hands the outcome to
 * the callbacks there.
 */
public class XARequest<T> {

    /**
     * One cached pool is shared by all requests: idle threads are reused, and a new thread starts
     * whenever all of them are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Call<? extends XagApiResult<T>> call;
    private Function1<? super T, Unit> successAction;
    private Function1<? super Throwable, Unit> errorAction;

    public XARequest(Call<? extends XagApiResult<T>> call) {
        this.call = call;
    }

    public XARequest<T> onSuccess(Function1<? super T, Unit> action) {
        this.successAction = action;
        return this;
    }

    public XARequest<T> onError(Function1<? super Throwable, Unit> action) {
        this.errorAction = action;
        return this;
    }

    public T execute() throws Exception {
        Response<? extends XagApiResult<T>> response = call.execute();
        // A non-2xx HTTP code becomes an XAHttpException before the body is looked at.
        if (!response.isSuccessful()) {
            throw new XAHttpException(response.code(), response.message());
        }
        XagApiResult<T> result = response.body();
        if (result == null) {
            throw new XAHttpException(response.code(), "no body");
        }
        int status = result.getStatus();
        if (status == 200) {
            return result.getData();
        }
        // Statuses 4301 to 4305 inclusive mean the token was rejected. For example, 4303 throws
        // AuthApiException, while 4306 or 500 throws AgriApiException.
        if (status >= 4301 && status <= 4305) {
            throw new AuthApiException(status, result.getMessage());
        }
        throw new AgriApiException(status, result.getMessage());
    }

    public void enqueue() {
        EXECUTOR.execute(() -> {
            T data;
            try {
                data = execute();
            } catch (Throwable t) {
                if (errorAction != null) {
                    errorAction.invoke(t);
                }
                return;
            }
            // successAction runs outside the try block, so an exception it throws does not reach
            // errorAction.
            if (successAction != null) {
                successAction.invoke(data);
            }
        });
    }
}

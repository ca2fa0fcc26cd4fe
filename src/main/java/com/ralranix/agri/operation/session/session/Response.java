/*
 * Holds the reply to one command id. setResult stores the bytes, adds a semaphore permit that a
 * blocked await takes, then calls the async callback. dispatchSubscribe passes bytes to each
 * subscriber. reset clears the bytes, the packs and any permits, so a reply left over from an
 * earlier exchange cannot answer the next await.
 */
package com.ralranix.agri.operation.session.session;

import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.core.IResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The reply slot of one command id: a reply wakes the waiting call, reaches the async callback and
 * every subscriber.
 */
public class Response implements IResponse {
    private int id;
    private volatile byte[] result;
    private final List<IPack> packs = new ArrayList<>();
    /**
     * Starts with no permits. Each setResult adds one and each successful await takes one, so two
     * replies that arrive before an await leave two permits until reset drains them.
     */
    private final Semaphore semaphore = new Semaphore(0);
    private volatile ResponseCall callback;
    /**
     * Copy-on-write, so subscribers may be added or removed while dispatchSubscribe is iterating.
     */
    private final List<SubscribeResultCallback> subscribers = new CopyOnWriteArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void reset() {
        result = null;
        synchronized (packs) {
            packs.clear();
        }
        semaphore.drainPermits();
    }

    @Override
    public boolean await(long timeoutMillis) {
        try {
            return semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees the interruption; the
            // wait then counts as timed out.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public byte[] getResult() {
        return result;
    }

    @Override
    public void setResult(byte[] buffer) {
        result = buffer;
        semaphore.release();
        ResponseCall call = callback;
        if (call != null) call.onResult(buffer);
    }

    @Override
    public void getResultAsync(ResponseCall call) {
        this.callback = call;
    }

    /**
     * Stores the bytes and forwards them to the async callback but adds no permit, so a thread
     * blocked in await is not woken by it.
     */
    @Override
    public void setResultAsync(byte[] buffer) {
        result = buffer;
        ResponseCall call = callback;
        if (call != null) call.onResult(buffer);
    }

    @Override
    public List<IPack> getPacks() {
        return packs;
    }

    @Override
    public void subscribe(SubscribeResultCallback callback) {
        subscribers.add(callback);
    }

    @Override
    public void unsubscribe(SubscribeResultCallback callback) {
        subscribers.remove(callback);
    }

    @Override
    public void dispatchSubscribe(byte[] buffer) {
        for (SubscribeResultCallback subscriber : subscribers) {
            subscriber.onResult(buffer);
        }
    }
}

/*
 * Turns a press on a view into a stream of repeated clicks. One click fires at once on touch-down,
 * and the listener then posts itself on the view to poll how long the press has lasted, firing
 * more clicks at a rate that speeds up the longer the finger stays down. The pressed view and the
 * down time are shared between onTouch and run, and clearing the view on release is what stops the
 * polling loop.
 */
package com.ralranix.agri.operation.component.route.drawer.border;

import android.view.MotionEvent;
import android.view.View;

import javax.annotation.Nullable;

/**
 * 可连续操作的触摸事件监听
 */
public class LongPressRepeatTouchListener implements View.OnTouchListener, Runnable {
    /**
     * Press phases in milliseconds: past 250 ms, clicks repeat at least 80 ms apart; past 1000 ms,
     * at least 40 ms apart.
     */
    private static final int LONG_PRESS_TIME = 250;
    private static final int LONG_EVENT_INTERVAL = 80;
    private static final int VERY_LONG_PRESS_TIME = 1000;
    private static final int VERY_LONG_EVENT_INTERVAL = 40;

    private View mView;
    private long mDownTime;
    /**
     * Starts at 0, so the first poll that reaches a repeating phase fires at once, because the gap
     * from this epoch-based value is huge.
     */
    private long mLastEventTime = 0;
    private OnLongPressRepeatListener mOnLongPressRepeatListener;

    public LongPressRepeatTouchListener(OnLongPressRepeatListener onLongPressRepeatListener) {
        this.mOnLongPressRepeatListener = onLongPressRepeatListener;
    }

    public void setOnLongPressRepeatListener(OnLongPressRepeatListener onLongPressRepeatListener) {
        this.mOnLongPressRepeatListener = onLongPressRepeatListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mView = v;
                if (this.mOnLongPressRepeatListener != null) {
                    this.mOnLongPressRepeatListener.onLongPressRepeatClick(mView);
                }
                mDownTime = System.currentTimeMillis();
                mView.postDelayed(this, LONG_EVENT_INTERVAL);
                // Consuming the down event is what lets the view deliver the later up or cancel to
                // this listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mView = null;
                mDownTime = 0;
                // Removing the pending post stops the loop, and run also returns early when mView
                // is null.
                v.removeCallbacks(this);
                if (this.mOnLongPressRepeatListener != null) {
                    this.mOnLongPressRepeatListener.onLongPressRelease(v);
                }
                return false;
        }
        return false;
    }

    @Override
    public void run() {
        if (mView == null)
            return;
        // Example: held 500 ms with the last click 90 ms ago, the 80 ms phase fires and the next
        // poll is posted 40 ms later. Below 250 ms nothing fires and polling continues every 80
        // ms.
        long nextEventInterval = LONG_EVENT_INTERVAL;
        long curTime = System.currentTimeMillis();
        long pressTime = curTime - mDownTime;
        if (pressTime > VERY_LONG_PRESS_TIME) {
            if (curTime - mLastEventTime >= VERY_LONG_EVENT_INTERVAL) {
                mLastEventTime = curTime;
                if (mOnLongPressRepeatListener != null)
                    mOnLongPressRepeatListener.onLongPressRepeatClick(mView);
            }
        } else if (pressTime > LONG_PRESS_TIME) {
            if (curTime - mLastEventTime >= LONG_EVENT_INTERVAL) {
                mLastEventTime = curTime;
                if (mOnLongPressRepeatListener != null)
                    mOnLongPressRepeatListener.onLongPressRepeatClick(mView);
                nextEventInterval = VERY_LONG_EVENT_INTERVAL;
            }
        }
        if (mView != null)
            mView.postDelayed(this, nextEventInterval);
    }

    public abstract static class OnLongPressRepeatListener {
        public abstract void onLongPressRelease(@Nullable View view);

        public abstract void onLongPressRepeatClick(@Nullable View view);
    }
}

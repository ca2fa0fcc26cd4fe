/*
 * Steps an integer position from one bound to another, inclusive, in whichever direction the
 * bounds imply, driven by repeated calls to next. The constructor and reset place the position one
 * step before from, so the first next lands on from. For example, For(3, 1) yields 3, 2, 1, and
 * the next call after that returns false.
 */
package com.ralranix.agri.operation.base.util;

public class For {
    private int mFrom = -1;
    private int mTo;
    private int mCurrentPosition;
    private boolean mIsIncrease;

    public For(int from, int to) {
        mFrom = from;
        mTo = to;
        mIsIncrease = from <= to;
        if (mIsIncrease) {
            mCurrentPosition = from - 1;
        } else {
            mCurrentPosition = from + 1;
        }
    }

    private int getCount() {
        int count = mTo - mFrom;
        return count == 0 ? 0 : count + 1;
    }

    public void reset() {
        if (mIsIncrease) {
            mCurrentPosition = mFrom - 1;
        } else {
            mCurrentPosition = mFrom + 1;
        }
    }

    public boolean next() {
        if (mIsIncrease) {
            if (++mCurrentPosition <= mTo) {
                return true;
            }
        } else {
            if (--mCurrentPosition >= mTo) {
                return true;
            }
        }
        return false;
    }

    public int getPosition() {
        return mCurrentPosition;
    }
}

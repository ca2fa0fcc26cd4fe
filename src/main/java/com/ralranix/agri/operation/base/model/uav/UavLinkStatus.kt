/*
 * Tracks one named link as a quality score kept between 0 and 20. Each call to ok() adds 5, fail()
 * takes away 2 and offline() resets to 0, and range() clamps every result. The link counts as
 * online while quality is above 0, and the mOnline setter stamps mOnlineAt or mOfflineAt only when
 * that state flips. Each new quality, and each RSSI passed to pushRssi(), goes into a bounded,
 * timestamped History.
 */
package com.ralranix.agri.operation.base.model.uav

class UavLinkStatus(name: String) {

    class History<T>(private val capacity: Int) {

        class Data<T>(
            var timestamp: Long,
            var data: T
        )

        private val sync = Any()
        private val list: MutableList<Data<T>> = ArrayList(capacity)

        @Synchronized
        fun clear() {
            synchronized(sync) {
                list.clear()
            }
        }

        @Synchronized
        fun push(data: T) {
            synchronized(sync) {
                // The size check runs before the add, so with capacity 50 the list settles at 51
                // entries and drops the oldest on each push after that.
                if (list.size > capacity) {
                    list.removeAt(0)
                }
                list.add(Data(System.currentTimeMillis(), data))
            }
        }

        val all get() = list
    }

    var mOfflineAt: Long = 0

    var mOnlineAt: Long = 0

    var mOnline: Boolean = false
        set(value) {
            field = value
            // mLastOnline always holds the previous value here, so setting the same value again
            // leaves both timestamps alone.
            if (mLastOnline && !value) {
                mOfflineAt = System.currentTimeMillis()
            } else if (!mLastOnline && value) {
                mOnlineAt = System.currentTimeMillis()
            }
            mLastOnline = value
        }

    var mLastOnline: Boolean = false

    var mQuality: Int = 0
    val mMaxQuality: Int = 20
    val mIncreaseValue: Int = 5
    val mDecreaseValue: Int = 2

    var mName: String = name

    val rssiHistory = History<Int>(50)

    val qualityHistory = History<Int>(50)

    fun isOnLine(): Boolean {
        return mOnline
    }

    fun getQuality(): Int {
        return mQuality
    }

    fun ok() {
        // Example: quality 18 plus 5 gives 23, which is clamped to 20. Starting from 5, three
        // fail() calls give 3, 1 and then 0, and the last one turns the link offline.
        mQuality = range(mQuality + mIncreaseValue)
        mOnline = mQuality > 0
        qualityHistory.push(mQuality)
    }

    fun fail() {
        mQuality = range(mQuality - mDecreaseValue)
        mOnline = mQuality > 0
        qualityHistory.push(mQuality)
    }

    fun offline() {
        mQuality = 0
        mQuality = range(0)
        mOnline = mQuality > 0
        qualityHistory.push(mQuality)
    }

    private fun range(quality: Int): Int {
        return if (quality <= 0) {
            0
        } else if (quality >= mMaxQuality) {
            mMaxQuality
        } else {
            quality
        }
    }

    /**
     * Counts from mOfflineAt, which stays 0 until the link first goes from online to offline, so
     * before that the result is the full current epoch time in milliseconds.
     */
    fun getOfflineTime(): Long {
        return System.currentTimeMillis() - mOfflineAt
    }

    fun pushRssi(rssi: Int) {
        rssiHistory.push(rssi)
    }

    fun clear() {
        rssiHistory.clear()
        qualityHistory.clear()
    }

    /**
     * Raises the link quality when active, lowers it otherwise.
     */
    fun doActivate(activate: Boolean) {
        if (activate) {
            ok()
        } else {
            fail()
        }
    }
}

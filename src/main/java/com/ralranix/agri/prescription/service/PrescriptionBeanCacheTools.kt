/*
 * Keeps one PrescriptionBean in memory for a single cache ID and returns it only while it is no
 * older than the live time. resetCacheBean stores a bean and stamps the current time, and
 * clearCache resets both. getCacheData checks the ID first and the age second, returning null if
 * either fails. Debug logging is on by default.
 */
package com.ralranix.agri.prescription.service

import android.util.Log

import com.ralranix.agri.prescription.model.PrescriptionBean

class PrescriptionBeanCacheTools(
        val cacheID: Long,
        val cacheLiveTime: Long = 1000L * 60L * 60L * 3L) {
    var DEBUGSTATUS: Boolean = true
    /**
     * -1 means nothing is stored; now minus -1 then far exceeds the default live time, so reads
     * return null.
     */
    private var startCacheTime: Long = -1L
    private var bean: PrescriptionBean? = null

    fun getCacheData(actualCacheID: Long): PrescriptionBean? {
        if (actualCacheID != cacheID) {
            showDebugMessage("cacheID unEquest;设置的缓存ID:${cacheID} 需要获取的缓存ID:$actualCacheID")
            return null
        }
        if (!survivalStatus()) {
            showDebugMessage("survival timeOut;开始缓存时间:${startCacheTime} 现在时间:${System.currentTimeMillis()}")
            return null
        }
        showDebugMessage("get cache data: data is null of ${(bean == null)}")
        return bean
    }

    fun resetCacheBean(bean: PrescriptionBean) {
        this.bean = bean
        startCacheTime = System.currentTimeMillis()
    }

    fun clearCache() {
        bean = null
        startCacheTime = -1L
    }

    private fun showDebugMessage(message: String) {
        if (DEBUGSTATUS)
            Log.d(this::class.java.simpleName, message)
    }

    private fun survivalStatus(): Boolean {
        // The bound is inclusive: a read exactly cacheLiveTime ms after storing still returns the
        // bean.
        return System.currentTimeMillis() - startCacheTime <= cacheLiveTime

    }

    fun showCacheDebugMessage() {
        showDebugMessage(toString())
    }

    override fun toString(): String {
        return "PrescriptionBeanCacheTools(cacheID=$cacheID, \ncacheLiveTime=$cacheLiveTime,\nstartCacheTime=$startCacheTime,\nbean=$bean)"
    }


}

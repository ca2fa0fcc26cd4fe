/*
 * Loads the four land counts from the data repository into the activity's fields, then posts a
 * main-thread block that writes them to the four count TextViews.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.mapping.server.ServerRegistry

/**
 * 刷新地块统计数据，统计完成后切主线程更新 UI
 */
class LandSummaryRunnable(private val activity: LandsActivity) : Runnable {
    override fun run() {
        val dataRepo = ServerRegistry.getInstance().dataRepo
        activity.landCount = dataRepo.queryLandCount()
        activity.standerLandCount = dataRepo.queryStanderLandCount()
        activity.spotLandCount = dataRepo.querySpotLandCount()
        activity.customLandCount = dataRepo.queryCustomLandCount()
        // isDestroyed is checked here and again inside the block, because the activity may be
        // destroyed while the queries run or while the block waits on the main thread.
        if (activity.isDestroyed) {
            return
        }
        activity.kit.runOnMainThread {
            if (activity.isDestroyed) {
                return@runOnMainThread
            }
            activity.landCountTv.text = "${activity.landCount}"
            activity.standerLandCountTv.text = "${activity.standerLandCount}"
            activity.spotLandCountTv.text = "${activity.spotLandCount}"
            activity.customLandCountTv.text = "${activity.customLandCount}"
        }
    }
}

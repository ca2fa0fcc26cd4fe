/*
 * Rebuilds the cluster manager's items from every stored land record in a background task, then
 * calls cluster() from the success callback, so clustering runs only after all items are added.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.mapcluster.cluster.DefaultClusterItem
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory

/**
 * 后台任务重建聚合数据，完成后执行聚合
 */
class ClusterRunnable(private val activity: LandsActivity) : Runnable {
    override fun run() {
        Task.singleTask {
            activity.clusterManager.clearItems()
            // Old items are cleared and pending clustering is cancelled before the query, so stale
            // items never mix with the new batch.
            activity.clusterManager.cancelCluster()
            val dataList = ServerRegistry.getInstance().dataRepo.queryAllLandV5()
            val itemList = mutableListOf<DefaultClusterItem>()
            for (data in dataList) {
                val land = LandFactory.createSimpleLand(data)
                itemList.add(DefaultClusterItem(land.centerLat, land.centerLng, land))
            }
            activity.clusterManager.addItems(itemList)
        }.success {
            // 重新聚合
            activity.clusterManager.cluster()
        }.start()
    }
}

package com.xa.kit.obstacle

import com.xa.kit.obstacle.database.ObstacleDB
import com.xa.kit.obstacle.database.entity.ObstacleData

/**
 * Replaces the obstacles stored for one source with the given list (run inside a transaction).
 */
class ObstacleInsertRunnable(
    private val db: ObstacleDB,
    private val sourceId: String,
    private val obstacles: List<ObstacleData>
) : Runnable {
    override fun run() {
        val dao = db.obstacle()
        dao.deleteBySource(sourceId)
        dao.insert(obstacles)
    }
}

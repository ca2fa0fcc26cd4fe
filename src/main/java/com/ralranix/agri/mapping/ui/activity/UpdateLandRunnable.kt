/*
 * Writes the land being surveyed back to the local data repository, merged by LandFactory with the
 * stored record of the same field GUID.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory

/**
 * 更新地块
 */
class UpdateLandRunnable constructor(private val mappingManager: MappingManager, private val serverRegistry: ServerRegistry) : Runnable {
    override fun run() {
        val surveyLand = mappingManager.surveyLand
        val storedLand = serverRegistry.dataRepo.queryLandV5(surveyLand.fieldGuid)
        LandFactory.createLandV5Data(surveyLand, storedLand).run {
            // A SYNC land becomes EDIT in both the written record and the in-memory survey land,
            // so both agree.
            if (status == LandStatusEnum.SYNC.type) {
                status = LandStatusEnum.EDIT.type
                surveyLand.status = LandStatusEnum.EDIT.type
            }
            serverRegistry.dataRepo.updateLandV5(this)
        }
    }
}

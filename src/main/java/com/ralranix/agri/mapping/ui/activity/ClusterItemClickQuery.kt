/*
 * Runs as a SingleTask body, fetching the LandV5Data record for the captured land's fieldGuid from
 * the data repository; the result may be null.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.model.SimpleLand
import com.ralranix.agri.mapping.server.ServerRegistry

class ClusterItemClickQuery(private val simpleLand: SimpleLand) :
    (SingleTask<*>) -> LandV5Data? {

    override fun invoke(it: SingleTask<*>) =
        ServerRegistry.getInstance().dataRepo.queryLandV5(simpleLand.fieldGuid)
}

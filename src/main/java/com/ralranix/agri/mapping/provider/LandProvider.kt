/*
 * Loads a stored land record by its container field GUID and parses the record's GIS JSON into a
 * LandBean. init sets up the ServerRegistry, and getLand later reads its data repository.
 */
package com.ralranix.agri.mapping.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.common.provider.ILandProvider
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.cloud.agri.model.LandBean

/**
 * 提供农田数据
 */
class LandProvider : ILandProvider, IProvider {
    override fun init(context: Context?) {
        // A null context throws here, before the registry is set up.
        ServerRegistry.init(context!!)
        LogUtil.d("LandProvider", "LandProvider init")
    }

    override fun getLand(containerLandFieldGuid: String): LandBean? {
        val db = ServerRegistry.getInstance().dataRepo
        val entity = db.queryLandV5ByContainerFieldGuid(containerLandFieldGuid)
        // A missing record or a missing gis field becomes an empty string instead of failing the
        // lookup.
        var s = entity?.gis ?: ""
        try {
            return GsonFactory.getGson().fromJson(s, LandBean::class.java)
        }catch (e: Exception){
            LogUtil.d("LandProvider", "get land fail"+containerLandFieldGuid)
            e.printStackTrace()
        }
        return null
    }
}

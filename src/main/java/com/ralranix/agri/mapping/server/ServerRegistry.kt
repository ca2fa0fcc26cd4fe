/*
 * Holds app-wide services as a singleton built by init(context): a location manager, executors,
 * and a repository over a database named for the signed-in user. Calling getInstance before init
 * throws, since the lateinit field is unset, and a second init replaces the instance.
 */
package com.ralranix.agri.mapping.server

import android.content.Context

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.location.LocationManager
import com.ralranix.agri.mapping.app.AppExecutors
import com.ralranix.agri.mapping.database.MappingDataBase
import com.ralranix.agri.mapping.datarepo.DataRepository

/**
 * @Desc:  服务注册
 */
class ServerRegistry private constructor(context: Context) {

    // 定位管理
    val locationManager: ILocationManager = LocationManager(context)

    // 线程池
    val appExecutors = AppExecutors()

    // 数据库储存库
    val dataRepo: DataRepository

    init {
        val guid = AccountManager.getInstance().user.guid
        // An empty guid falls back to the shared name mapping; otherwise each user gets a separate
        // database.
        val dbName = if (guid.isEmpty()) "mapping" else guid
        MappingDataBase.setName(dbName)
        val db = MappingDataBase.instance(context)
        dataRepo = DataRepository(db)
    }


    companion object {
        private lateinit var serverRegistry: ServerRegistry
        fun init(context: Context) {
            synchronized(this) {
                serverRegistry = ServerRegistry(context)
            }
        }

        fun getInstance() = serverRegistry
    }
}

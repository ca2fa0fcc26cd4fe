package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.mapping.server.ServerRegistry

/**
 * 定位管理器提供者
 * Looks up the registry on every call rather than caching the manager.
 */
object LocationManagerProvider : () -> ILocationManager {
    override fun invoke(): ILocationManager = ServerRegistry.getInstance().locationManager
}

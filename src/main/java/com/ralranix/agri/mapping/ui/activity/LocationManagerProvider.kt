package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.mapping.server.ServerRegistry

/**
 * 定位管理器提供者
 */
private val LocationManagerProvider = { ServerRegistry.getInstance().locationManager }

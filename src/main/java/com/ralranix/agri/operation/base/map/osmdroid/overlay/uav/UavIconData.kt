package com.ralranix.agri.operation.base.map.osmdroid.overlay.uav

import androidx.annotation.DrawableRes

/**
 * The icons of one UAV marker: shown while the UAV is online and while it is offline.
 */
data class UavIconData(@DrawableRes val online: Int, @DrawableRes val offline: Int)

package com.ralranix.agri.operation.component.uav

import com.ralranix.agri.operation.base.model.uav.Uav

/**
 * Something that can make a UAV the current one.
 */
interface IUavSelector {
    fun selectUav(uav: Uav?)
}

/*
 * Overlay contract that binds a nullable Uav and its nullable Route and holds an index-addressed
 * list of OverlayDecorator objects.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.decorator.OverlayDecorator
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.Route

/**
 * 任务航线图层控制器
 */
interface ITaskRouteOverlay : IMapOverlay {

    /**
     * 绑定无人机及其航线
     * @param uav 绑定的无人机数据
     * @param route 绑定的无人机航线
     */
    fun bind(uav: Uav?, route: Route<*>?)

    fun addDecorator(adapter: OverlayDecorator)

    /**
     * The nullable result covers an index with no decorator.
     */
    fun getDecorator(index:Int):OverlayDecorator?
}

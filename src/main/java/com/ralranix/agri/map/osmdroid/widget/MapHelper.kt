/*
 * Ties one map to the shared map config. onResume restores the saved center, zoom and tile layer
 * and starts listening for scrolls. onPause writes the current center and zoom back and stops
 * listening. Scroll events are debounced, so the no-fly layer helper refreshes only after
 * scrolling pauses for 300 ms. The tool dialog built here switches tile sources and the no-fly
 * overlay and saves each choice into the same config, which is where setLayer reads its default
 * tile id. Flight tasks for the current user are fetched through a Task.
 */
package com.ralranix.agri.map.osmdroid.widget

import com.xa.xdk.common.Res
import com.xa.xdk.common.XDK
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.agri.map.osmdroid.util.MapOp
import com.ralranix.agri.map.osmdroid.widget.maptool.OverlayMapTool
import com.ralranix.agri.map.osmdroid.widget.maptool.TileMapTool
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.gis.model.GisTaskBean
import com.dorravia.support.geo.LatLng
import com.alibaba.android.arouter.launcher.ARouter

class MapHelper(val map: IMap) {

    companion object {
        var tempFunSetPrescriptionAlgthorName: ((String) -> Unit)? = null
    }

    /**
     * May be null. While it is, scroll refreshes do nothing, and the no-fly toggle changes no
     * layer but still saves the setting.
     */
    private var noflyHelper: INoFlyMapLayerHelper? = null
    /**
     * This is reposted on every scroll, so it runs once 300 ms have passed with no further scroll
     * events.
     */
    private var scrollFinishedCallback = Runnable {
        noflyHelper?.update()
    }
    private val mapListener: IMapListener = object : IMapListener {
        override fun onScroll(event: MapScrollEvent): Boolean {
            // Removing the pending run before posting again restarts the delay. For example,
            // scrolls at 0, 200 and 400 ms lead to a single update at 700 ms.
            XDK.handler.removeCallbacks(scrollFinishedCallback)
            XDK.handler.postDelayed(scrollFinishedCallback, 300)
            return true
        }

        override fun onZoom(event: MapZoomEvent): Boolean {
            return false
        }
    }

    fun getNoflyHelper(): INoFlyMapLayerHelper? {
        return noflyHelper
    }

    fun setNoflyHelper(noflyHelper: INoFlyMapLayerHelper?) {
        this.noflyHelper = noflyHelper
    }

    /**
     * 获取地图工具箱弹窗
     */
    fun getMapToolDialog(): MapToolDialog {
        val context = Res.context
        val config = MapManager.instance.config
        // Tools show in the order they are added: the tile switcher first, then the overlay
        // toggle.
        val mapDialog = MapToolDialog().apply {
            addTool(
                TileMapTool()
                    .setOnTileChangedListener {
                        // Each known id applies its source, redraws the map and stores the id so
                        // the next onResume restores it. Any other id does nothing and is not
                        // saved.
                        when (it.id) {
                            1 -> {
                                MapOp.setTilesOfSatellite(map)
                                map.invalidate()

                                config.tile = 1
                                config.save(context)
                            }
                            2 -> {
                                MapOp.setTilesOfHD(map, MapManager.instance.token)
                                map.invalidate()

                                config.tile = 2
                                config.save(context)
                            }
                            4 -> {
                                MapOp.setTilesOfHDLocal(map)
                                map.tileSource = HDLocalTileSource()
                                map.invalidate()

                                config.tile = 4
                                config.save(context)
                            }
                        }
                    }
                    .setOnTileDownloadClickListener {
                        // The dialog is closed before the downloader route opens.
                        dismiss()
                        ARouter.getInstance().build("/xdk/map/downloader").navigation()
                    }
            )
            addTool(
                OverlayMapTool()
                    .setOnChangedListener { tag, on ->
                        when (tag) {
                            "nofly" -> {
                                // The config is saved even when no helper is set, so the choice
                                // still holds for later.
                                getNoflyHelper()?.setVisible(on)
                                config.layerNoFly = on
                                config.save(context)
                            }
                        }
                    }
            )
        }
        return mapDialog
    }

    fun getFlightTask(successAction: (List<GisTaskBean.Task>) -> Unit) {
        Task.singleTask {
            // A missing body, data or task list throws at the !! rather than giving an empty list,
            // so successAction does not run in that case.
            Cloud.XGIS.getTaskList(AccountManager.instance.user.guid)
                .execute()
                .body()
                ?.data
                ?.tasks!!
        }.success { successAction(it) }
            .error { it.printStackTrace() }
            .start()
    }

    /**
     * Defaults to the saved tile id. Ids 1, 2 and 4 pick their own sources, and any other value,
     * such as 3, falls back to satellite.
     */
    fun setLayer(tile: Int = MapManager.instance.config.tile) {
        when (tile) {
            1 -> MapOp.setTilesOfSatellite(map)
            2 -> MapOp.setTilesOfHD(map, MapManager.instance.token)
            4 -> MapOp.setTilesOfHDLocal(map)
            else -> MapOp.setTilesOfSatellite(map)
        }
        map.invalidate()
    }

    /**
     * Pairs with onPause. Each resume adds the listener that the next pause removes.
     */
    fun onResume() {
        val config = MapManager.instance.config
        val center = LatLng(config.centerLat, config.centerLng)
        val zoom = config.zoomLevel
        map.camera.setCenter(center)
        map.camera.zoomTo(zoom)
        setLayer()
        map.addMapListener(mapListener)
    }

    fun onPause() {
        val config = MapManager.instance.config
        val center = map.getCenter()
        val zoom = map.getZoom()
        config.centerLat = center.latitude
        config.centerLng = center.longitude
        config.zoomLevel = zoom
        // Saving here is what lets the next onResume restore this center and zoom.
        config.save(Res.context)
        map.removeMapListener(mapListener)
    }
}

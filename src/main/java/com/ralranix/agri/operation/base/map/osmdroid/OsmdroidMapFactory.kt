/*
 * Builds osmdroid-backed maps and the overlays drawn on them. `createOverlay` picks a concrete
 * overlay from the interface class asked for, and passes it the map, the map's MapView or the
 * application context from KitUtil, as each one needs. For IUavOverlay, `args` may carry the icon
 * resources to use. A map that is not an OsmMapImpl gets an overlay that does nothing, and a class
 * not in the list throws IllegalArgumentException. Each result is cast to T without a runtime
 * check.
 */
package com.ralranix.agri.operation.base.map.osmdroid

import android.content.Context
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.core.IMapFactory
import com.ralranix.agri.operation.base.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.map.interfaces.IGoHomeOverlay
import com.ralranix.agri.operation.base.map.interfaces.ILocationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandPreviewOverlay
import com.ralranix.agri.operation.base.map.interfaces.INoFlyAreaOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRTKStationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRoundThumbOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.interfaces.ISpiralRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.interfaces.ITapAndGoOverlay
import com.ralranix.agri.operation.base.map.interfaces.ITaskRouteOverlay
import com.ralranix.agri.operation.base.map.interfaces.IThumbOverlay
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.interfaces.IVectorRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.interfaces.IXSenseObstacleOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.BaseStationOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.CrossOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.GoHomeOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.MultiLandOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.MultiLandPreviewOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.MyNoFlyAreaOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.RTKStationOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.StandardLandRoundThumbOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.ThumbOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.XSenseObstacleOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.location.LocationOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.location.LocationProvider
import com.ralranix.agri.operation.base.map.osmdroid.overlay.location.OrientationProvider
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.RouteDesignerOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.SpiralRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.TaskRouteOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.VectorRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.tapandgo.TapAndGoOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.uav.UavIconData
import com.ralranix.agri.operation.base.map.osmdroid.overlay.uav.UavOverlay
import com.ralranix.agri.operation.base.util.kit.KitUtil
import org.osmdroid.views.MapView

class OsmdroidMapFactory : IMapFactory {
    override fun createMap(context: Context): IMap {
        return OsmMapImpl(context)
    }

    /**
     * `args` is read only for IUavOverlay and is ignored for every other class.
     */
    override fun <T : IMapOverlay> createOverlay(map: IMap, clazz: Class<T>, args: Any?): T {
        // non-osmdroid maps get an overlay that does nothing
        if (map !is OsmMapImpl) {
            // Because of erasure the cast to T is not checked here, so this stub comes back for
            // any requested class and answers only the IMapOverlay methods.
            return object : IMapOverlay {
                override fun dispose() {

                }

                override fun invalidate() {
                }

                override fun remove() {
                }

                /**
                 * The stub reports an empty id and is never visible; all its other calls are
                 * ignored.
                 */
                override fun getId(): String {
                    return ""
                }

                override fun setId(id: String) {
                }

                override fun setVisible(visible: Boolean) {
                }

                override fun isVisible(): Boolean {
                    return false
                }
            } as T
        }

        // Matching uses exact Class equality, so a sub-interface or an implementation class of a
        // listed interface falls to the else branch.
        return when (clazz) {
            ICrossOverlay::class.java -> CrossOverlay(map)
            // Builds its own orientation and location providers on the application context and is
            // not given the map.
            ILocationOverlay::class.java -> LocationOverlay(
                KitUtil.app,
                OrientationProvider(KitUtil.app),
                LocationProvider(KitUtil.app)
            )

            IMultiLandOverlay::class.java -> MultiLandOverlay()
            IMultiLandPreviewOverlay::class.java -> MultiLandPreviewOverlay()
            INoFlyAreaOverlay::class.java -> MyNoFlyAreaOverlay(map)
            IRouteDesignerOverlay::class.java -> RouteDesignerOverlay()
            IRTKStationOverlay::class.java -> RTKStationOverlay()
            ITaskRouteOverlay::class.java -> TaskRouteOverlay(KitUtil.app)
            IXSenseObstacleOverlay::class.java -> XSenseObstacleOverlay()
            IGoHomeOverlay::class.java -> GoHomeOverlay()
            ITapAndGoOverlay::class.java -> TapAndGoOverlay(map, KitUtil.app)
            IThumbOverlay::class.java -> ThumbOverlay(map)
            IRoundThumbOverlay::class.java -> StandardLandRoundThumbOverlay(map)
            ISpiralRoutePlanningOverlay::class.java -> SpiralRoutePlanningOverlay(map)
            IVectorRoutePlanningOverlay::class.java -> VectorRoutePlanningOverlay(map)
            // Takes the view of the map as an osmdroid MapView instead of the map itself.
            IBaseStationOverlay::class.java -> BaseStationOverlay(map.view as MapView)
            // A UavIconData argument supplies the online and offline icon resources; any other
            // argument, including null, uses the default mipmap icons.
            IUavOverlay::class.java -> if (args is UavIconData) {
                UavOverlay(KitUtil.app, args.online, args.offline)
            } else {
                UavOverlay(KitUtil.app, R.mipmap.map_ic_uav_1, R.mipmap.map_ic_uav_offline)
            }

            else -> throw IllegalArgumentException("class: $clazz no found")
        } as T

    }

}

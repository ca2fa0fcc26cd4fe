/*
 * Starts the route upload for one Uav. Normally it goes straight to the upload page, and when the
 * terrain mode is DSM it first builds the DSM route file. With the DEV_TPS debug flag set, a
 * yes/no dialog appears first, and "no" takes that same normal path. "Yes" runs a task that
 * converts the project route into a TpsMission, writes it to a file in external storage and sends
 * it to the Uav's local endpoint through TpsApi. The outcome of the task is shown as a toast
 * posted through standard.postUI.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.os.Environment
import android.view.View
import com.xa.session.tps.TpsApi
import com.xa.session.tps.TpsLink
import com.xa.session.tps.TpsMission
import com.xa.session.tps.TpsMissionWayPoint
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.IpAddress
import java.io.File

class RouteUploadClickListener(
    private val standard: RoutePlanningContentStandard,
    private val uav: Uav,
) :
    View.OnClickListener {
    override fun onClick(view: View) {

        if (AppConfig.DEBUG.DEV_TPS) {
            Dialogs.warningYesNo("上传航线到TPS么？")
                .setTitle("调试")
                .setOnYesClick {

                    // Any exception thrown in this block, including the requireNotNull checks and
                    // the directory failure, ends in the error handler, and its message becomes
                    // the error toast.
                    Task.singleTask {

                        val ep = requireNotNull(uav.localEndpoint) { "No EndPoint" }
                        val route = requireNotNull(standard.project.route) { "No Route" }

                        // The debug directory is created when it is missing; if mkdirs returns
                        // false, the task stops with "Make Directory Fail".
                        val filePath = with(Environment.getExternalStorageDirectory().absolutePath) {
                            File(this, "xag/debug/tps").run {
                                if (!exists()) {
                                    if (!mkdirs())
                                        throw RuntimeException("Make Directory Fail")
                                }
                                this
                            }
                        }

                        // createNewFile leaves an existing file in place, and writeBytes below
                        // replaces its content.
                        val file = File(filePath, "route_of_tps.bin").apply {
                            createNewFile()
                        }

                        // The mission id comes from the route guid, and waypointCount matches the
                        // number of waypoints added below.
                        val mission = TpsMission().apply {
                            header.setMissionId(route.guid)
                            header.type = route.type
                            header.waypointCount = route.wayPoints.size
                            // Each WayPoint is copied field by field, with its list position as
                            // index; holdTime and oaMode are always set to 0.
                            route.wayPoints.forEachIndexed { index: Int, oldWayPoint: WayPoint ->
                                waypoints.add(TpsMissionWayPoint().apply {
                                    this.index = index
                                    this.latitude = oldWayPoint.latitude
                                    this.longitude = oldWayPoint.longitude
                                    this.height = oldWayPoint.height
                                    this.holdTime = 0
                                    this.speed = oldWayPoint.speed
                                    this.type = oldWayPoint.type
                                    this.headType = oldWayPoint.headType
                                    this.heightType = oldWayPoint.heightType
                                    this.oaMode = 0
                                    // Start points get heightSource 1 when start terrain is
                                    // enabled, raised to 3 if the terrain mode is also DSM, and 2
                                    // otherwise. For example, terrain enabled in radar mode gives
                                    // 1.
                                    if (oldWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START)) {
                                        if (route.option.start.terrainEnabled) {
                                            heightSource = 1
                                            if (route.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                                                heightSource = 3
                                            }
                                        } else {
                                            heightSource = 2
                                        }
                                    }

                                    // Work points take heightSource from the terrain mode alone:
                                    // NONE gives 2, RADAR 1, DSM 3, and any other mode 2. A point
                                    // with several flags keeps the value from the last matching
                                    // check, so go-home wins over work, and work over start.
                                    if (oldWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_WORK)) {
                                        when (route.option.terrain.mode) {
                                            RouteOption.TERRAIN_MODE_NONE -> heightSource = 2
                                            RouteOption.TERRAIN_MODE_RADAR -> heightSource = 1
                                            RouteOption.TERRAIN_MODE_DSM -> heightSource = 3
                                            else -> heightSource = 2
                                        }
                                    }

                                    // This follows the same rule as start points but reads
                                    // goHome.terrainEnabled. A point with none of the three flags
                                    // keeps the default heightSource of TpsMissionWayPoint.
                                    if (oldWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                                        if (route.option.goHome.terrainEnabled) {
                                            heightSource = 1
                                            if (route.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                                                heightSource = 3
                                            }
                                        } else {
                                            heightSource = 2
                                        }
                                    }
                                })
                            }
                        }

                        file.writeBytes(mission.toBytes())
                        // The endpoint's address bytes are reversed before being formatted as
                        // IpAddress.
                        val device = IpAddress(ep.address.reversedArray()).toString()

                        // The transfer runs in this order: start on port 7710, send the file on
                        // 7711, end on 7710, then start the mission by file name, with a 100 ms
                        // pause between steps. The finally block closes the link even when a step
                        // throws.
                        TpsLink(TpsLink.Option()).run {
                            try {
                                open()
                                TpsApi.startTransfer(this, device, 7710, file.absolutePath)
                                Thread.sleep(100)
                                TpsApi.transferFile(device, 7711, file.absolutePath)
                                Thread.sleep(100)
                                TpsApi.endTransfer(this, device, 7710)
                                Thread.sleep(100)
                                TpsApi.startMission(this, device, 7710, file.name)
                            } finally {
                                this.close()
                            }
                        }
                    }
                        .success {
                            standard.postUI {
                                KitUtil.showSuccessToast("传输成功")
                            }
                        }.error {
                            it.printStackTrace()
                            standard.postUI {
                                // If the exception has no message, string interpolation shows the
                                // text "null".
                                KitUtil.showErrorToast("${it.message}")
                            }
                        }.start()
                }
                .setOnNoClick {
                    // "No" in the debug dialog behaves exactly like the non-debug branch below.
                    if (standard.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                        standard.buildDsmRouteFile(successAction = {
                            standard.gotoUploadPage(uav)
                        })
                    } else {
                        standard.gotoUploadPage(uav)
                    }
                }
                .show(standard.parentFragmentManager)
        } else {
            // In DSM mode, gotoUploadPage is passed as the successAction of buildDsmRouteFile
            // instead of being called directly.
            if (standard.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                standard.buildDsmRouteFile(successAction = {
                    standard.gotoUploadPage(uav)
                })
            } else {
                standard.gotoUploadPage(uav)
            }
        }

    }
}

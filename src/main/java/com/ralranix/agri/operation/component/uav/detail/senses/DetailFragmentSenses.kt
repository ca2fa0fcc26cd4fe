/*
 * Shows the obstacle and terrain sensing state of the current aircraft: four directional radars
 * (front, back, right, left), the XSense module with its auto-calibration command, and the optical
 * flow terrain module. Each onUpdate tick re-reads the uav snapshot and rewrites every section, so
 * no view keeps state between ticks. Radar readings go two ways: as text items in the list, and
 * copied into RadarDiagram, which draws icons. RadarDiagram holds its view references only between
 * attach in onViewCreated and detach in onDestroyView, and its update does nothing outside that
 * window.
 */
package com.ralranix.agri.operation.component.uav.detail.senses

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.GroupSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.model.uav.RadarData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseCalibration
import com.dorravia.support.unit.LengthUnits

class DetailFragmentSenses : UavDetailFragmentBase() {

    /**
     * Created once per fragment instance and re-attached to the new view hierarchy each time the
     * view is created.
     */
    private val radarDiagram = RadarDiagram()
    /**
     * Eight per-direction obstacle distances. While every entry is zero, the ground-state distance
     * falls back to xSenseData.obstacleDistance.
     */
    private val oaDistances = FloatArray(8)

    override fun getLayoutId() = R.layout.operation_uav_detail_senses

    override fun getTabIcon() = R.drawable.operation_selector_tab_senses

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Banner.setTitle(requireView().findViewById<View>(R.id.banner), Res.getString(R.string.operation_uav_detail_senses))

        radarDiagram.attach(view.findViewById(R.id.diagram_radar))

        // A click only opens a yes/no warning dialog. Calibration is requested only from its yes
        // button.
        requireView().findViewById<ButtonSaoItem>(R.id.item_xsense_calibration).setClickAction {
            Dialogs.warningYesNo(R.string.self_calibration_start)
                    .setYesText(R.string.main_uav_confirm)
                    .setOnYesClick {
                        // The command is sent inside Task.singleTask rather than on the click
                        // itself. If there is no local session or no local endpoint, nothing is
                        // sent and the task fails.
                        Task.singleTask {
                            SessionManager.getLocalSession()?.also { session ->
                                uav.localEndpoint?.also { endpoint ->
                                    val command = CommandManager.xSenseCommand.setCalibration(XSenseCalibration.Param(XSenseCalibration.Param.START_AUTO))
                                    // The command is sent up to three times and addressed to the
                                    // aircraft's local endpoint. Failures of this call also end in
                                    // the task's error toast.
                                    session.call(command).retry(3).setTo(endpoint).execute()
                                } ?: throw IllegalStateException("No local endpoint")
                            } ?: throw IllegalStateException("No local session")
                        }.success {
                            KitUtil.showSuccessToast(Res.getString(R.string.operation_0228_32))
                        }.error {
                            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_33))
                        }.start()
                    }
                    .show(parentFragmentManager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        radarDiagram.detach()
    }

    override fun onUpdate(timestamp: Long) {
        // The property is read once, and the three view updaters below all receive this same
        // object.
        val uav = uav
        // The mask is shown exactly when isOnline is false. The sections are still refreshed
        // underneath it.
        whiteMask.setVisible(!isOnline)

        updateRadarViews(uav)
        updateXSenseViews(uav)
        updateTerrainViews(uav)

        // Radar slots 0 to 3 map to front, back, right and left, the same order
        // RadarDiagram.attach uses for its views.
        updateRadarItem(uav.radarData.radars[0], requireView().findViewById<TextSaoItem>(R.id.item_radar_front))
        updateRadarItem(uav.radarData.radars[1], requireView().findViewById<TextSaoItem>(R.id.item_radar_back))
        updateRadarItem(uav.radarData.radars[2], requireView().findViewById<TextSaoItem>(R.id.item_radar_right))
        updateRadarItem(uav.radarData.radars[3], requireView().findViewById<TextSaoItem>(R.id.item_radar_left))

    }

    private fun updateRadarItem(radar: RadarData.Radar, item: TextSaoItem) {
        if (radar.exist) {
            item.visibility = View.VISIBLE
            if (radar.online) {
                // Detailed status text is used only when both the nav software and the radar
                // firmware are strictly above their required versions. Otherwise an online radar
                // just reads OK.
                if (uav.navData.software > AppProfileConst.FIRMWARE_REQUIREMENT.HDLS2_NAV && radar.firmware > AppProfileConst.FIRMWARE_REQUIREMENT.HDLS2_RADAR_OLD) {
                    item.text = SensesContentHelper.radarStatusToString(radar.status)
                } else {
                    item.text = Res.getString(R.string.common_status_ok)
                }
            } else {
                item.text = Res.getString(R.string.offline)
            }
        } else {
            // A radar that is not fitted hides its row entirely rather than showing N/A.
            item.visibility = View.GONE
        }
    }

    private fun updateRadarViews(uav: Uav) {
        // Only exist, online and distance are copied. Each diagram Radar keeps its own
        // distanceDangerous and distanceMid thresholds.
        for (i in 0..3) {
            radarDiagram.radars[i].exist = uav.radarData.radars[i].exist
            radarDiagram.radars[i].online = uav.radarData.radars[i].online
            radarDiagram.radars[i].distance = uav.radarData.radars[i].distance
        }
        radarDiagram.update()
    }

    private fun updateTerrainViews(uav: Uav) {
        // 22: optical flow (terrain) module
        if (uav.moduleManager.contain(22)) {
            val data = uav.opticalFlowData
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_status).isEnabled = true
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_led).isEnabled = true
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_status).text = SensesContentHelper.flowStatusToString(data.flag)
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_led).text = if (data.ledState == 0) {
                Res.getString(R.string.common_off)
            } else {
                Res.getString(R.string.common_on)
            }
        } else {
            // Without the module, both rows stay visible but are disabled and read N/A.
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_status).isEnabled = false
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_status).text = Res.getString(R.string.common_na)

            requireView().findViewById<TextSaoItem>(R.id.item_terrain_led).isEnabled = false
            requireView().findViewById<TextSaoItem>(R.id.item_terrain_led).text = Res.getString(R.string.common_na)
        }
    }

    private fun updateXSenseViews(uav: Uav) {
        // 21: XSense module
        val isXSenseContained = uav.moduleManager.contain(21)

        if (isXSenseContained) {
            // With XSense present, the group is shown and all three items are enabled.
            requireView().findViewById<GroupSaoItem>(R.id.group_xsense).visibility = View.VISIBLE

            requireView().findViewById<TextSaoItem>(R.id.item_xsense_status).isEnabled = true
            requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).isEnabled = true
            requireView().findViewById<ButtonSaoItem>(R.id.item_xsense_calibration).isEnabled = true

            requireView().findViewById<TextSaoItem>(R.id.item_xsense_status).text = SensesContentHelper.xsenseStatusToString(uav.xSenseData.deviceStatus)

            // In the air the raw obstacle distance is always shown. On the ground a reading at or
            // above XSENSE_MAX_DISTANCE is shown as N/A instead.
            if (uav.isOnTheAir()) {
                requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).text = LengthUnits.getDefault().format(uav.xSenseData.obstacleDistance)
            } else {
                if (oaDistances.all { it == 0f }) {
                    if (uav.xSenseData.obstacleDistance < AppProfileConst.XSENSE_MAX_DISTANCE) {
                        requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).text = LengthUnits.getDefault().format(uav.xSenseData.obstacleDistance)
                    } else {
                        requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).text = Res.getString(R.string.common_na)
                    }
                } else {

                    // Finds the smallest of the eight entries, starting from 999. For example,
                    // entries 2.5, 4.0, 3.0, 6.0, 5.0, 7.0, 8.0 and 9.0 give 2.5, which is then
                    // formatted as a length.
                    var minDistance = 999f
                    var sum = 0f
                    for (data in oaDistances) {
                        if (data <= minDistance) {
                            minDistance = data
                        }
                        sum += data
                    }

                    if (sum == 0f) {
                        requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).text = Res.getString(R.string.temp_1001)
                    } else {
                        requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).text = LengthUnits.getDefault().format(minDistance.toDouble())
                    }
                }
            }
        } else {
            // Without XSense, the group is hidden and the items are also disabled and set to N/A.
            // Their state is therefore consistent if the group is shown again.
            requireView().findViewById<GroupSaoItem>(R.id.group_xsense).visibility = View.GONE

            requireView().findViewById<TextSaoItem>(R.id.item_xsense_status).isEnabled = false
            requireView().findViewById<TextSaoItem>(R.id.item_xsense_status).text = Res.getString(R.string.common_na)

            requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).isEnabled = false
            requireView().findViewById<TextSaoItem>(R.id.item_xsense_distance).text = Res.getString(R.string.common_na)

            requireView().findViewById<ButtonSaoItem>(R.id.item_xsense_calibration).isEnabled = false
        }
    }

    override fun checkProblem() {

    }

    /**
     * Draws the four radars as a device icon (online or offline) plus a detection icon coloured by
     * distance band. It reads the values the fragment writes into radars before each update call.
     */
    class RadarDiagram {
        /**
         * These arrays are indexed by radar index 0 to 3 and hold null while detached.
         */
        private val ic_radars_detects: Array<ImageView?>
        private val tv_radar_values: Array<TextView?>
        private val ic_radar_devices: Array<ImageView?>
        var radars: Array<Radar>
        var attached: Boolean = false

        init {
            ic_radars_detects = arrayOfNulls(4)
            tv_radar_values = arrayOfNulls(4)
            ic_radar_devices = arrayOfNulls(4)
            // Each Radar's index equals its slot. updateRadar uses that index to pick the views.
            radars = arrayOf(Radar(0), Radar(1), Radar(2), Radar(3))
        }

        fun attach(view: View) {

            tv_radar_values[0] = view.findViewById(R.id.tv_radar_value_front)
            tv_radar_values[1] = view.findViewById(R.id.tv_radar_value_back)
            tv_radar_values[2] = view.findViewById(R.id.tv_radar_value_right)
            tv_radar_values[3] = view.findViewById(R.id.tv_radar_value_left)

            ic_radars_detects[0] = view.findViewById(R.id.ic_radar_detect_front)
            ic_radars_detects[1] = view.findViewById(R.id.ic_radar_detect_back)
            ic_radars_detects[2] = view.findViewById(R.id.ic_radar_detect_right)
            ic_radars_detects[3] = view.findViewById(R.id.ic_radar_detect_left)

            ic_radar_devices[0] = view.findViewById(R.id.ic_radar_device_front)
            ic_radar_devices[1] = view.findViewById(R.id.ic_radar_device_back)
            ic_radar_devices[2] = view.findViewById(R.id.ic_radar_device_right)
            ic_radar_devices[3] = view.findViewById(R.id.ic_radar_device_left)
            // Set only after all twelve lookups, so update draws only once the references are
            // filled in.
            attached = true
        }

        fun detach() {
            // Cleared first, so updateRadar returns at once even before the references are nulled.
            // Dropping the references leaves the diagram holding no views after the fragment's
            // view is destroyed.
            attached = false

            for (i in tv_radar_values.indices) {
                tv_radar_values[i] = null
            }

            for (i in ic_radars_detects.indices) {
                ic_radars_detects[i] = null
            }

            for (i in ic_radar_devices.indices) {
                ic_radar_devices[i] = null
            }
        }

        fun update() {
            for (i in 0..3) {
                updateRadar(radars[i])
            }
        }

        private fun updateRadar(data: Radar) {

            // Until attach runs, and after detach, every update call returns without touching
            // views.
            if (!attached) return

            val radarIdx = data.index
            val exist = data.exist
            val online = data.online
            val distance = data.distance

            val cm = data.distance
            // Distance arrives in centimetres and is compared against thresholds in metres.
            val m = cm * 0.01

            if (radarIdx < 0 || radarIdx > 3) {
                return
            }

            // If any one of the three views is missing, the radar is left as it was.
            val radarDetect = ic_radars_detects[radarIdx] ?: return
            val radarDevice = ic_radar_devices[radarIdx] ?: return
            val radarValueText = tv_radar_values[radarIdx] ?: return

            // Everything is reset to hidden first, so each call starts from a blank state. A radar
            // that does not exist then stays fully hidden.
            radarDevice.visibility = View.GONE
            radarDetect.visibility = View.GONE
            radarValueText.visibility = View.GONE

            //  Not exist Radar
            if (!exist) {
                return
            }

            // A radar that exists always shows its device icon. Only the image differs between
            // online and offline.
            if (online) {
                radarDevice.setImageResource(R.drawable.operation_ic_radar_online)
                radarDevice.visibility = View.VISIBLE
            } else {
                radarDevice.setImageResource(R.drawable.operation_ic_radar_offline)
                radarDevice.visibility = View.VISIBLE
            }

            // Distances of zero or less, or of 2000 cm or more, show no detection icon at all.
            if (distance <= 0 || distance >= 2000) {
                radarValueText.visibility = View.GONE
                radarDetect.visibility = View.GONE
                return
            }

            radarDetect.visibility = View.VISIBLE

            // Bands are inclusive at the upper edge with the default thresholds. For example, 450
            // cm is 4.5 m and gives dangerous, 800 cm gives mid, and 1500 cm gives far.
            if (m <= data.distanceDangerous) {
                radarDetect.setImageResource(R.drawable.operation_ic_radar_detection_dangerous)
            } else if (m <= data.distanceMid) {
                radarDetect.setImageResource(R.drawable.operation_ic_radar_detection_mid)
            } else {
                radarDetect.setImageResource(R.drawable.operation_ic_radar_detection_far)
            }
            // The value text stays hidden on every path through this method.
            radarValueText.visibility = View.GONE
        }

        class Radar @JvmOverloads constructor(val index: Int = 0) {
            var online: Boolean = false
            var exist: Boolean = false
            var distance: Int = 0
            /**
             * The two thresholds are in metres. Values up to distanceDangerous are dangerous,
             * values up to distanceMid are mid, and anything beyond is far.
             */
            var distanceDangerous: Double = 5.0   //  meter
            var distanceMid: Double = 10.0
        }
    }
}

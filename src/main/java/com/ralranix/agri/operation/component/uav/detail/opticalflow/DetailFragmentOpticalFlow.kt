/*
 * Shows the optical flow module's details in a UAV detail tab and refreshes them on each onUpdate.
 * onUpdate reads the aircraft's opticalFlowData and the module record with id 22. It fills the
 * firmware, status and LED rows and either the radar or the sonar rows. It then raises the white
 * mask unless both the aircraft and the module are online. getFirmwareString builds the version
 * line from the same module record, and the overrides give UavDetailFragmentBase the layout, the
 * tab icon and an empty problem check.
 */
package com.ralranix.agri.operation.component.uav.detail.opticalflow

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.senses.SensesContentHelper

class DetailFragmentOpticalFlow : UavDetailFragmentBase() {

    override fun getLayoutId(): Int {
        return R.layout.main_uav_info_opticalflow
    }

    override fun checkProblem() {
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_flow
    }

    /**
     * With no aircraft the mask is raised and no view is touched. Otherwise values are written
     * even when the mask will cover them.
     */
    override fun onUpdate(timestamp: Long) {
        val uav = uav
        if (uav == null) {
            whiteMask.setVisible(true)
            return
        }
        val opticalFlowData = uav.opticalFlowData
        var haveModule = false
        // 22: optical flow module
        val moduleInfo = uav.moduleManager.find(22)
        // view!! requires the fragment's view to exist whenever onUpdate runs.
        view!!.apply {
            findViewById<TextView>(R.id.tv_version).text = getFirmwareString()
            // Status colour and text both come from the same flag through SensesContentHelper, so
            // they switch together.
            findViewById<TextView>(R.id.tv_status).setTextColor(
                OperationRes.getColor(
                    if (SensesContentHelper.isFlowStatusOK(opticalFlowData.flag)) {
                        R.color.operation_color_text_enabled
                    } else {
                        R.color.operation_color_dangerous
                    }
                )
            )
            findViewById<TextView>(R.id.tv_status).text =
                SensesContentHelper.flowStatusToString(opticalFlowData.flag)
            // An ledState of 0 reads as off, and any other value reads as on.
            findViewById<TextView>(R.id.tv_led).setText(if (opticalFlowData.ledState == 0) R.string.common_off else R.string.common_on)

            // If module 22 is absent, neither the radar rows nor the sonar rows are changed, and
            // they keep whatever visibility they had.
            if (moduleInfo != null) { // 视觉模组>=2.0.0使用雷达模式
                // hardwareVersion is compared against ModuleVersion.toLong("2.0.0"), so both
                // values must use the same numeric encoding.
                if (moduleInfo.hardwareVersion >= ModuleVersion.toLong("2.0.0")) { // 雷达版本为0,说明雷达有问题
                    if (opticalFlowData.radarVersion.toLong() == 0L) {
                        findViewById<TextView>(R.id.tv_radar_version).setTextColor(
                            OperationRes.getColor(
                                R.color.operation_color_dangerous
                            )
                        )
                        findViewById<TextView>(R.id.tv_radar_version).setText(R.string.opticalflow_info_radar_error)
                    } else {
                        findViewById<TextView>(R.id.tv_radar_version).setTextColor(
                            OperationRes.getColor(
                                R.color.operation_color_text_enabled
                            )
                        )
                        findViewById<TextView>(R.id.tv_radar_version).text =
                            opticalFlowData.radarVersion.toString()
                    }
                    // Radar mode shows the radar row and hides all four sonar rows. The sonar
                    // branch below does the reverse, so exactly one set is visible.
                    findViewById<FrameLayout>(R.id.layout_radar_version).setVisibility(View.VISIBLE)
                    findViewById<FrameLayout>(R.id.layout_sonar_num).setVisibility(View.GONE)
                    findViewById<FrameLayout>(R.id.layout_sonar_energy).setVisibility(View.GONE)
                    findViewById<FrameLayout>(R.id.layout_sonar_power).setVisibility(View.GONE)
                    findViewById<FrameLayout>(R.id.layout_sonar_mean).setVisibility(View.GONE)
                } else {
                    findViewById<TextView>(R.id.tv_sonar_num).text =
                        opticalFlowData.sonarNum.toString()
                    findViewById<TextView>(R.id.tv_sonar_energy).text =
                        opticalFlowData.sonarEnergy.toString()
                    findViewById<TextView>(R.id.tv_sonar_power).text =
                        opticalFlowData.sonarPower.toString()
                    findViewById<TextView>(R.id.tv_sonar_mean).text =
                        opticalFlowData.sonarMean.toString()
                    findViewById<FrameLayout>(R.id.layout_radar_version).setVisibility(View.GONE)
                    findViewById<FrameLayout>(R.id.layout_sonar_num).setVisibility(View.VISIBLE)
                    findViewById<FrameLayout>(R.id.layout_sonar_energy).setVisibility(View.VISIBLE)
                    findViewById<FrameLayout>(R.id.layout_sonar_power).setVisibility(View.VISIBLE)
                    findViewById<FrameLayout>(R.id.layout_sonar_mean).setVisibility(View.VISIBLE)
                }
            }
        }
        // haveModule is only set here, so the mask is cleared only when the aircraft and module 22
        // are both online.
        if (uav.isOnline() && uav.moduleManager.isOnline(22)) {
            haveModule = true
        }
        whiteMask.setVisible(!haveModule)
    }

    /**
     * Returns the firmware label followed by module 22's firmwareString, or an empty string when
     * the aircraft, its module manager or the module is missing.
     */
    private fun getFirmwareString(): String {
        val uav = uav
        val manager = uav?.moduleManager
        val info: ModuleInfo? = if (uav == null || manager == null) {
            null
        } else {
            manager.find(22)
        }
        return if (info != null) {
            String.format("%s%s", getString(R.string.common_firmware), info.firmwareString)
        } else {
            ""
        }
    }
}

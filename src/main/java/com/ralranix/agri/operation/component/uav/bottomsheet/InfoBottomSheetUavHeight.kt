/*
 * Shows the drone's height readings in a bottom sheet: the height mode, two height values, the
 * altitude and the terrain-follow sensitivity. onViewCreated creates one TextItemHolder per
 * reading on listContainer, and onUpdateViews later writes text from uav.fcData into them. The
 * holders stay null until the view exists, so an update before that writes nothing.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.view.TextItemHolder
import com.dorravia.support.unit.LengthUnits

class InfoBottomSheetUavHeight : CommonUavSheet() {

    /**
     * Null until onViewCreated runs; every write in onUpdateViews goes through a safe call.
     */
    private var prop_height_state: TextItemHolder? = null
    private var prop_height_sonar: TextItemHolder? = null
    private var prop_height_rtk: TextItemHolder? = null
    private var prop_altitude: TextItemHolder? = null
    private var prop_sonar_sensitivity: TextItemHolder? = null

    override fun getTitleRes(): Int = R.string.route_option_height

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // listContainer is cast to ViewGroup for each holder, and the cast throws
        // ClassCastException if it is not one.
        prop_height_state = TextItemHolder(listContainer as ViewGroup)
                .setName(R.string.uav_height_info_height_mode)

        prop_height_sonar = TextItemHolder(listContainer as ViewGroup)
                .setName(R.string.uav_height_info_height_terrain)

        prop_height_rtk = TextItemHolder(listContainer as ViewGroup)
                .setName(R.string.uav_height_info_height_rtk)

        prop_altitude = TextItemHolder(listContainer as ViewGroup).setName(R.string.uav_height_info_altitude)

        prop_sonar_sensitivity = TextItemHolder(listContainer as ViewGroup)
                .setName(R.string.uav_height_info_terrain_level)

    }

    override fun onUpdateViews(uav: Uav) {
        // sonarUsed alone chooses the mode label: true shows the terrain string and false the RTK
        // string.
        prop_height_state?.setText(Res.getString(if (uav.fcData.sonarUsed) {
            R.string.uav_height_mode_terrain
        } else {
            R.string.uav_height_mode_rtk
        }))

        // The terrain row shows fcData.absoluteHeight, while the RTK row below shows
        // fcData.height; both go through the default LengthUnits formatter.
        prop_height_sonar?.setText(LengthUnits.getDefault()
                .formatFromStandard(uav.fcData.absoluteHeight))

        prop_height_rtk?.setText(LengthUnits.getDefault().formatFromStandard(uav.fcData.height))

        prop_altitude?.setText(LengthUnits.getDefault().formatFromStandard(uav.fcData.altitude))

        prop_sonar_sensitivity?.setText(getTFModeString(uav.fcData.tfMode))
    }

    // Terrain-follow sensitivity is encoded as bit flags; the highest set flag wins
    private fun getTFModeString(mode: Int): String {
        // The masks are tested from 0x80 down, so 0x18 gives the hi string and 0x84 the high-crop
        // one. A value with none of the four bits, such as 0 or 0x20, gives "N/A".
        return when {
            (mode and 0x80) == 0x80 -> Res.getString(R.string.terrain_sensitivity_high_crop)
            (mode and 0x10) == 0x10 -> Res.getString(R.string.terrain_sensitivity_hi)
            (mode and 0x08) == 0x08 -> Res.getString(R.string.terrain_sensitivity_mid)
            (mode and 0x04) == 0x04 -> Res.getString(R.string.terrain_sensitivity_low)
            else -> "N/A"
        }
    }

}

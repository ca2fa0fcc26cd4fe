/*
 * Builds a read-only, tab-labelled summary of a UAV's route options inside one property container.
 * initView reads the route from uav.taskData and, if there is one, calls section builders in a
 * fixed order: start options, the section for the route's option type, a spray or spread section
 * chosen by route.action, then go-home options. Each builder creates a title holder and name/value
 * holders over the same vg_property_container, so the call order decides the order in which the
 * sections are created. The fragment is also registered on the event bus only while it is resumed.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.StartOption
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.DosageUnit
import com.ralranix.agri.operation.component.route.option.v5.TerrainRes
import com.ralranix.agri.operation.component.route.option.v5.Units
import com.ralranix.agri.operation.component.uav.detail.ITabText
import com.ralranix.agri.operation.view.SmallTextItemHolder
import com.ralranix.agri.operation.view.TitleItemHolder
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.VolumeUnits

import org.greenrobot.eventbus.Subscribe

class UavRouteDetailOptions : BaseFragment(), ITabText {

    /**
     * Must be assigned before initView runs; reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uav: Uav

    /**
     * Layout that must contain the vg_property_container view that every section builder below
     * looks up.
     */
    override fun getLayoutId(): Int = R.layout.operation_route_detail_options

    /**
     * Label shown for this fragment when it is hosted as a tab through ITabText.
     */
    override fun getTabText(): String {
        return Res.getString(R.string.operation_0228_166)
    }

    override fun initView(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.initView(view, savedInstanceState)
        // With no route, the method returns right after super.initView, so no title or rows are
        // created at all, not even the start or go-home sections.
        val route = this.uav.taskData.route ?: return
        var option = route.option
        // Start options come first so their section comes before every route-specific section.
        updateStartOptionViews(option.start)
        // This when has no else branch, so an option of any other type gets no route-type section
        // but still gets the start and go-home sections.
        when (option) {
            is StandardRoute.Option -> {
                standardOptionViews(option)
            }
            is SpiralRoute.Option -> {
                spiralOptionViews(option)
            }
            is VectorRoute.Option -> {
                vectorOptionViews(option)
            }
        }
        // 101: spray, 102: spread
        when (route.action) {
            // A standard route with action 101 gets, in order, start, standard, standard spray,
            // and go-home sections; the spray builder is picked again by option type.
            101 -> {
                when (option) {
                    is StandardRoute.Option -> {
                        standardSprayOptionViews(option)
                    }
                    is SpiralRoute.Option -> {
                        spiralSprayOptionViews(option)
                    }
                    is VectorRoute.Option -> {
                        vectorSprayOptionViews(option)
                    }
                }
            }
            // Spread takes the general RouteOption, so one builder covers every route type; an
            // action other than 101 or 102 adds no spray or spread section.
            102 -> {
                spreadOptionViews(option)
            }
        }
        // Go-home is built last, after any spray or spread section.
        updateGoHomeOptionViews(option.goHome)
    }

    /**
     * Every call here runs requireView(), which throws IllegalStateException when the fragment has
     * no view, so these builders only work while the view exists.
     */
    private fun standardOptionViews(option: StandardRoute.Option) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_208))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_speed))
            .setText("${FloatFormat.f1(option.speed)}m/s")
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_altitude_h))
            .setText("${FloatFormat.f1(option.height)}m")
        // 地形跟随
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(OperationRes.TFString)
            .setText(TerrainRes.getTerrainModeString(option.terrain.mode))
        // The radar level row is only added when terrain follow is in radar mode; other modes show
        // just the mode name.
        if (option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_209))
                .setText(OperationRes.getTerrainLevelString(option.terrain.radarLevel))
        }
        // Obstacle avoidance and height protection rows show a fixed text only when the flag is
        // true; a false flag adds no row at all.
        if (option.autoObstacleAvoid) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_210))
                .setText(Res.getString(R.string.operation_0228_211))
        }
        if (option.heightProtectionEnabled) {
            SmallTextItemHolder(requireView().findViewById<ViewGroup>(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_212))
                .setText(Res.getString(R.string.operation_0228_213))
        }
    }

    private fun standardSprayOptionViews(option: StandardRoute.Option) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_214))
        val dosageUnit = DosageUnit(VolumeUnits.getDefault(), AreaUnits.getDefault())
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_215))
            .setText(Units.sprayDosage.format(option.sprayDosage).symbol().toString(0))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_216))
            .setText("L${option.sprayAtomLevel}")
        if (option.sprayOpenAll) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_217))
                .setText(Res.getString(R.string.operation_0228_222))
        }
        // Only strategy value 1 adds a row; any other value leaves the section without it.
        if (option.sprayStrategy == 1) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_218))
                .setText(Res.getString(R.string.operation_0228_223))
        }
    }

    private fun spreadOptionViews(option: RouteOption) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_219))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_220))
            .setText(Units.spreadDosage.format(option.spread.dosage).symbol().toString(0))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_221))
            .setText("${FloatFormat.f0(option.spread.jetVolume)}%")
    }

    private fun spiralOptionViews(option: SpiralRoute.Option) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_167))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_168))
            .setText("${FloatFormat.f1(option.speed)}m/s")
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_169))
            .setText("${FloatFormat.f1(option.spiralDeltaHeight)}m")
        // Maximum spiral height is skipped in DSM terrain mode and shown in every other mode.
        if (option.terrain.mode != RouteOption.TERRAIN_MODE_DSM) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_170))
                .setText("${FloatFormat.f1(option.spiralMaxHeight)}m")
        }
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(OperationRes.TFString)
            .setText(TerrainRes.getTerrainModeString(option.terrain.mode))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_171))
            .setText(getModeString(option.spiralMode).toString())
        // Mode 1 shows hover time and mode 0 shows spiral speed and round count; any other mode
        // shows none of these three rows.
        if (option.spiralMode == 1) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_172))
                .setText(option.spiralHoverTime.toString())
        } else if (option.spiralMode == 0) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_173))
                .setText(FloatFormat.f0(option.spiralSpeed).toString())
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_174))
                .setText(option.spiralRounds.toString())
        }
        if (option.autoObstacleAvoid) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_175))
                .setText(Res.getString(R.string.operation_0228_176))
        }
        if (option.heightProtectionEnabled) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_177))
                .setText(Res.getString(R.string.operation_0228_178))
        }
    }

    /**
     * Public mapper from spiral mode code to its label: 0 and 1 each map to a string resource,
     * anything else to "".
     */
    fun getModeString(mode: Int): String = when (mode) {
        0 -> Res.getString(R.string.route_option_spiral_mode_screw)
        1 -> Res.getString(R.string.route_option_spiral_mode_hover)
        else -> ""
    }

    private fun spiralSprayOptionViews(option: SpiralRoute.Option) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_179))
        val dosageUnit = DosageUnit(
            VolumeUnits.getDefault(),
            AreaUnits.getDefault()
        )
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_180))
            .setText(
                "${FloatFormat.f0(dosageUnit.toLocal(option.sprayDosage))}ml/${
                    Res.getString(
                        R.string.operation_second_unit
                    )
                }"
            )
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_181))
            .setText("L${option.sprayAtomLevel}")
        if (option.sprayOpenAll) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_182))
                .setText(Res.getString(R.string.operation_0228_16183))
        }
    }

    private fun vectorOptionViews(option: VectorRoute.Option) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_184))
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_speed))
            .setText("${FloatFormat.f1(option.speed)}m/s")
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_altitude_h))
            .setText("${FloatFormat.f1(option.height)}m")
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(OperationRes.TFString)
            .setText(TerrainRes.getTerrainModeString(option.terrain.mode))
        if (option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_186))
                .setText(OperationRes.getTerrainLevelString(option.terrain.radarLevel))
        }
        if (option.autoObstacleAvoid) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_187))
                .setText(Res.getString(R.string.operation_0228_188))
        }
        if (option.heightProtectionEnabled) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_189))
                .setText(Res.getString(R.string.operation_0228_190))
        }
    }

    private fun vectorSprayOptionViews(option: VectorRoute.Option) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_191))
        val dosageUnit = DosageUnit(
            VolumeUnits.getDefault(),
            AreaUnits.getDefault()
        )
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_193))
            .setText(
                Units.sprayDosage.format(option.sprayDosage).symbol().toString(1)
            )
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_192))
            .setText("L${option.sprayAtomLevel}")
        if (option.sprayOpenAll) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_194))
                .setText(Res.getString(R.string.operation_0228_195))
        }
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
    }

    private fun updateStartOptionViews(startOption: StartOption) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_196))
        // v is a prefix shown before the start height: the terrain-follow text when terrain is on,
        // otherwise a different label, so a height of 30 shows as that prefix then 30m.
        val v = if (startOption.terrainEnabled) {
            OperationRes.TFString
        } else {
            Res.getString(R.string.operation_0228_197)
        }
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_198))
            .setText("${FloatFormat.f1(startOption.speed)}m/s")
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_0228_199))
            .setText("$v ${FloatFormat.f1(startOption.height)}m")
        // Guide rows show the number of guide points and the guide height mode; both rows are left
        // out when guiding is off.
        if (startOption.isGuideEnabled()) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_200))
                .setText(startOption.guidePoints.size.toString())
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_201))
                .setText(OperationRes.getStartGuideHeightModeString(startOption.guideHeightMode))
        }
    }

    private fun updateGoHomeOptionViews(gohomeOption: GoHomeOption) {
        TitleItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setTitle(Res.getString(R.string.operation_0228_202))
        // Same prefix rule as the start section, using the go-home terrain flag and its own
        // fallback label.
        val v = if (gohomeOption.terrainEnabled) {
            OperationRes.TFString
        } else {
            Res.getString(R.string.operation_0228_203)
        }
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_speed))
            .setText("${FloatFormat.f1(gohomeOption.speed)}m/s")
        SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
            .setName(Res.getString(R.string.operation_altitude_h))
            .setText("$v ${FloatFormat.f1(gohomeOption.height)}m")
        // Go-home reads isGuideEnabled as a property, while the start section calls
        // isGuideEnabled() as a method.
        if (gohomeOption.isGuideEnabled) {
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_204))
                .setText(gohomeOption.guidePoints.size.toString())
            SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                .setName(Res.getString(R.string.operation_0228_205))
                .setText(OperationRes.getStartGuideHeightModeString(gohomeOption.guideHeightMode))
            // The home name row is only shown when guiding is on and index is not 0; a null
            // homeName shows a fallback string instead.
            if (gohomeOption.index != 0) {
                SmallTextItemHolder(requireView().findViewById(R.id.vg_property_container))
                    .setName(Res.getString(R.string.operation_0228_206))
                    .setText(
                        gohomeOption.homeName
                            ?: Res.getString(R.string.operation_0228_207)
                    )
            }
        }
    }
}

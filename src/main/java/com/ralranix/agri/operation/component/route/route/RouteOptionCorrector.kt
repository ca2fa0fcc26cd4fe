/*
 * Clamps the spray dosage, speeds and heights of a route option into the ranges allowed by the
 * spray profile, the UAV parameters and an optional route limit. The corrected values are written
 * back into the option in place. Each correct method handles its own group of fields and funnels
 * through restrict, which leaves a value untouched when the range is inverted.
 * correctSpreadDosageRange instead computes and returns a min/max dosage pair for a standard
 * route's spread settings, without modifying the option.
 */
package com.ralranix.agri.operation.component.route.route

import android.util.Log
import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteOptionLimit
import com.dorravia.support.unit.AreaUnits
import kotlin.math.max
import kotlin.math.min

object RouteOptionCorrector {

    /**
     * Only standard and vector options are corrected; spiral options and any other option type
     * pass through unchanged. Both bounds receive 4 when sprayOpenAll is set and 2 otherwise, with
     * the same width and speed.
     */
    fun correctDosage(profile: SprayProfile, option: RouteOption) {
        when (option) {
            is StandardRoute.Option -> {
                val maxDosagePerArea = profile.getMaxDosagePerArea(if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed)
                val minDosagePerArea = profile.getMinDosagePerArea(if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed)
                option.sprayDosage = restrict(option.sprayDosage, minDosagePerArea, maxDosagePerArea)
            }
            is VectorRoute.Option -> {
                val maxDosagePerArea = profile.getMaxDosagePerArea(if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed)
                val minDosagePerArea = profile.getMinDosagePerArea(if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed)
                option.sprayDosage = restrict(option.sprayDosage, minDosagePerArea, maxDosagePerArea)
            }
            is SpiralRoute.Option -> {

            }
        }
    }

    /**
     * The main speed is clamped first, and the start and go-home maxima are read from the option
     * afterwards, so they see the corrected speed; all three share one minimum.
     */
    fun correctSpeed(uav: Uav, option: RouteOption, limit: RouteOptionLimit?) {
        val maxSpeed = UavParams.getMaxSpeed(option, limit)
        val minSpeed = UavParams.getMinSpeed()
        option.speed = restrict(option.speed, minSpeed, maxSpeed)
        option.start.speed = restrict(option.start.speed, minSpeed, UavParams.getStartMaxSpeed(uav, option))
        option.goHome.speed = restrict(option.goHome.speed, minSpeed, UavParams.getGoHomeMaxSpeed(uav, option))
    }

    /**
     * Clamps value into min..max, e.g. restrict(8.0, 1.0, 7.0) gives 7.0; an inverted range such
     * as min 6, max 3 returns the value unchanged instead of failing.
     */
    fun restrict(value: Double, min: Double, max: Double) :Double{
        return if (max<min){
            value
        }else{
            max(min(value,max),min)
        }
    }

    /**
     * Base ranges come from constants, with the RTK maximum taken from the UAV's flight profile;
     * an enabled limit can only narrow them, lowering each max and raising each min. If that
     * narrowing leaves min above max, restrict keeps the height as it was.
     */
    fun correctHeight(uav: Uav, option: RouteOption, limit: RouteOptionLimit?) {
        val rtkHeightLimit = uav.flightProfile.maxRTKHeight
        var maxRTK = rtkHeightLimit
        var minRTK = AppProfileConst.ROUTE_OPTION.MIN_HEIGHT_RTK

        var maxRadar = AppProfileConst.ROUTE_OPTION.MAX_HEIGHT_RADAR
        var minRadar = AppProfileConst.ROUTE_OPTION.MIN_HEIGHT_RADAR

        var maxDSM = AppProfileConst.ROUTE_OPTION.MAX_HEIGHT_DSM
        var minDSM = AppProfileConst.ROUTE_OPTION.MIN_HEIGHT_DSM

        limit?.apply {
            if (isEnabled) {
                maxRTK = min(heightLimitMax, rtkHeightLimit)
                minRTK = max(heightLimitMin, minRTK)

                maxRadar = min(heightLimitMax, maxRadar)
                minRadar = max(heightLimitMin, minRadar)

                maxDSM = min(heightLimitMax, maxDSM)
                minDSM = max(heightLimitMin, minDSM)
            }
        }

        // 地形模式: 0 = RTK, 1 = 雷达, 2 = DSM
        option.height = when (option.terrain.mode) {
            // Unknown terrain modes fall back to the RTK range.
            RouteOption.TERRAIN_MODE_NONE -> restrict(option.height, minRTK, maxRTK)
            RouteOption.TERRAIN_MODE_RADAR -> restrict(option.height, minRadar, maxRadar)
            RouteOption.TERRAIN_MODE_DSM -> restrict(option.height, minDSM, maxDSM)
            else -> restrict(option.height, minRTK, maxRTK)
        }

        // Start and go-home heights ignore the route limit and use the UavParams range for the
        // terrain mode and the go-home terrain flag.
        option.start.height = restrict(option.start.height,
            UavParams.getMinHeight(option.terrain.mode, option.goHome.terrainEnabled),
            UavParams.getMaxHeight(uav, option.terrain.mode, option.goHome.terrainEnabled))

        option.goHome.height = restrict(option.goHome.height,
            UavParams.getMinHeight(option.terrain.mode, option.goHome.terrainEnabled),
            UavParams.getMaxHeight(uav, option.terrain.mode, option.goHome.terrainEnabled))
    }

    /**
     * Throws ClassCastException unless the route carries a StandardRoute.Option. The returned pair
     * is not reordered, so the first value may exceed the second.
     */
    fun correctSpreadDosageRange(uav: Uav,route: Route<*>):Pair<Double,Double>{
        val option = route.option as StandardRoute.Option
        var minDosage:Double
        var maxDosage:Double

        // With no spread distance, the range follows from the motor flow limits: flowMin 30, speed
        // 5 and width 4 give 30 / 60 / 20 = 0.025. A zero speed or width makes the Double division
        // yield infinity or NaN.
        if (option.spread.distance == 0.0) {
            val uavSpreadData = uav.spreadData
            val flowMax = uavSpreadData.motorFlowMax
            val flowMin = uavSpreadData.motorFlowMin
            Log.d("xyq","flowMax=$flowMax")
            Log.d("xyq","flowMin=$flowMin")
            // 令 W为抛撒幅宽， Vm 为作业速度，Q为抛撒流速。
            // 则单位面积播撒量为 Q/ 60/(W*Vm)
            minDosage = flowMin.toDouble()/60/(option.speed*option.sprayWidth)
            maxDosage = flowMax.toDouble()/60/(option.speed*option.sprayWidth)
        } else{
            // Otherwise, the range follows from the contort point count, dosage per groove, roller
            // count, speed and route area; the aliases below exist only for the log lines.
            val contortPointSize = option.spread.contortPoints.size
            val grooveDosage = uav.spreadData.grooveDosage
            val rollerNumber = uav.spreadData.rollerNumber
            //根据点数，槽用量，槽数，速度，亩数计算
            val pointNumber = contortPointSize
            val grooveUse = grooveDosage
            val grooveNumber = rollerNumber
            val speed = option.speed
           val idleTime = contortPointSize * grooveDosage
            //计算 idleTime / rollerNumber
            val idleTimePerPlace = idleTime/rollerNumber
            val flightTime = 2/speed
            // The summary area, 0.0 when absent, is converted to the default area unit and later
            // divided by its scale factor. A zero area makes both bounds divide by zero.
            val areaSize = AreaUnits.getDefault().convertFromStandard(route.summary.getDouble("area_size", 0.0))
            // With 10 points, grooveDosage 3, 2 rollers, speed 4 and area over scaleFactor equal
            // to 5: idleTime is 30, per roller 15, flightTime 0.5, so min = 30 × 0.5 / 5 = 3 and
            // max = 15 / 5 = 3.
            minDosage = idleTime*flightTime/ (areaSize/AreaUnits.getDefault().scaleFactor)
            maxDosage = idleTimePerPlace/(areaSize/AreaUnits.getDefault().scaleFactor)

            Log.d("XYQ","点数=$pointNumber")
            Log.d("XYQ","槽用量=$grooveUse")
            Log.d("XYQ","槽数=$grooveNumber")
            Log.d("XYQ","速度=$speed")
            Log.d("XYQ","亩数=$areaSize")

        }
        return Pair(minDosage,maxDosage)
    }

}

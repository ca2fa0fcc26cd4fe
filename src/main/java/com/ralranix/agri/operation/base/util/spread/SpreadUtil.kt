/*
 * Works out a pair of dosage figures for a route from the UAV's spread data and the route option.
 * The pair holds the larger bound first and the smaller second. It uses a flow-based formula when
 * the option's spread distance is zero, and a groove-based formula otherwise. hasSpread only asks
 * the UAV's module manager whether module 25 is online.
 */
package com.ralranix.agri.operation.base.util.spread

import android.util.Log

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.dorravia.support.unit.AreaUnits

class SpreadUtil {

    companion object {
        fun hasSpread(uav:Uav):Boolean{
            return uav.moduleManager.isOnline(25)
        }

        /**
         * A null route returns (0.0, 0.0) at once. The groove branch also leaves both values at
         * 0.0 when rollerNumber is not positive.
         */
        fun calculateDosage(uav: Uav,option: StandardRoute.Option,route:Route<*>?):Pair<Double?,Double?>{
            var minDosage = 0.0
            var maxDosage = 0.0
            if (route == null){
                return Pair<Double?,Double?>(maxDosage,minDosage)
            }
            // An exact zero distance selects the motor-flow formula. For example, flowMax 120,
            // speed 5 and sprayWidth 4 give 120 / 60 / 20 = 0.1 for maxDosage.
            if(option.spread.distance == 0.0){
                val flowMax = uav.spreadData.motorFlowMax
                val flowMin = uav.spreadData.motorFlowMin
                Log.d("SpreadUtil","flowMax=$flowMax")
                Log.d("SpreadUtil","flowMin=$flowMin")
                val sprayWidth = option.sprayWidth
                val speed = option.speed
                maxDosage = flowMax / 60.0 / (speed * sprayWidth)
                minDosage = flowMin / 60.0 / (speed * sprayWidth)
            }else{
                // Only the number of contort points is used here, not their positions.
                val points = option.spread.contortPoints.size
                val dosageCupPerGroove = uav.spreadData.grooveDosage
                val grooveCount = uav.spreadData.rollerNumber
                val speed = option.speed
                // This guard keeps the division by grooveCount from running with zero or a
                // negative count.
                if(grooveCount>0){
                    // integer division per groove
                    val cup = points * dosageCupPerGroove / grooveCount
                    val totalDosage = points * dosageCupPerGroove
                    // The summary's "area_size" (default 0.0) is converted to the default area
                    // unit and then divided by that unit's scale factor.
                    val area = AreaUnits.getDefault().convertFromStandard(route.summary.getDouble("area_size", 0.0)) / AreaUnits.getDefault().getScaleFactor()
                    // The maximum scales the total dosage by 2 / speed before dividing by area,
                    // while the minimum uses the per-groove cup value.
                    maxDosage = (totalDosage.toDouble() * (2 / speed)) / area.toDouble()
                    minDosage = (cup / area).toDouble()
                }
            }

            return Pair<Double?,Double?>(maxDosage,minDosage)
        }
    }
}

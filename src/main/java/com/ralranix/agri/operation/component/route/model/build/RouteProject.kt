/*
 * Holds the inputs and result of one route build: the aircraft, lands, options, limits, dosage
 * range, an optional break point and prescription data. requestBuildRoute passes the whole project
 * to the registered callback and does nothing if none is set. uav and option are lateinit, so they
 * must be assigned before they are read.
 */
package com.ralranix.agri.operation.component.route.model.build

import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayPrescriptionBaseData

class RouteProject {
    var requestBuildCallback: RequestBuildCallback? = null
    var limit: RouteOptionLimit? = null
    lateinit var uav: Uav
    lateinit var option: RouteOption
    var type = 1
    var lands: MutableList<ILand> = mutableListOf()
    var fieldOptions: HashMap<String, RouteOption> = hashMapOf()
    var route: Route<*>? = null
    var dosageRange = DosageRange()
    var breakPoint: BreakPoint? = null
    var builder: Any? = null
    var sprayPrescriptionBaseData: SprayPrescriptionBaseData? = null
    var sprayPrescriptionWeightsData: IntArray? = null

    fun requestBuildRoute() {
        requestBuildCallback?.onRequestBuild(this)
    }

    /**
     * Throws NoSuchElementException when there are no lands. An index past the end still throws,
     * from the list access.
     */
    fun getLand(index: Int = 0): ILand {
        if (lands.isEmpty()) {
            throw NoSuchElementException("No Land")
        }
        return lands[index]
    }

    /**
     * True only when more than one land is present.
     */
    fun isCombination(): Boolean {
        return lands.size > 1
    }

    fun isRecovery(): Boolean {
        return breakPoint != null
    }
}

/*
 * Holds one drone's current task state, taken from flight-controller route results, and resolves
 * the stored route, land and contract behind it. update(RouteDataResult) sets routeGuid, then
 * reads route, whose getter queries routeDao by that guid; the route's landId and contractId are
 * then copied over. The land and contract getters query by those ids only when read, so routeGuid
 * must be set before the ids can be derived. Each getter queries the database on the calling
 * thread.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.util.DataUpdateState
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.build
import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord

class TaskData {

    /**
     * Cached after a non-null lookup and re-queried when contractId no longer matches it; a null
     * lookup is retried on every read.
     */
    var contract: ContractEntity? = null
        get() {
            if (field?.id == contractId) return field
            field = PrivateDB.getDatabase().contractDao().queryById(contractId)
            return field
        }

    var contractId: Long = 0

    var currentPoint = 0

    var endLine = 0

    var endPoint = 0

    var land: LandEntity? = null
        get() {
            // A landId of zero or below returns null but keeps any cached land.
            if (landId <= 0) return null
            if (field == null) {
                // A failed first lookup leaves the field null, so the next read queries again.
                try {
                    field = PrivateDB.getDatabase().contractLandDao().query(landId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (field!!.id != landId) {
                // A cached land whose id no longer matches landId is replaced, and cleared if the
                // query throws, so a stale land is never returned.
                try {
                    field = PrivateDB.getDatabase().contractLandDao().query(landId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    field = null
                }
            }
            return field
        }

    var landId: Long = 0

    var powerOnCount: Long = 0
    var powerOnFlightCount: Int = 0

    var route: Route<*>? = null
        get() {
            // With no guid there is no route; the cached value is left as it is.
            if (routeGuid.isEmpty()) return null
            if (field == null) {
                try {
                    field = PrivateDB.getDatabase().routeDao().query(routeGuid)?.build()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (field!!.guid != routeGuid) {
                try {
                    field = PrivateDB.getDatabase().routeDao().query(routeGuid)?.build()
                } catch (e: Exception) {
                    e.printStackTrace()
                    field = null
                }
            }
            return field
        }

    var routeCompletedRequired: Long = 0
    var routeGuid: String = ""
    var routeProgress: Long = 0
    var startLine: Int = 0
    var startPoint: Int = 0
    var status = 0
    var taskId: Long = 0
    var trackIndex: Int = -1

    var updateTime: Long = 0

    val routeRecordUpdateState = DataUpdateState(5000)

    fun update(result: RouteRecord?) {
        // A null record leaves both power-on counters unchanged.
        result ?: return
        powerOnCount = result.PowerOnCount.toLong()
        powerOnFlightCount = result.PowerOnFlightCount
    }

    fun update(data: RouteDataResult?) {
        data ?: return

        // Lowercased before the route getter compares it, because String inequality is
        // case-sensitive.
        routeGuid = HexString.valueOf(data.custom, "").lowercase()
        // The land and contract are those of the route the drone flies, as the app stored it.
        landId = route?.landId ?: 0
        // The second route read does not query again: the cached route already matches routeGuid,
        // unless the first lookup found nothing.
        contractId = route?.contractId ?: 0
        status = data.status
        currentPoint = data.currentPoint
        updateTime = System.currentTimeMillis()

    }

}

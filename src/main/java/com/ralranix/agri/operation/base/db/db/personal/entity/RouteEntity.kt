/*
 * Stores a route as a Room row in the private_route table, keyed by id. The companion's create
 * copies a Route's ids, sequence, guid, type and state into columns. It also keeps the route's
 * progress info and the whole route as JSON strings.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.session.util.JsonUtils

@Entity(tableName = "private_route")
class RouteEntity {

    @PrimaryKey
    var id: Long = 0
    var type: Int = 0
    var seq: Int = 0
    var contractId: Long = 0
    var contractUid: String = ""
    var landId: Long = 0
    var landUid: String = ""

    var recordUid: String = ""
    var status: Int = 0
    var progressInfo: String = ""
    var rawData: String? = null

    override fun toString(): String {
        return "RouteEntity(id=$id, type=$type, seq=$seq, contractId=$contractId, contractUid='$contractUid', landId=$landId, landUid='$landUid', recordUid='$recordUid', status=$status, progressInfo='$progressInfo', rawData=$rawData)"
    }

    companion object {
        fun create(route: Route<*>): RouteEntity {
            val entity = RouteEntity()

            entity.id = route.id
            entity.type = route.type
            entity.seq = route.sequence
            entity.recordUid = route.guid
            entity.contractId = route.contractId
            // A null contract or land uid is stored as an empty string, because these columns are
            // non-null.
            entity.contractUid = route.contractUid ?: ""
            entity.landId = route.landId
            entity.landUid = route.landUid ?: ""
            entity.status = route.state
            entity.progressInfo = JsonUtils.gson.toJson(route.progressInfo)
            // rawData holds the full route, so fields without their own column are still kept;
            // progressInfo is serialized separately.
            entity.rawData = JsonUtils.gson.toJson(route)

            return entity
        }
    }
}

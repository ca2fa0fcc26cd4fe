/*
 * Declares Room access to route_record_log: adding one log, fetching the newest log of a route,
 * and reading every log.
 */
package com.ralranix.agri.operation.base.db.db.record.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog;

import java.util.List;

@Dao
@SuppressWarnings("unused")
public interface RoutRecordLogDao {

    @Insert
    void add(RouteRecordLog recordLog);

    /**
     * Sorting create_at descending with LIMIT 1 picks the newest entry; null when none match.
     */
    @Query("SELECT * FROM route_record_log WHERE route_guid = :routeGuid ORDER BY create_at DESC LIMIT 1")
    RouteRecordLog getLastByRouteGuid(String routeGuid);

    @Query("SELECT * FROM route_record_log")
    List<RouteRecordLog> getAll();

}

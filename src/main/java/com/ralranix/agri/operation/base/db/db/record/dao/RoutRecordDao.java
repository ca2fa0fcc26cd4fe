/*
 * Declares the Room queries over the route_record table: inserting, updating and deleting
 * RouteRecord rows, lookups by date_at or route_guid, counts and lists filtered on the
 * submit_record and submit_logs flags, and a read that loads a record together with its
 * route_record_log rows. Every method returns a plain value, so each call blocks the calling
 * thread until SQLite answers.
 */
package com.ralranix.agri.operation.base.db.db.record.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.ralranix.agri.operation.base.db.db.record.entity.RecordWithLogs;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord;

import java.util.List;

@Dao
@SuppressWarnings("unused")
public interface RoutRecordDao {

    /**
     * Uses Room's default ABORT conflict strategy, so inserting a route_guid that already exists
     * throws instead of replacing the row.
     */
    @Insert
    void insert(RouteRecord routeRecord);

    /**
     * Finds the row by its route_guid primary key; a record whose key is not stored changes
     * nothing.
     */
    @Update
    void update(RouteRecord routeRecord);

    @Delete
    void delete(RouteRecord routeRecord);

    @Delete
    void delete(List<RouteRecord> routeRecords);

    @Query("SELECT * FROM route_record WHERE date_at = :date")
    List<RouteRecord> findByDate(long date);

    /**
     * route_guid is the primary key, so at most one row matches; null is returned when none does.
     */
    @Query("SELECT * FROM route_record WHERE route_guid = :routeGuid")
    RouteRecord findByRouteGuid(String routeGuid);

    @Transaction
    @Query("SELECT * FROM route_record WHERE route_guid = :routeGuid")
    RecordWithLogs findWithLogsByRouteGuid(String routeGuid);

    @Query("SELECT * FROM route_record WHERE date_at = :date AND submit_record = :submitted")
    List<RouteRecord> findSubmitByDate(long date, Boolean submitted);

    /**
     * Counts rows where either flag equals the argument; passing false counts each record whose
     * record part or log part is still unsubmitted.
     */
    @Query("SELECT count(*) FROM route_record WHERE submit_record = :submitted OR submit_logs = :submitted")
    int getUnSubmitCount(Boolean submitted);

    /**
     * Each matching date_at appears once, newest first, and both bounds are inclusive.
     */
    @Query("SELECT date_at FROM route_record WHERE date_at >= :startTime AND date_at <= :endTime GROUP BY date_at ORDER BY date_at DESC")
    List<Long> getDateGroup(String startTime, String endTime);

    /**
     * A row qualifies when submit_record equals submitRecord while submit_logs is 0, or when
     * submit_logs equals submitLogs; for example (false, false) reduces to every row with
     * submit_logs = 0.
     */
    @Query("SELECT * FROM route_record WHERE (submit_record = :submitRecord AND submit_logs = 0) OR submit_logs = :submitLogs ORDER BY date_at DESC")
    List<RouteRecord> getRecords(boolean submitRecord, boolean submitLogs);

    @Query("SELECT * FROM route_record WHERE (submit_record = :submitRecord AND submit_logs = 0) OR submit_logs = :submitLogs AND route_type = :routeType ORDER BY date_at DESC")
    List<RouteRecord> getNoSubmitRecords(boolean submitRecord, boolean submitLogs, int routeType);

    /**
     * Touches only route_record; nothing in this query removes route_record_log rows.
     */
    @Query("DELETE FROM route_record WHERE route_guid = :routeGuid")
    void deleteByRouteGuid(String routeGuid);

    @Query("DELETE FROM route_record")
    void deleteAll();
}

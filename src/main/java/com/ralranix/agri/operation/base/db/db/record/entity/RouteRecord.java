/*
 * Maps one row of route_record, keyed by route_guid. It holds the route's id, type, progress,
 * state and sequence, a user_guid and uav_sn, the land id and guid, an object payload string,
 * separate submitted flags with timestamps for the record and for its logs, and create, update and
 * date stamps. Room reads and writes the public fields directly, and the submit flags and date_at
 * drive the filtering queries in RoutRecordDao.
 */
package com.ralranix.agri.operation.base.db.db.record.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "route_record")
public class RouteRecord {
    /**
     * Room requires a non-null String primary key; two records with the same routeGuid cannot both
     * be inserted.
     */
    @PrimaryKey()
    @ColumnInfo(name = "route_guid")
    @NonNull
    public String routeGuid;
    @ColumnInfo(name = "route_id")
    public long routeId;
    @ColumnInfo(name = "route_type")
    public int routeType;
    @ColumnInfo(name = "route_progress")
    public int routeProgress;
    @ColumnInfo(name = "route_state")
    public int routeState;
    @ColumnInfo(name = "route_seq")
    public int routeSeq;
    @ColumnInfo(name = "user_guid")
    public String userGuid;
    @ColumnInfo(name = "uav_sn")
    public String uavSn;
    @ColumnInfo(name = "land_id")
    public long landId;
    @ColumnInfo(name = "land_guid")
    public String landGuid;
    @ColumnInfo(name = "object")
    public String object;
    /**
     * Stored as INTEGER 0 or 1, which is why the DAO queries can compare submit_logs = 0.
     */
    @ColumnInfo(name = "submit_record")
    public boolean submitRecord;
    @ColumnInfo(name = "submit_record_at")
    public long submitRecordAt;
    @ColumnInfo(name = "submit_logs")
    public boolean submitLogs;
    @ColumnInfo(name = "submit_logs_at")
    public long submitLogsAt;
    @ColumnInfo(name = "create_at")
    public long createAt;
    @ColumnInfo(name = "update_at")
    public long updateAt;
    /**
     * The DAO matches and groups on exact values of this column, so records meant for the same day
     * need the same value.
     */
    @ColumnInfo(name = "date_at")
    public long dateAt;

    /**
     * Lists every column field, so a new column must be added here to show up in logs.
     */
    @Override
    public String toString() {
        return "RouteRecord{" +
                "routeGuid='" + routeGuid + '\'' +
                ", routeId=" + routeId +
                ", routeType=" + routeType +
                ", routeProgress=" + routeProgress +
                ", routeState=" + routeState +
                ", routeSeq=" + routeSeq +
                ", userGuid='" + userGuid + '\'' +
                ", uavSn='" + uavSn + '\'' +
                ", landId=" + landId +
                ", landGuid='" + landGuid + '\'' +
                ", object='" + object + '\'' +
                ", submitRecord=" + submitRecord +
                ", submitRecordAt=" + submitRecordAt +
                ", submitLogs=" + submitLogs +
                ", submitLogsAt=" + submitLogsAt +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                ", dateAt=" + dateAt +
                '}';
    }
}

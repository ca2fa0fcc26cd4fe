/*
 * Maps one row of route_record_log: a log entry linked to a route through route_guid, tagged with
 * a type, a user_guid, an object payload string and a create_at time. Fields are private and
 * reached through getters and setters, which RoutRecordLogDao_Impl uses both to bind inserts and
 * to fill objects read back.
 */
package com.ralranix.agri.operation.base.db.db.record.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "route_record_log")
public class RouteRecordLog {
    /**
     * Values for type; the field is a plain int, so any other number can still be stored.
     */
    public static final int TYPE_ROUTE_STATE = 1;
    public static final int TYPE_USER_OPERATION = 2;

    /**
     * With autoGenerate, an id left at 0 is inserted as NULL and SQLite assigns the key; reads set
     * the stored value through setId.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    @ColumnInfo(name = "type")
    private int type;
    @ColumnInfo(name = "route_guid")
    private String routeGuid;
    @ColumnInfo(name = "user_guid")
    private String userGuid;
    @ColumnInfo(name = "object")
    private String object;
    /**
     * getLastByRouteGuid orders on this value to find the newest entry, so two entries with equal
     * values tie in no fixed order.
     */
    @ColumnInfo(name = "create_at")
    private long createAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRouteGuid() {
        return routeGuid;
    }

    public void setRouteGuid(String routeGuid) {
        this.routeGuid = routeGuid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
}

/*
 * Pairs one RouteRecord with every RouteRecordLog whose route_guid matches, filled in by Room when
 * queried.
 */
package com.ralranix.agri.operation.base.db.db.record.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class RecordWithLogs {
    @Embedded
    public RouteRecord record;
    @Relation(
            parentColumn = "route_guid",
            entityColumn = "route_guid"
    )
    public List<RouteRecordLog> logs;
}

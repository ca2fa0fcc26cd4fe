/*
 * Maps one row of land_task_progress, keyed by land_guid. It holds task and contract guids, paired
 * progress values (count and totalCount, areaSize and totalAreaSize, length and totalLength), a
 * raw byte array and a shape string. Room maps the public fields directly, and toString prints
 * them all, expanding the byte array element by element.
 */
package com.ralranix.agri.operation.base.db.db.record.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Arrays;

@Entity(tableName = "land_task_progress")
public class TaskLandProgress {

    /**
     * Only land_guid is the key, so each land holds at most one row whatever its task_guid;
     * inserting another task for the same land fails.
     */
    @PrimaryKey()
    @ColumnInfo(name = "land_guid")
    @NonNull
    public String landGuid;
    @ColumnInfo(name = "task_guid")
    public String taskGuid;
    @ColumnInfo(name = "contract_guid")
    public String contractGuid;

    @ColumnInfo(name = "count")
    public int count;
    @ColumnInfo(name = "total_count")
    public int totalCount;

    @ColumnInfo(name = "area_size")
    public double areaSize;
    @ColumnInfo(name = "total_area_size")
    public double totalAreaSize;

    /**
     * The Java field length lives in the column named cloumns; raw SQL must use that column name.
     */
    @ColumnInfo(name = "cloumns")
    public double length;
    @ColumnInfo(name = "total_length")
    public double totalLength;

    /**
     * Stored as a BLOB and may be null.
     */
    @ColumnInfo(name = "array")
    public byte[] array;
    @ColumnInfo(name = "shape")
    public String shape;

    @Override
    public String toString() {
        return "{" +
                "landGuid='" + landGuid + '\'' +
                ", taskGuid='" + taskGuid + '\'' +
                ", contractGuid='" + contractGuid + '\'' +
                ", count=" + count +
                ", totalCount=" + totalCount +
                ", areaSize=" + areaSize +
                ", totalAreaSize=" + totalAreaSize +
                ", cloumns=" + length +
                ", totalLength=" + totalLength +
                ", array=" + Arrays.toString(array) +
                ", shape='" + shape + '\'' +
                '}';
    }
}

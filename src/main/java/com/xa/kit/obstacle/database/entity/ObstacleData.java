package com.xa.kit.obstacle.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recognised obstacle point, stored under the id of the source (recognition task) it came from.
 */
@Entity(tableName = "obstacle")
public class ObstacleData {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String source_id = "";
    public double latitude;
    public double longitude;
}

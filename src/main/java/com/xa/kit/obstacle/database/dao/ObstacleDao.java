/*
 * Room DAO for obstacle rows. Latitude and longitude bounds are inclusive, so a point on the box
 * edge is returned; with minLng above maxLng, as for a box across 180°, nothing matches.
 */
package com.xa.kit.obstacle.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.xa.kit.obstacle.database.entity.ObstacleData;

import java.util.List;

@Dao
public interface ObstacleDao {
    @Query("SELECT * FROM obstacle WHERE latitude >= ? AND latitude <= ? AND longitude >= ? AND longitude <= ?")
    List<ObstacleData> queryByRegion(double minLat, double maxLat, double minLng, double maxLng);

    @Insert
    void insert(List<ObstacleData> obstacles);

    @Query("DELETE FROM obstacle WHERE source_id = ?")
    void deleteBySource(String sourceId);
}

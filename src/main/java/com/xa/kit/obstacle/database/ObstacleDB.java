/*
 * Declares the single-table Room database of obstacle points and hands out one shared instance,
 * built lazily from Res's context with its database file named obstacle.
 */
package com.xa.kit.obstacle.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.xa.kit.obstacle.database.dao.ObstacleDao;
import com.xa.kit.obstacle.database.entity.ObstacleData;
import com.xa.xdk.common.Res;

/**
 * The obstacle store, opened once on the application's context (Res).
 */
@Database(entities = {ObstacleData.class}, version = 1, exportSchema = false)
public abstract class ObstacleDB extends RoomDatabase {
    // Volatile so the double-checked lock in getDataBase publishes a fully built instance to other
    // threads.
    private static volatile ObstacleDB instance;

    public abstract ObstacleDao obstacle();

    public static ObstacleDB getDataBase() {
        if (instance == null) {
            synchronized (ObstacleDB.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(Res.getContext(), ObstacleDB.class, "obstacle").build();
                }
            }
        }
        return instance;
    }
}

/*
 * Keeps one Room database per user and team pair in a single static instance, which callers reach
 * through getDatabase after init has built it. init opens a file whose name is derived from both
 * ids, and a later call with a different pair closes the open database and opens that pair's file.
 * The DAO accessors expose the seven entity tables. closeDatabase clears the instance. Files at
 * schema version 5 or 6 are upgraded by the two migrations below.
 */
package com.ralranix.agri.operation.base.db.db.personal

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractDao
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractLandDao
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractLandRouteProgressDao
import com.ralranix.agri.operation.base.db.db.personal.dao.DeviceDao
import com.ralranix.agri.operation.base.db.db.personal.dao.ProfileDao
import com.ralranix.agri.operation.base.db.db.personal.dao.RouteDao
import com.ralranix.agri.operation.base.db.db.personal.dao.UavDao
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgressData
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.ProfileEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity
import com.ralranix.agri.operation.base.util.MD5Utils
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * Room checks each opened file against version 7. Raising the version needs a new Migration
 * registered in create, because only the 5 to 6 and 6 to 7 steps exist.
 */
@Database(entities = [DeviceEntity::class, ProfileEntity::class, ContractEntity::class, UavEntity::class, LandEntity::class, RouteEntity::class, ContractLandRouteProgressData::class], version = 7)
@TypeConverters(Converter::class)
abstract class PrivateDB : RoomDatabase() {

    /**
     * Holds the file name that create built this instance with. init compares it, ignoring case,
     * to decide whether the open database already belongs to the requested pair.
     */
    var tableName = ""

    abstract fun deviceDao(): DeviceDao

    abstract fun profileDao(): ProfileDao

    abstract fun contractDao(): ContractDao

    abstract fun uavDao(): UavDao

    abstract fun contractLandDao(): ContractLandDao

    abstract fun routeDao(): RouteDao

    abstract fun contractLandRouteProgressDao(): ContractLandRouteProgressDao

    companion object {

        /**
         * Null before init and after closeDatabase. create overwrites it without closing, so init
         * closes the old instance before replacing it.
         */
        private var INSTANCE: PrivateDB? = null

        /**
         * Renames the version 5 device table to private_device_bak and creates a new, empty
         * private_device with the version 6 columns. Earlier paired devices then remain only in
         * the backup table.
         */
        var MIGRATION_5_TO_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE private_device RENAME TO private_device_bak")
                database.execSQL("DROP TABLE IF EXISTS `private_device`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `private_device` (`id` BLOB NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `sn` TEXT NOT NULL, `address` BLOB NOT NULL, `rawData` BLOB NOT NULL, `description` TEXT NOT NULL, `updateAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Adds the land and route progress tables. Room compares the migrated schema with
         * LandEntity and ContractLandRouteProgressData and fails the open on any difference, so
         * these column lists must match those entities exactly.
         */
        var MIGRATION_6_TO_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `contract_land` (`id` INTEGER NOT NULL, `guid` TEXT NOT NULL, `field_id` INTEGER NOT NULL, `field_guid` TEXT NOT NULL, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `name` TEXT NOT NULL, `contract_id` INTEGER NOT NULL, `contract_uid` TEXT NOT NULL, `center_lat` REAL NOT NULL, `center_lng` REAL NOT NULL, `area_id` INTEGER NOT NULL, `area_name` TEXT NOT NULL, `province_id` INTEGER NOT NULL, `province_name` TEXT NOT NULL, `city_id` INTEGER NOT NULL, `city_name` TEXT NOT NULL, `bound_area_size` REAL NOT NULL, `bound_count` INTEGER NOT NULL, `update_microts` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`guid`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `contract_land_route_progress` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contract_guid` TEXT, `land_guid` TEXT, `land_type` INTEGER NOT NULL, `land_revision` INTEGER NOT NULL, `route_guid` TEXT, `user_id` TEXT, `device_id` TEXT, `start_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `progress` TEXT, `reset` INTEGER NOT NULL)")
                // Removes every profile row keyed SyncOffset, whatever its object, so no value
                // under that key survives the upgrade.
                database.execSQL("DELETE FROM `private_profile` WHERE `key`='SyncOffset'")
            }
        }

        /**
         * Throws NullPointerException when init has not run or closeDatabase has cleared the
         * instance.
         */
        fun getDatabase(): PrivateDB {
            return INSTANCE ?: throw NullPointerException("Personal DB was not init")
        }

        fun closeDatabase() {
            INSTANCE?.close()
            INSTANCE = null
        }

        fun init(context: Context, userId: String, teamId: String) {

            // Double-checked locking, so concurrent first calls build only one database.
            if (INSTANCE == null) {
                synchronized(PrivateDB::class.java) {
                    if (INSTANCE == null) {
                        create(context, userId, teamId)
                    }
                }
            } else {
                INSTANCE?.let {
                    // The same pair again, even in different case, leaves the open database
                    // untouched. A different pair closes it and builds the one for the new pair.
                    if (!it.tableName.equals(getFileName(userId, teamId), ignoreCase = true)) {
                        it.close()
                        create(context, userId, teamId)
                    }
                }
            }
        }


        private fun create(context: Context, userId: String, teamId: String) {
            // Chained migrations take a version 5 file to 7 by running 5 to 6 and then 6 to 7.
            // allowMainThreadQueries lets DAO calls run on the main thread.
            INSTANCE =
                Room.databaseBuilder(context, PrivateDB::class.java, getFileName(userId, teamId))
                    .addMigrations(MIGRATION_5_TO_6)
                    .addMigrations(MIGRATION_6_TO_7)
                    .allowMainThreadQueries()
                    .build()

            INSTANCE?.tableName = getFileName(userId, teamId)
        }

        /**
         * The name is private_ plus MD5Utils.getMD5 of the lowercased ids joined by a colon. For
         * userId U7 and teamId TeamA the digest input is u7:teama, so ids that differ only in case
         * share a file. If MD5 is unavailable, every pair falls back to private_db.
         */
        private fun getFileName(userId: String, teamId: String): String {
            return try {
                "private_" + MD5Utils.getMD5("${userId.lowercase(Locale.getDefault())}:${teamId.lowercase(Locale.getDefault())}")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                // 默认，基本不会出现
                "private_db"
            }
        }
    }
}

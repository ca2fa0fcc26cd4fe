/*
 * Declares the Room database for land, land tag, contract and V5 land records and hands out one
 * shared instance per database name. instance() builds the database on first call, registering the
 * 1-to-2 migration, and caches it. setName() swaps the file name and drops the cached instance, so
 * the next instance() call opens a database under the new name. Both methods lock on the class
 * object, so a rename and a first build cannot interleave.
 */
package com.ralranix.agri.mapping.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.ralranix.agri.mapping.database.dao.ContractDao
import com.ralranix.agri.mapping.database.dao.LandDao
import com.ralranix.agri.mapping.database.dao.LandTagDao
import com.ralranix.agri.mapping.database.dao.LandV5Dao
import com.ralranix.agri.mapping.database.entity.ContractData
import com.ralranix.agri.mapping.database.entity.LandData
import com.ralranix.agri.mapping.database.entity.LandTagData
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.database.migration.Migration1To2

/**
 * Schema version 2 must match the migration chain passed to the builder; a version bump without a
 * matching migration makes Room fail when it opens an older file.
 */
@Database(entities = [LandData::class, LandTagData::class, ContractData::class, LandV5Data::class], version = 2, exportSchema = false)
abstract class MappingDataBase : RoomDatabase() {
    abstract val landDao: LandDao
    abstract val landTagDao: LandTagDao
    abstract val contractDao: ContractDao

    abstract val landV5Dao: LandV5Dao

    companion object {
        @Volatile
        private var dbName = "survey"
        @Volatile
        private var db: MappingDataBase? = null
        /**
         * Double-checked locking: the volatile read outside the lock skips synchronisation once
         * built, and the re-read inside the lock stops two threads from both building a database.
         */
        fun instance(context: Context): MappingDataBase {
            var local = db
            if (local == null) {
                synchronized(MappingDataBase::class.java) {
                    local = db
                    if (local == null) {
                        println("TAG 创建数据库:$dbName")
                        local = Room.databaseBuilder(context, MappingDataBase::class.java, dbName).addMigrations(Migration1To2()).build()
                        db = local
                    }
                }
            }
            // Non-null here because every path either found a cached instance or assigned a newly
            // built one.
            return local!!
        }

        /**
         * Clears db together with the name under the same lock, so a concurrent instance() sees
         * either the old pair or the new name with no cached instance.
         */
        fun setName(dbName: String) {
            println("TAG 数据库名称:$dbName")
            synchronized(MappingDataBase::class.java) {
                this.dbName = dbName
                db = null
            }
        }
    }
}

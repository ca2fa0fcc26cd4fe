/*
 * Room database holding the gis_survey_task table, with one database file per uuid and a version 1
 * to 2 migration registered.
 */
package com.xa.xdk.gis.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [GisSurveyTaskData::class], version = 2, exportSchema = true)
abstract class GisSurveyTaskDB : RoomDatabase() {
    companion object {
        /**
         * Each call builds a new instance on the file named from uuid. allowMainThreadQueries lets
         * the DAO's blocking methods run on the main thread.
         */
        @Synchronized
        fun create(context: Context, uuid: String): GisSurveyTaskDB = Room.databaseBuilder(
            context, GisSurveyTaskDB::class.java, "${uuid}_gis_survey_task"
        )
            .allowMainThreadQueries()
            .addMigrations(MIGRATION_1_TO_2)
            .build()


        /**
         * Moves the existing table aside as gis_survey_task_bak, then creates the version 2 table.
         */
        private var MIGRATION_1_TO_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                database.execSQL("ALTER TABLE gis_survey_task RENAME TO gis_survey_task_bak")

                // 创建新的表结构
                database.execSQL("DROP TABLE IF EXISTS `gis_survey_task`")
                // Columns, types and nullability must match GisSurveyTaskData exactly, because
                // Room checks the schema after migrating and throws on a mismatch.
                database.execSQL("CREATE TABLE IF NOT EXISTS `gis_survey_task` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `locationX` REAL NOT NULL, `locationY` REAL NOT NULL, `createTime` INTEGER NOT NULL, `address` TEXT NOT NULL, `aerialTime` INTEGER NOT NULL, `area` REAL NOT NULL, `extent` TEXT NOT NULL, `projectName` TEXT NOT NULL, `resolution` INTEGER NOT NULL, `type` INTEGER NOT NULL, `typeDesc` TEXT NOT NULL, `dataResultType` TEXT NOT NULL, `detailRawData` TEXT, PRIMARY KEY(`id`))")
            }

        }

    }

    abstract fun gisSurveyTaskDao(): GisSurveyTaskDao
}

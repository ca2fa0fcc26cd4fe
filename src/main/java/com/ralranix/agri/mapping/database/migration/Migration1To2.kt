/*
 * A Room migration from schema version 1 to 2 that adds a contracts table and a lands_v5 table,
 * then copies lands into lands_v5. migrate creates both tables first, because transformData
 * inserts into lands_v5 right after. transformData gets the rows from getNeedTransformData and
 * writes one lands_v5 row per land, filling the columns it does not take from the land with fixed
 * placeholders. The contracts table is created empty, and the old lands table is left in place.
 * Errors while reading or copying are printed, not thrown, so migrate still returns normally.
 */
package com.ralranix.agri.mapping.database.migration

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ralranix.agri.mapping.database.entity.LandData
import java.util.UUID

/**
 * Room runs migrate when it opens a database stored at version 1 while version 2 is declared.
 */
class Migration1To2 : Migration(1, 2) {
    /**
     * Both CREATE statements use IF NOT EXISTS, so a table that already exists is kept as it is
     * rather than failing the migration.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        println("Mapping 升级数据库")
        // 合同
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS contracts(\n" +
                    "                                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "                                    contract_id INTEGER NOT NULL,\n" +
                    "                                    guid TEXT NOT NULL,\n" +
                    "                                    name TEXT NOT NULL,\n" +
                    "                                    address TEXT NOT NULL,\n" +
                    "                                    area_size REAL NOT NULL,\n" +
                    "                                    crop TEXT NOT NULL,\n" +
                    "                                    description TEXT NOT NULL,\n" +
                    "                                    unit_price REAL NOT NULL,\n" +
                    "                                    user_uid TEXT NOT NULL,\n" +
                    "                                    start_at INTEGER NOT NULL,\n" +
                    "                                    end_at INTEGER NOT NULL,\n" +
                    "                                    lat REAL NOT NULL,\n" +
                    "                                    lng REAL NOT NULL,\n" +
                    "                                    update_microts INTEGER NOT NULL,\n" +
                    "                                    spray_area_size REAL NOT NULL,\n" +
                    "                                    survey_area_size REAL NOT NULL,\n" +
                    "                                    range TEXT,\n" +
                    "                                    contract_land_offset INTEGER NOT NULL,\n" +
                    "                                    contract_content TEXT NOT NULL)\n" +
                    "                                    "
        )

        // 地块重构
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS lands_v5(\n" +
                    "                                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "                                    container_field_id INTEGER NOT NULL,\n" +
                    "                                    field_id INTEGER NOT NULL,\n" +
                    "                                    container_field_guid TEXT NOT NULL,\n" +
                    "                                    field_guid TEXT NOT NULL,\n" +
                    "                                    type INTEGER NOT NULL,\n" +
                    "                                    source INTEGER NOT NULL,\n" +
                    "                                    name TEXT NOT NULL,\n" +
                    "                                    area_id INTEGER NOT NULL,\n" +
                    "                                    area_name TEXT NOT NULL,\n" +
                    "                                    bound_area_size REAL NOT NULL,\n" +
                    "                                    bound_count INTEGER NOT NULL,\n" +
                    "                                    center_lat REAL NOT NULL,\n" +
                    "                                    center_lng REAL NOT NULL,\n" +
                    "                                    city_id INTEGER NOT NULL,\n" +
                    "                                    city_name TEXT NOT NULL,\n" +
                    "                                    province_id INTEGER NOT NULL,\n" +
                    "                                    province_name TEXT NOT NULL,\n" +
                    "                                    update_at INTEGER NOT NULL,\n" +
                    "                                    create_at INTEGER NOT NULL,\n" +
                    "                                    update_microts INTEGER NOT NULL,\n" +
                    "                                    status INTEGER NOT NULL,\n" +
                    "                                    gis TEXT )\n" +
                    "                                    "
        )

        // 地块重构数据
        transformData(database)
    }

    /**
     * A land whose insert fails is printed and skipped, and the copy goes on with the next land,
     * so one bad row does not leave the remaining lands out of lands_v5.
     */
    private fun transformData(database: SupportSQLiteDatabase) {
        // This outer try mainly catches a failing query in getNeedTransformData, for example when
        // the lands table is missing, because that query runs outside the reader's own try block.
        try {
            val entities = getNeedTransformData(database)
            for (data in entities) {
                println("转移地块数据:${data.name}")

                // A new ContentValues is built for each land, so no column value carries over from
                // the previous row.
                val values = ContentValues()
                // These columns are not taken from the land row, so each migrated land gets the
                // same fixed placeholders: -1 for both ids, and 0 or an empty string for the
                // region, centre and count columns.
                val containerFieldId = -1
                // A new random UUID is made for each land, so no two migrated lands share a
                // container_field_guid.
                val containerFieldGuid = UUID.randomUUID().toString()
                // field_guid keeps the old land's guid, which is the only identifier copied
                // across; the old id and land_id are dropped.
                val fieldGuid = data.guid
                val fieldId = -1
                val areaId = 0
                val areaName = ""
                val boundCount = 0
                val centerLat = 0.0
                val centerLng = 0.0
                val cityId = 0
                val cityName = ""
                val provinceId = 0
                val provinceName = ""
                val updateMicRos = 0
                // update_at is in seconds, using integer division that truncates. For example,
                // 12,345 ms becomes 12.
                val updateAt = System.currentTimeMillis() / 1000

                values.put("container_field_id", containerFieldId)
                values.put("container_field_guid", containerFieldGuid)
                values.put("field_guid", fieldGuid)
                values.put("field_id", fieldId)
                values.put("name", data.name)
                values.put("type", data.type)
                values.put("source", data.source)
                values.put("area_id", areaId)
                values.put("area_name", areaName)
                values.put("bound_area_size", data.boundsAreaSize)
                values.put("bound_count", boundCount)
                values.put("center_lat", centerLat)
                values.put("center_lng", centerLng)
                values.put("city_id", cityId)
                values.put("city_name", cityName)
                values.put("province_id", provinceId)
                values.put("province_name", provinceName)
                values.put("update_microts", updateMicRos)
                values.put("update_at", updateAt)
                // create_at, type, source, status and bounds_area_size are copied unchanged from
                // the old row.
                values.put("create_at", data.createAt)
                values.put("status", data.status)
                // gis is the only nullable column in lands_v5, so a land without gis data still
                // satisfies the table definition.
                values.put("gis", data.gisData)

                try {
                    // id is not put, so SQLite assigns a new autoincrement id and lands_v5 ids do
                    // not match the old lands ids. CONFLICT_REPLACE would replace any existing row
                    // that collides on a constraint.
                    database.insert("lands_v5", SQLiteDatabase.CONFLICT_REPLACE, values)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            // Reached only when reading fails outright; no land is copied and the migration still
            // returns normally.
            e.printStackTrace()
        }
    }

    /**
     * Returns every land whose status is below 3 as a LandData. It returns an empty list if a
     * column is missing, and a partial list if a row fails partway through the loop.
     */
    private fun getNeedTransformData(database: SupportSQLiteDatabase): List<LandData> {
        val cursor: Cursor =
            database.query("SELECT * FROM lands where status < 3")
        var data = arrayListOf<LandData>()
        try {
            // The column indexes are resolved once, before the loop. getColumnIndexOrThrow throws
            // if a column is missing, which the catch below turns into an empty result.
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val versionIndex = cursor.getColumnIndexOrThrow("version")
            val landIdIndex = cursor.getColumnIndexOrThrow("land_id")
            val guidIndex = cursor.getColumnIndexOrThrow("guid")
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val createAtIndex = cursor.getColumnIndexOrThrow("create_at")
            val modifyAtIndex = cursor.getColumnIndexOrThrow("modify_at")
            val userUidIndex = cursor.getColumnIndexOrThrow("user_uid")
            val typeIndex = cursor.getColumnIndexOrThrow("type")
            val sourceIndex = cursor.getColumnIndexOrThrow("source")
            val statusIndex = cursor.getColumnIndexOrThrow("status")
            val positionIndex = cursor.getColumnIndexOrThrow("position")
            val boundsAreaSizeIndex = cursor.getColumnIndexOrThrow("bounds_area_size")
            val tagsIndex = cursor.getColumnIndexOrThrow("tags")
            val gisDataIndex = cursor.getColumnIndexOrThrow("gis_data")
            // The list is replaced by one presized to the row count; rows added before any failure
            // stay in it.
            data = java.util.ArrayList(cursor.count)
            // The cursor starts before the first row, so the first moveToNext lands on row one,
            // and the loop ends when no row is left.
            while (cursor.moveToNext()) {
                val landData = LandData().apply {
                    id = cursor.getLong(idIndex)
                    version = cursor.getInt(versionIndex)
                    landId = cursor.getLong(landIdIndex)
                    guid = cursor.getString(guidIndex)
                    name = cursor.getString(nameIndex)
                    createAt = cursor.getLong(createAtIndex)
                    modifyAt = cursor.getLong(modifyAtIndex)
                    userUid = cursor.getString(userUidIndex)
                    type = cursor.getInt(typeIndex)
                    source = cursor.getInt(sourceIndex)
                    status = cursor.getInt(statusIndex)
                    position = cursor.getLong(positionIndex)
                    boundsAreaSize = cursor.getDouble(boundsAreaSizeIndex)
                    tags = cursor.getString(tagsIndex)
                    gisData = cursor.getString(gisDataIndex)
                }

                data.add(landData)

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // The cursor is closed whether the read succeeds or throws.
            cursor.close()
        }

        // Whatever was collected is returned, so callers cannot tell a failed read from a table
        // with no matching lands.
        return data
    }
}

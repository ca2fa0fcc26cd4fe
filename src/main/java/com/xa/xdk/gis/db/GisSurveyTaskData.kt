/*
 * Room entity for one GIS survey task row in gis_survey_task, keyed by the string id. Every column
 * has a default, so the class can be constructed with no arguments.
 */
package com.xa.xdk.gis.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only detailRawData is nullable, matching the one column without NOT NULL in the migration's
 * CREATE TABLE; the other columns default to empty strings or zero.
 */
@Entity(tableName = "gis_survey_task")
data class GisSurveyTaskData(

    @PrimaryKey
    val id: String = "",

    @ColumnInfo(name = "name")
    val name: String = "",



    @ColumnInfo(name = "locationX")
    val locationX: Double = 0.0,

    @ColumnInfo(name = "locationY")
    val locationY: Double = 0.0,

    @ColumnInfo(name = "createTime")
    val createTime: Long = 0,

    @ColumnInfo(name = "address")
    val address: String = "",

    @ColumnInfo(name = "aerialTime")
    val aerialTime: Long = 0,

    @ColumnInfo(name = "area")
    val area: Double = 0.0,

    @ColumnInfo(name = "extent")
    val extent: String = "",

    @ColumnInfo(name = "projectName")
    val projectName: String = "",

    @ColumnInfo(name = "resolution")
    val resolution: Int = 0,

    @ColumnInfo(name = "type")
    val type: Int = 0,

    @ColumnInfo(name = "typeDesc")
    val typeDesc: String = "",

    @ColumnInfo(name = "dataResultType")
    val dataResultType: String = "",

    @ColumnInfo(name = "detailRawData")
    val detailRawData:String? = null,
)

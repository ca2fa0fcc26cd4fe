/*
 * Room queries on gis_survey_task. List reads return rows newest createTime first, inserts replace
 * any row with the same id, and delete removes by id.
 */
package com.xa.xdk.gis.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GisSurveyTaskDao {

    /**
     * 获取全部
     */
    @Query("SELECT * FROM gis_survey_task ORDER BY createTime DESC")
    fun getAll(): List<GisSurveyTaskData>

    /**
     * 根据ID获取
     */
    @Query("SELECT * FROM gis_survey_task WHERE id = :id")
    fun getById(id: String): GisSurveyTaskData?

    @Query(
        "SELECT *FROM gis_survey_task WHERE projectName LIKE '%' || :keyword || '%' ESCAPE'\\' OR projectName LIKE '_%' || :keyword ESCAPE'\\' OR projectName LIKE '%' || :keyword || '_' ESCAPE'\\' ORDER BY createTime DESC"
    )
    /**
     * Returns tasks whose projectName contains keyword, with backslash declared as the LIKE escape
     * character so a caller can escape % or _ in keyword.
     */
    fun getByKeyWord(keyword: String): List<GisSurveyTaskData>

    /**
     * 插入
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(item: GisSurveyTaskData)

    /**
     * 插入
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(item: List<GisSurveyTaskData>)

    /**
     * 删除
     */
    @Delete
    fun delete(item: GisSurveyTaskData)

    /**
     * delete all
     */
    @Query("DELETE FROM gis_survey_task")
    fun deleteAll()
}

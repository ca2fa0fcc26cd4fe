/*
 * Declares Room access to land_task_progress: insert, update and delete of TaskLandProgress rows
 * keyed by land_guid, a lookup by land and task, and clearing the table.
 */
package com.ralranix.agri.operation.base.db.db.record.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.ralranix.agri.operation.base.db.db.record.entity.TaskLandProgress;

@Dao
@SuppressWarnings("unused")
public interface TaskLandProgressDao {

    /**
     * Default ABORT strategy: a second row for an existing land_guid throws.
     */
    @Insert
    void insert(TaskLandProgress record);

    @Update
    void update(TaskLandProgress record);

    @Delete
    void delete(TaskLandProgress record);

    /**
     * Null when no row matches both guids.
     */
    @Query("SELECT * FROM land_task_progress WHERE land_guid = :landGuid AND task_guid = :taskGuid")
    TaskLandProgress getProgress(String landGuid, String taskGuid);

    @Query("DELETE FROM land_task_progress")
    void deleteAll();
}

package com.ralranix.agri.mapping.utils

import android.content.Context

/**
 * Remembers, per land (field guid), the AI obstacle recognition task started for it, so that the
 * task is checked again when the land is reopened.
 */
object RecognitionObstacleUtils {
    private const val NAME = "mapping_recognition_obstacle_task"

    fun saveTask(context: Context, fieldGuid: String, task: String) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(fieldGuid, task).apply()
    }

    /**
     * The task of the land, or an empty string when it has none.
     */
    fun getTask(context: Context, fieldGuid: String): String {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(fieldGuid, "") ?: ""
    }

    fun removeTask(context: Context, fieldGuid: String) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(fieldGuid).apply()
    }
}

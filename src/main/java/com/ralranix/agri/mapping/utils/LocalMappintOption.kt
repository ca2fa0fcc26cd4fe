/*
 * Stores the four distances of Option as decimal strings in a private SharedPreferences file and
 * reads them back; load starts from SurveyLand's defaults and replaces a field only when its
 * stored string parses as a number.
 */
package com.ralranix.agri.mapping.utils

import android.content.Context
import com.ralranix.agri.mapping.model.SurveyLand

/**
 * The spray width and safe distances last set in the land settings, kept on the device so a new
 * land starts with them.
 */
object LocalMappintOption {
    private const val NAME = "mapping_option"

    class Option {
        var sprayWidth: Double = SurveyLand.SPRAY_WIDTH
        var boundSafeDistance: Double = SurveyLand.BOUND_SAFE_DISTANCE
        var obstacleBoundSafeDistance: Double = SurveyLand.OBSTACLE_BOUND_SAFE_DISTANCE
        var noSprayBoundSafeDistance: Double = SurveyLand.NOSPRAY_BOUND_SAFE_DISTANCE
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * load right after save already sees the new values.
     */
    fun save(context: Context, option: Option) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
            .putString("spray_width", option.sprayWidth.toString())
            .putString("bound_safe_distance", option.boundSafeDistance.toString())
            .putString("obstacle_bound_safe_distance", option.obstacleBoundSafeDistance.toString())
            .putString("no_spray_bound_safe_distance", option.noSprayBoundSafeDistance.toString())
            .apply()
    }

    fun load(context: Context): Option {
        val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val option = Option()
        // A missing key gives null and keeps the default; a stored "6.5" becomes 6.5, while a
        // string that does not parse also keeps the default.
        preferences.getString("spray_width", null)?.toDoubleOrNull()?.let { option.sprayWidth = it }
        preferences.getString("bound_safe_distance", null)?.toDoubleOrNull()?.let { option.boundSafeDistance = it }
        preferences.getString("obstacle_bound_safe_distance", null)?.toDoubleOrNull()?.let { option.obstacleBoundSafeDistance = it }
        preferences.getString("no_spray_bound_safe_distance", null)?.toDoubleOrNull()?.let { option.noSprayBoundSafeDistance = it }
        return option
    }
}

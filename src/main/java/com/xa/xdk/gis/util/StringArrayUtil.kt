package com.xa.xdk.gis.util

/**
 * Stores a string list in one text column as comma-separated values, e.g. ["DOM", "DSM"] <-> "DOM,DSM".
 */
object StringArrayUtil {
    fun toString(list: List<String>?): String {
        return list?.joinToString(",") ?: ""
    }

    fun toArray(text: String?): List<String> {
        if (text.isNullOrEmpty()) return listOf()
        return text.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }
}

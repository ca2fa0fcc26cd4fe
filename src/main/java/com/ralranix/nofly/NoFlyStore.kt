/*
 * Keeps the downloaded areas, with their version, in areas.json, and each user's whitelist in its
 * own whitelist file, all in one folder and as JSON via Gson. Loads return empty results when a
 * file is missing, and saves create the folder first.
 */
package com.ralranix.nofly

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralranix.nofly.model.NoFlyArea
import com.ralranix.nofly.model.NoFlyWhite
import java.io.File

/**
 * The downloaded areas (with their version) and whitelists, kept as JSON files in one folder.
 */
internal class NoFlyStore(private val dir: File) {
    private val gson = Gson()

    private class AreaFile(var version: Int = 0, var areas: List<NoFlyArea> = emptyList())

    fun loadAreas(): Pair<Int, List<NoFlyArea>> {
        val file = File(dir, "areas.json")
        // With no file yet, the result is version 0 and no areas.
        if (!file.exists()) return 0 to emptyList()
        val data = gson.fromJson(file.readText(), AreaFile::class.java) ?: return 0 to emptyList()
        // Gson can leave areas null when the JSON has no such field, so null becomes an empty
        // list.
        return data.version to (data.areas ?: emptyList())
    }

    fun saveAreas(version: Int, areas: List<NoFlyArea>) {
        // The folder is created on each save, since it may not exist yet.
        dir.mkdirs()
        File(dir, "areas.json").writeText(gson.toJson(AreaFile(version, areas)))
    }

    fun loadWhitelist(accessId: String): List<NoFlyWhite> {
        val file = whitelistFile(accessId)
        if (!file.exists()) return emptyList()
        val type = object : TypeToken<List<NoFlyWhite>>() {}.type
        return gson.fromJson<List<NoFlyWhite>>(file.readText(), type) ?: emptyList()
    }

    fun saveWhitelist(accessId: String, list: List<NoFlyWhite>) {
        dir.mkdirs()
        whitelistFile(accessId).writeText(gson.toJson(list))
    }

    /**
     * Any character other than letters, digits, underscore or hyphen becomes an underscore:
     * "a.b@c" maps to whitelist_a_b_c.json, and the empty id maps to whitelist_.json.
     */
    private fun whitelistFile(accessId: String) = File(dir, "whitelist_" + accessId.replace(Regex("[^A-Za-z0-9_-]"), "_") + ".json")
}

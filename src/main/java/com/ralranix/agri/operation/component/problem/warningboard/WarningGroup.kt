/*
 * Keeps one group's warnings keyed by Warning.key in insertion order and copies them into
 * cacheList, which items exposes. put and remove both rebuild the cache after changing the map,
 * and indexOf searches that cache by key.
 */
package com.ralranix.agri.operation.component.problem.warningboard

import android.util.Log

class WarningGroup(var id: Int, var title: String) {
    var visible = true
    val hash = LinkedHashMap<String, Warning>()
    val cacheList = ArrayList<Warning>()

    val items: List<Warning>
        get() = cacheList

    /**
     * Putting an existing key replaces the warning but keeps its original position; for example,
     * puts of a, b, then a give the order a, b.
     */
    fun put(warning: Warning) {
        warning.key ?: return
        hash[warning.key!!] = warning
        updateCache()
        Log.d("DEBUG", "put warning: ${warning.key!!}")
    }

    fun remove(warning: Warning) {
        warning.key ?: return
        remove(warning.key!!)
    }

    fun remove(key: String) {
        // An unknown key is ignored, with no rebuild and no log.
        if(hash.containsKey(key)) {
            hash.remove(key)
            updateCache()
            Log.d("DEBUG", "remove warning: $key")
        }
    }

    fun updateCache() {
        cacheList.clear()
        //顺序存储
        hash.entries.forEach { item ->
            cacheList.add(item.value)
        }
    }

    fun indexOf(warning: Warning): Int {
        // Returns -1 for a null key or when no cached warning has this key.
        warning.key?: return -1
        var count = 0
        for(w in cacheList) {
            if(w.key!! == warning.key) {
                return count
            }
            count++
        }
        return -1
    }
}

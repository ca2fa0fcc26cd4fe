/*
 * Stores typed settings as text rows in a private database, each row keyed by an object name,
 * object id and key. The typed getters query one row and convert its text, falling back to the
 * caller's default when the row or its value is missing. The typed setters convert the value to
 * text and hand the row to insertOrReplace. Objects go through JSON with the shared Gson instance,
 * so getObject and putObject pass through getString and putString.
 */
package com.ralranix.agri.operation.base.db

import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.ProfileEntity
import com.ralranix.agri.operation.session.util.JsonUtils

/**
 * @description 多功能通用工具类
 *
 */
object ProfileUtil {

    /**
     * @description 获取Object
     */
    fun <T> getObject(
        objectName: String,
        objectId: String,
        key: String,
        classOfT: Class<T>
    ): T? {
        // The default here is null, so a missing row skips parsing and the method returns null.
        val json: String? = getString(objectName, objectId, key, null)
        var obj: T? = null
        if (json != null) {
            try {
                // Only JsonSyntaxException is caught, logged, and turned into a null result; any
                // other exception propagates.
                obj = JsonUtils.gson.fromJson<T>(json, classOfT)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return obj
    }

    /**
     * @description 存储Object
     */
    fun putObject(objectName: String, objectId: String, key: String, obj: Any): Boolean {
        // A caught JsonIOException or a null JSON string both make the method return false.
        try {
            val str = JsonUtils.gson.toJson(obj)
            if (str != null) {
                return putString(objectName, objectId, key, str)
            }
        } catch (e: JsonIOException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * @description 获取String,可为空
     */
    fun getString(objectName: String, objectId: String, key: String, defaultValue: String?): String? {
        var value: String? = defaultValue
        // ProfileUtil keeps no cache, so each getter call runs its own query.
        val entity = PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)
        if (entity?.value != null) {
            value = entity.value
        }
        return value
    }

    /**
     * @description 获取Long
     */
    fun getLong(objectName: String, objectId: String, key: String, defaultValue: Long): Long {
        var value = defaultValue
        val entity = PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)
        if (entity?.value != null) {
            // The text must parse as a Long, so "1500" gives 1500, but non-numeric text throws
            // NumberFormatException instead of falling back to the default.
            value = entity.value!!.toLong()
        }
        return value
    }

    /**
     * @description 获取Int
     */
    fun getInt(objectName: String, objectId: String, key: String, defaultValue: Int): Int {
        var value = defaultValue
        val entity = PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)
        if (entity?.value != null) {
            // Text outside the Int range, such as "3000000000", throws NumberFormatException.
            value = entity.value!!.toInt()
        }
        return value
    }

    /**
     * @description 获取Boolean
     */
    fun getBoolean(objectName: String, objectId: String, key: String, defaultValue: Boolean): Boolean {
        var value = defaultValue
        val entity = PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)
        if (entity?.value != null) {
            // toBoolean gives true only for "true" in any letter case, so "1" or "yes" give false
            // rather than the default.
            value = entity.value!!.toBoolean()
        }
        return value
    }

    /***
     * @description 设置String
     */
    fun putString(objectName: String, objectId: String, key: String, value: String): Boolean {

        val status = PrivateDB.getDatabase().profileDao()
            .insertOrReplace(ProfileEntity(objectName, objectId, key, value))

        // Any status of zero or more counts as success, and a negative status such as -1 reports
        // failure.
        return status > -1
    }

    /***
     * @description 设置Long
     */
    fun putLong(objectName: String, objectId: String, key: String, value: Long): Boolean {
        // The value is stored as its toString text, so 42L becomes "42", which getLong parses
        // back.
        val status = PrivateDB.getDatabase().profileDao()
            .insertOrReplace(ProfileEntity(objectName, objectId, key, value.toString()))
        return status > -1
    }

    /***
     * @description 设置Int
     */
    fun putInt(objectName: String, objectId: String, key: String, value: Int): Boolean {

        val status = PrivateDB.getDatabase().profileDao()
            .insertOrReplace(ProfileEntity(objectName, objectId, key, value.toString()))
        return status > -1
    }

    /***
     * @description 设置Boolean
     */
    fun putBoolean(objectName: String, objectId: String, key: String, value: Boolean): Boolean {
        // Booleans are stored as "true" or "false", which getBoolean reads back unchanged.
        val status = PrivateDB.getDatabase().profileDao()
            .insertOrReplace(ProfileEntity(objectName, objectId, key, value.toString()))
        return status > -1
    }

    /**
     * @description 移除
     */
    fun removeObject(objectName: String, objectId: String, key: String): Boolean {
        // The delete status is judged like the writes, so a status of 0 also returns true.
        val status = PrivateDB.getDatabase().profileDao().delete(objectName, objectId, key)
        return status > -1
    }


}

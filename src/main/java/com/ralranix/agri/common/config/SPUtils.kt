package com.ralranix.agri.common.config

import android.content.Context
import android.text.TextUtils

/**
 * desc   : SPUtils工具类
 */
class SPUtils private constructor(context: Context, spName: String) {

    companion object {
        /**
         * Holds one instance per file name for the life of the process. The Context is used only
         * when an instance is built.
         */
        private val sSPMap = HashMap<String, SPUtils>()

        fun getInstance(context: Context): SPUtils {
            // packageName + "_preferences" is the same file that
            // PreferenceManager.getDefaultSharedPreferences opens.
            return getInstance(context, "${context.packageName}_preferences")
        }

        /**
         * 获取SPUtils实例
         *
         * @param spName sp名称
         * @return SPUtils实例
         */
        fun getInstance(context: Context, spName: String): SPUtils {
            var name = spName
            // An empty name is mapped to the default file, so "" and the default share one
            // instance.
            if (TextUtils.isEmpty(spName)) {
                name = "${context.packageName}_preferences"
            }
            // The first call for a name creates the instance and caches it. Later calls return the
            // cached one.
            return sSPMap.getOrElse(name, {
                SPUtils(context, name).apply {
                    sSPMap[name] = this
                }
            })
        }
    }

    private val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    /**
     * 存储数据
     *
     * @param key   键
     * @param value 值
     */
    fun put(key: String, value: String?) {
        // A null value removes the key, as SharedPreferences defines for putString.
        sp.edit().putString(key, value).apply()
    }


    /**
     * 获取String数据
     *
     * @param key 键
     * @return 值
     */
    fun getString(key: String): String {
        // A missing key reads as an empty string, so use contains() to tell missing from stored
        // "".
        return getString(key, "")
    }

    /**
     * 获取String数据
     *
     * @param key          键
     * @param defaultValue 没有值时的默认值
     * @return 值，没有return defaultValue
     */
    fun getString(key: String, defaultValue: String): String {
        return try {
            sp.getString(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    /**
     * 存储数据
     *
     * @param key   键
     * @param value 值
     */
    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }


    /**
     * 获取Int数据
     *
     * @param key 键
     * @return 值，没有return -1
     */
    fun getInt(key: String): Int {
        // -1 is returned both for a missing key and for a stored -1.
        return getInt(key, -1)
    }

    /**
     * 获取Int数据
     *
     * @param key          键
     * @param defaultValue 没有值时的默认值
     * @return 值
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return try {
            // Values here are stored with their own types. A key written as a string, for example
            // by PrefConfig under the same file name, throws ClassCastException and yields the
            // default.
            sp.getInt(key, defaultValue)
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    /**
     * 存储数据
     *
     * @param key   键
     * @param value 值
     */
    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }


    /**
     * 获取Long数据
     *
     * @param key 键
     * @return 值
     */
    fun getLong(key: String): Long {
        return getLong(key, -1L)
    }

    /**
     * 获取Long数据
     *
     * @param key          键
     * @param defaultValue 没有值时的默认值
     * @return 值
     */
    fun getLong(key: String, defaultValue: Long): Long {
        return try {
            sp.getLong(key, defaultValue)
        } catch (e: ClassCastException) {
            defaultValue
        }

    }

    /**
     * 存储数据
     *
     * @param key   键
     * @param value 值
     */
    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }


    /**
     * 获取Float数据
     *
     * @param key 键
     * @return 值
     */
    fun getFloat(key: String): Float {
        return getFloat(key, -1f)
    }

    /**
     * 获取Float数据
     *
     * @param key          键
     * @param defaultValue 没有值时的默认值
     * @return 值
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return try {
            sp.getFloat(key, defaultValue)
        } catch (e: ClassCastException) {
            defaultValue
        }

    }

    /**
     * 存储数据
     *
     * @param key   键
     * @param value 值
     */
    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }


    /**
     * 获取Boolean数据
     *
     * @param key 键
     * @return 值
     */
    fun getBoolean(key: String): Boolean {
        return getBoolean(key, false)
    }

    /**
     * 获取Boolean数据
     *
     * @param key          键
     * @param defaultValue 没有值时的默认值
     * @return 值
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            sp.getBoolean(key, defaultValue)
        } catch (e: ClassCastException) {
            defaultValue
        }

    }

    /**
     * 存储数据
     *
     * @param key    键
     * @param values 值
     */
    fun put(key: String, values: Set<String>) {
        sp.edit().putStringSet(key, values).apply()
    }


    /**
     * 获取StringSet数据
     *
     * @param key 键
     * @return 值，没有return 空集合
     */
    fun getStringSet(key: String): Set<String> {
        return getStringSet(key, emptySet())
    }

    /**
     * 获取StringSet数据
     *
     * @param key          键
     * @param defaultValue 没有值时的默认值
     * @return 值
     */
    fun getStringSet(key: String, defaultValue: Set<String>): Set<String> {
        return try {
            // The returned set belongs to SharedPreferences and must not be modified. Copy it
            // before changing it.
            sp.getStringSet(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    /**
     * The returned map must not be modified; edits go through put and remove.
     */
    val all: Map<String, *>
        /**
         * 获取所有实体
         *
         * @return 存放所有实体的map
         */
        get() = sp.all

    /**
     * 删除key所在实体
     *
     * @param key 键
     */
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * 判断是否存在key所在实体
     *
     * @param key 键
     * @return `true`: 存在<br></br>`false`: 不存在
     */
    operator fun contains(key: String): Boolean {
        // As an operator, this allows "key" in spUtils.
        return sp.contains(key)
    }

    /**
     * 删除所有实体
     */
    fun clearAll() {
        // Takes effect asynchronously through apply(), and it removes every key in this file,
        // including keys written by other users of the same name.
        sp.edit().clear().apply()
    }
}

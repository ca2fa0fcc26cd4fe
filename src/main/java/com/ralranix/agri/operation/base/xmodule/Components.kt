/*
 * Keeps a registry of objects under string tags for each activity. of(activity) returns the
 * activity's own registry when it implements IComponentProvider, and one shared fallback registry
 * otherwise. Register, get, require and unregister each lock both the instance monitor and a
 * private lock object.
 */
package com.ralranix.agri.operation.base.xmodule

import android.app.Activity
import android.util.Log

/**
 * 组件集合
 */
class Components {

    companion object {

        /**
         * All activities without a provider share this one instance, so anything registered
         * through one of them is visible to the rest.
         */
        private val emptyComponent = Components()

        /**
         * 获取组件集合
         */
        @Synchronized
        fun of(activity: Activity): Components {
            return if (activity is IComponentProvider) {
                activity.getComponents()
            } else emptyComponent
        }
    }

    private val locker = Object()
    private val modules = linkedMapOf<String, Any>()

    /**
     * 注册组件
     */
    @Synchronized
    fun register(obj: Any, tag: String) {
        synchronized(locker) {
            // A repeated tag replaces the object stored before.
            modules[tag] = obj
            Log.d("XModule", "register $tag -> $obj")
        }
    }

    /**
     * 获取指定组件
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(tag: String): T? {
        synchronized(locker) {
            return modules[tag] as? T
        }
    }

    /**
     * 获取指定组件
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> require(tag: String, message: () -> String): T {
        synchronized(locker) {
            // A missing tag throws, and the message lambda runs only in that case.
            val component = modules[tag] ?: throw IllegalArgumentException(message())
            return component as T
        }
    }

    /**
     * 取消注册指定组件
     */
    @Synchronized
    fun unregister(tag: String) {
        synchronized(locker) {
            modules.remove(tag)
        }
    }
}

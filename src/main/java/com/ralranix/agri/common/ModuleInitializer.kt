package com.ralranix.agri.common

import android.content.Context
import android.util.Log
import com.ralranix.agri.common.interfaces.IModuleInitializable

/**
 * Starts the modules of the app: each registered package may hold an AppModuleHandler
 * (IModuleInitializable), which dispatchInit creates, initialises and keeps in modules in the order
 * of registration. A package without one is skipped.
 */
class ModuleInitializer {
    private val packages = ArrayList<String>()
    val modules = ArrayList<IModuleInitializable>()

    fun register(packageName: String) {
        if (!packages.contains(packageName)) {
            packages.add(packageName)
        }
    }

    fun dispatchInit(context: Context) {
        packages.forEach { packageName ->
            val handler = try {
                Class.forName("$packageName.$HANDLER_NAME").newInstance() as? IModuleInitializable
            } catch (e: ClassNotFoundException) {
                Log.w(TAG, "no module handler in $packageName")
                null
            }
            handler?.init(context)
            handler?.let { modules.add(it) }
        }
    }

    companion object {
        private const val TAG = "ModuleInitializer"
        private const val HANDLER_NAME = "AppModuleHandler"
    }
}

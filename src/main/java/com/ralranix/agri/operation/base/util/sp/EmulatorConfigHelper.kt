/*
 * Opens the shared preferences file named "emulator" once and hands it out; init must run first,
 * or getInstance throws NullPointerException.
 */
package com.ralranix.agri.operation.base.util.sp

import android.content.Context

/**
 * 作用：模拟器工具类
 */
object EmulatorConfigHelper {

    private var spUtils: SPUtils? = null

    fun init(context: Context) {
        // Double-checked locking: once the file is open, later init calls return without taking
        // the lock.
        if (spUtils == null) {
            synchronized(this) {
                if (spUtils == null) {
                    spUtils = SPUtils.getInstance(
                        context.applicationContext,
                        "emulator"
                    )
                }
            }
        }
    }

    fun getInstance(): SPUtils {
        return spUtils ?: throw NullPointerException("EmulatorConfigHelper 没有初始化")
    }

}

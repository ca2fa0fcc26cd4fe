/*
 * ARouter provider exposing the application context and application lifecycle callbacks.
 */
package com.ralranix.agri.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IAppDelegate : IProvider {

    fun getApplicationContext(): Context
    fun onCreate()
    fun onLowMemory()
    fun onTerminate()

}

package com.ralranix.agri.operation.app.home

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ralranix.agri.operation.base.util.UIUpdateLooper
import com.ralranix.agri.operation.component.uav.UavDataLooper

/**
 * Runs the UAV data loop (each selected UAV's telemetry read over the session into its model, with the
 * listeners told) for as long as the home screen lives, and the UI ticks (each second) that refresh
 * the UAV strip, the dashboard and its sheets from it.
 */
class MainLifecycleObserver(private val context: Context) : LifecycleObserver {
    private val uiLooper = UIUpdateLooper(1000)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        UavDataLooper.INSTANCE.start()
        uiLooper.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        UavDataLooper.INSTANCE.stop()
        uiLooper.stop()
    }
}

package com.ralranix.agri.operation.app.home

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ralranix.agri.operation.base.util.UIUpdateLooper
import com.ralranix.agri.operation.component.uav.RCDataLooper
import com.ralranix.agri.operation.component.uav.UavDataLooper

/**
 * Runs the UAV data loop (each selected UAV's telemetry read over the session into its model, with the
 * listeners told), the remote controller's loop (RCManager's RC) and the screen's once-a-second UIUpdateEvent
 * for as long as the home screen lives.
 */
class MainLifecycleObserver(private val context: Context) : LifecycleObserver {
    private val uiLooper = UIUpdateLooper(1000)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        UavDataLooper.INSTANCE.start()
        RCDataLooper.INSTANCE.start()
        uiLooper.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        uiLooper.stop()
        RCDataLooper.INSTANCE.stop()
        UavDataLooper.INSTANCE.stop()
    }
}

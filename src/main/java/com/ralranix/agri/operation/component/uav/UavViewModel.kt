/*
 * Exposes drone operations to the UI: the cloud sync and twinkle go through UavRepository, and
 * renaming runs as a CloudTask that calls the cloud and then updates UavManager. The rename task
 * is added to mTask before being returned.
 */
package com.ralranix.agri.operation.component.uav

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LiveData

import com.ralranix.agri.operation.base.base.BaseViewModel
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.network.core.CloudTask
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.util.XARequest

class UavViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Created on first use, so a view model that never calls a repository method builds none.
     */
    val uavRepository by lazy {
        UavRepository()
    }

    val currentUav = UavManager.currentUav

    fun updateUavInfo(
        context: Context,
        token: String,
        userGuid: String
    ): LiveData<Resource<List<Uav>>> = uavRepository.updateUavInfo(context, token, userGuid)

    /**
     * Renames a drone in the cloud first and then locally. An empty sn throws before any request,
     * and the task returns the new name.
     */
    fun uavReName(uav: Uav, newName: String): CloudTask<String> {
        val task = object : CloudTask<String>() {
            override fun run(): String? {
                if (TextUtils.isEmpty(uav.sn)) throw IllegalAccessException("uav sn cant not be null or empty")
                // XARequest throws for an HTTP error and for an error status in the reply.
                XARequest(Cloud.AGRI.renameUav(user.accessToken, uav.sn!!, newName)).execute()
                // The local name changes only after the cloud call returns a successful status.
                UavManager.rename(uav.sn!!, newName)
                return newName
            }
        }
        // Adds the task to mTask before handing it back to the caller.
        mTask.add(task)
        return task
    }

    fun startActionOfUavSelected(uav: Uav) {
        // Fire and forget: the twinkle task is started but its Boolean result is never read.
        uavRepository.setUavTwinkle(uav).start()
    }
}

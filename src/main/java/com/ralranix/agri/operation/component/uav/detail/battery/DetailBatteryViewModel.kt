/*
 * Exposes the battery's device record as LiveData by running DeviceDescTask with the fcId held in
 * uav.batteryData.
 */
package com.ralranix.agri.operation.component.uav.detail.battery

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.agri.operation.component.uav.task.DeviceDescTask
import com.ralranix.cloud.agri.model.Device

class DetailBatteryViewModel(application: Application) : AndroidViewModel(application) {

    fun refreshBatteryDevice(uav: Uav): LiveData<Resource<Device>> {
        val fcSerialNumber = uav.batteryData.fcId
        // With a null or empty fcId, this returns a MutableLiveData that never receives a value,
        // so observers get nothing at all rather than an error Resource.
        return if (TextUtils.isEmpty(fcSerialNumber)) {
            MutableLiveData<Resource<Device>>()
        } else {
            DeviceDescTask(fcSerialNumber!!).asLiveData()
        }
    }
}

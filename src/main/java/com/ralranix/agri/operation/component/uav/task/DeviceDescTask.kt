/*
 * Fetches the cloud Device record for the given id; RemoteDataSource drives the Observable
 * returned by createCall, which issues the device-SN request for that id.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.operation.base.network.core.RemoteDataSource
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.Device
import com.ralranix.cloud.agri.model.XagApiResult

import io.reactivex.Observable

class DeviceDescTask(private val id:String):RemoteDataSource<Device>() {
    override fun createCall(): Observable<XagApiResult<Device>> {
        return Cloud.AGRI.getDeviceSN(id)
    }

}

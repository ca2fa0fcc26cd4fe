/*
 * Holds calibration state: results reach observers of data through postValue, which may be called
 * from any thread and keeps only the latest pending value. status and imageCount are plain fields
 * that notify nobody when they change.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import androidx.lifecycle.MutableLiveData

import com.ralranix.agri.operation.session.protocol.fc.model.xsense.CalibrationData

class XSenseCalibrationContext {
    val data = MutableLiveData<CalibrationData>()

    var status: Int = 0
    var imageCount: Int = 0

    fun setData(result: CalibrationData) {
        data.postValue(result)
    }
}

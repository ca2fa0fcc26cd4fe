/*
 * Holds the spread calibration granule configs read from the aircraft and the selected index.
 * asynUpdateData runs three reads in order, each in its own try: the paged config list, the
 * selected index, then the motor flow scope and, for one hardware version, the groove dosage. Each
 * success marks link status 1 ok and each exception marks it failed, so the last step that runs
 * decides it.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2

class GranuleManager {
    private val granuleList:ArrayList<SpreadCalibrationV2.GranuleConfig> = ArrayList()

    private var selectedIndex = 0

    fun granules():ArrayList<SpreadCalibrationV2.GranuleConfig> {
        return granuleList
    }

    /**
     * First config failing isValid(), or null when none fails.
     */
    val invalidGranule:SpreadCalibrationV2.GranuleConfig? get() {
        granuleList.forEach {
            if(!it.isValid()) return it
        }
        return null
    }

    /**
     * Null when the index is past the end of the list or that config is invalid.
     */
    val selectedGranule:SpreadCalibrationV2.GranuleConfig? get() {
        if(selectedIndex < granuleList.size) {
            val granule = granuleList[selectedIndex]
            return if(granule.isValid()) granule else null
        }
        return null
    }

    val selectGranuleIndex:Int get() = selectedIndex

    fun asynUpdateData(session: ISession, uav:Uav) {
        try {
            val tmpList = ArrayList<SpreadCalibrationV2.GranuleConfig>()
            var page = 0
            var pageCount = 0
            // the calibration configs are read page by page until the reported page count is reached
            do {
                val list:SpreadCalibrationV2.GranuleConfigList = session.call(
                    CommandManager.SPREAD_COMMAND_V_2.getCalibrationConfig(page)
                ).setTo(uav.localEndpoint).retry(2).execute().result
                    ?: throw RuntimeException("no result")
                // A reply for another page is dropped and the same page is asked again; a null
                // result throws, leaving the old list in place.
                if (page == list.pageIndex) {
                    tmpList.addAll(list.configs)
                    pageCount = list.pageCount
                    page++
                }
            } while (page == 0 || page < pageCount)
            granuleList.clear()
            granuleList.addAll(tmpList)
            uav.getLinkStatus(1).ok()
        }catch (e:Exception) {
            uav.getLinkStatus(1).fail()
        }
        try {
            // A null result returns from the whole method, so the scope read below does not run.
            val calibrationIndex: SpreadCalibrationV2.CalibrationIndex = session.call(
                CommandManager.SPREAD_COMMAND_V_2.getCalibrationIndex()
            ).setTo(uav.localEndpoint).retry(2).execute().result ?: return
            selectedIndex = calibrationIndex.index
            uav.getLinkStatus(1).ok()
        }catch (e:Exception) {
            uav.getLinkStatus(1).fail()
        }
        try {
            val scope = session.call(
                CommandManager.SPREAD_COMMAND_V_2.getScope()
            ).setTo(uav.localEndpoint).retry(0).execute().result ?: return
            uav.spreadData.motorFlowMax = scope.scopeMax
            uav.spreadData.motorFlowMin = scope.scopeMin
            // Type 25 is 0x19, named SPREAD in ModuleInfo.getModuleName; if it is absent, !!
            // throws into the catch below.
            val moduleInfo = uav.moduleManager.find(25)!!
            if(moduleInfo.hardwareVersion == Version.toLong("2.2.0")) {
                val groove = session.call(
                    CommandManager.SPREAD_COMMAND_V_2.getGrooveScope()
                ).setTo(uav.localEndpoint).retry(0).execute().result ?: return
                uav.spreadData.grooveDosage = groove.singleDosage
            }
            uav.getLinkStatus(1).ok()
        }catch (e:Exception) {
            uav.getLinkStatus(1).fail()
        }
    }
}

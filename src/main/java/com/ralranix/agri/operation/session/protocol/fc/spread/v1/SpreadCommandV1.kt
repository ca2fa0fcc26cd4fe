/*
 * Declares the spreader command set as an interface that is annotated rather than implemented.
 * Every method carries @Module(25) and its own @CommandID: 35 to 37, 39 to 46, 48 to 50, and 52.
 * Each return type names the reply model that the FCCommand yields. Arguments are either plain Int
 * values marked @U8 or model objects. SpreadWayPoint.Param and SpreadRoute.Param are among these
 * model objects, and both produce their payload through getBuffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1

import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadCalibration
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadExceptionReuslt
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadStatusResultV1
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadScope
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.U8

interface SpreadCommandV1 {
    /**
     * The star projection lets a SetSpreadControlData with any type argument be passed.
     */
    @Module(25)
    @CommandID(35)
    fun setControlData(data: SetSpreadControlData<*>): FCCommand<Boolean>

    @Module(25)
    @CommandID(36)
    fun setControl(@U8 mode: Int): FCCommand<Boolean>

    @Module(25)
    @CommandID(37)
    fun getStatus(): FCCommand<SpreadStatusResultV1>

    @Module(25)
    @CommandID(39)
    fun getCalibrationStatus(): FCCommand<SpreadCalibration.Status>

    @Module(25)
    @CommandID(40)
    fun setSpreadTwinkle(): FCCommand<Boolean>

    @Module(25)
    @CommandID(41)
    fun cleanCalibrationException(): FCCommand<Boolean>

    @Module(25)
    @CommandID(42)
    fun cleanException(): FCCommand<Boolean>

    @Module(25)
    @CommandID(43)
    fun getException(): FCCommand<SpreadExceptionReuslt>

    @Module(25)
    @CommandID(44)
    fun getScope(): FCCommand<SpreadScope.Result>

    /**
     * This v1 command takes the v2 GranuleConfig model as its payload.
     */
    @Module(25)
    @CommandID(45)
    fun setCalibrationConfig(config: SpreadCalibrationV2.GranuleConfig): FCCommand<Boolean>

    /**
     * The configuration list is fetched one page at a time, and pageIndex picks the page.
     */
    @Module(25)
    @CommandID(46)
    fun getCalibrationConfig(@U8 pageIndex: Int): FCCommand<SpreadCalibrationV2.GranuleConfigList>

    @Module(25)
    @CommandID(48)
    fun setCalibrationIndex(@U8 index: Int): FCCommand<Boolean>

    @Module(25)
    @CommandID(49)
    fun getCalibrationIndex(): FCCommand<SpreadCalibration.CalibrationIndex>

    /***************
     *
     * 航点播撒
     * */
    @Module(25)
    @CommandID(50)
    fun setWayPoints(param: SpreadWayPoint.Param): FCCommand<Boolean>

    /**
     * Unlike setWayPoints, which sends structured 16-byte WayPoint records, this sends
     * SpreadRoute.Param, whose waypoint block is raw caller-supplied bytes.
     */
    @Module(25)
    @CommandID(52)
    fun setRouteInfo(param: SpreadRoute.Param): FCCommand<Boolean>
}

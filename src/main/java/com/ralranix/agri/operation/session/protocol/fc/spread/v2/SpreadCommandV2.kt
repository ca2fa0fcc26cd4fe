/*
 * Declares the V2 spread command set for module 0x19. The Module and CommandID annotations map
 * each method to a command. Each method returns an FCCommand that gives either a Boolean result or
 * a decoded reply model. Integer parameters carry the U8 annotation, while the other parameters
 * are model objects. Route points and groove calibration points each have a separate count command
 * and a per-point data command. Granule calibration has a get and a set for its next index, and
 * configuration reads are paged by pageIndex.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2

import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadExceptionReuslt
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadRoller
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadRoute
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadScope
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadStatusResultV2
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.U8

/**
 * Command IDs do not follow declaration order: 0x28 is declared before 0x27, 0x31 before 0x30, and
 * the route count 0x34 before its data command 0x32. Look up a command by its CommandID, not by
 * its position. getException returns the V1 SpreadExceptionReuslt model, while the calibration
 * commands use SpreadCalibrationV2 types. setCalibrationConfig sends one GranuleConfig, but
 * getCalibrationConfig returns a GranuleConfigList for the requested page.
 */
interface SpreadCommandV2 {

    /**
     * 设置控制数据
     */
    @Module(0x19)
    @CommandID(0x23)
    fun setControlData(data: SetSpreadControlData<*>): FCCommand<Boolean>

    /**
     * 设置控制系统模式
     */
    @Module(0x19)
    @CommandID(0x24)
    fun setControl(@U8 mode: Int): FCCommand<Boolean>

    /**
     * 获取系统状态
     */
    @Module(0x19)
    @CommandID(0x25)
    fun getStatus(): FCCommand<SpreadStatusResultV2>

    /**
     * 获取电机的校准状态
     */
    @Module(0x19)
    @CommandID(0x26)
    fun getRollerCalibrationStatus(): FCCommand<SpreadRoller.CalibrationStatus>

    /**
     * 探照灯灯闪烁
     */
    @Module(0x19)
    @CommandID(0x28)
    fun setSpreadTwinkle(): FCCommand<Boolean>

    /**
     * 获取颗粒式校准状态
     */
    @Module(0x19)
    @CommandID(0x27)
    fun getCalibrationStatus(): FCCommand<SpreadCalibrationV2.Status>

    /**
     * 清除控制系统异常
     */
    @Module(0x19)
    @CommandID(0x2A)
    fun cleanException(): FCCommand<Boolean>

    /**
     * 获取控制系统异常
     */
    @Module(0x19)
    @CommandID(0x2B)
    fun getException(): FCCommand<SpreadExceptionReuslt>

    /**
     * 获取控制系统Scope
     */
    @Module(0x19)
    @CommandID(0x2C)
    fun getScope(): FCCommand<SpreadScope.Result>

    /**
     * 设置粒子校准配置文件
     */
    @Module(0x19)
    @CommandID(0x2D)
    fun setCalibrationConfig(config: SpreadCalibrationV2.GranuleConfig): FCCommand<Boolean>

    /**
     * 获取颗粒校准配置文件
     */
    @Module(0x19)
    @CommandID(0x2E)
    fun getCalibrationConfig(@U8 pageIndex: Int): FCCommand<SpreadCalibrationV2.GranuleConfigList>

    /**
     * 获取颗粒式校准下一个index
     */
    @Module(0x19)
    @CommandID(0x31)
    fun getCalibrationIndex(): FCCommand<SpreadCalibrationV2.CalibrationIndex>

    /**
     * 设置颗粒式校准下一个index
     */
    @Module(0x19)
    @CommandID(0x30)
    fun setCalibrationIndex(@U8 index: Int): FCCommand<Boolean>

    /**
     * 设置控制系统  路线点个数
     */
    @Module(0x19)
    @CommandID(0x34)
    fun setWayPointCount(param: SpreadRoute.PointCount): FCCommand<Boolean>

    /**
     * 设置控制系统  路线点信息
     */
    @Module(0x19)
    @CommandID(0x32)
    fun setWayPointData(param: SpreadRoute.PointData): FCCommand<Boolean>

    /**
     * 获取凹槽校准变量
     */
    @Module(0x19)
    @CommandID(0x43)
    fun getGrooveScope(): FCCommand<SpreadScope.Groove>


    /**
     * 设置凹槽校准变量 - 点个数
     */
    @Module(0x19)
    @CommandID(0x38)
    fun setControlPointCount(param: SpreadRoute.ControlPointCount): FCCommand<Boolean>

    /**
     * 设置凹槽校准变量 - 点信息
     */
    @Module(0x19)
    @CommandID(0x41)
    fun setControlPointData(param: SpreadRoute.ControlPointData): FCCommand<Boolean>

}

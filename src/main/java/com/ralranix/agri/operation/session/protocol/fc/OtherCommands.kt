/*
 * Declares miscellaneous flight-control commands as annotated methods that return typed FCCommand
 * objects, with @CommandClass naming FCCommandFactory. Most methods target a module through
 * @Module, while the two pairing methods use @ToFrom(255) instead. Getters mostly take no data and
 * return a result model, and setters take a data model and return FCCommand<Boolean>.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.base.protocol.model.other.SetESCConfigParams
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSSubscribeTable
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.ExpressPWM
import com.ralranix.agri.operation.session.protocol.fc.model.other.LightModeResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.OpticalFlowResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.PairingData
import com.ralranix.agri.operation.session.protocol.fc.model.other.RFPairingData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardPhotoCountData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardPhotoCountResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardStateResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkAPNData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkSwitchData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLinkRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1StatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkDeviceInfoResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkStatusResult
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.ToFrom

@CommandClass(FCCommandFactory::class)
interface OtherCommands {
    @CommandID(238)
    @ToFrom(255)
    fun RFPairing(data: RFPairingData): FCCommand<RFPairingData>

    /**
     * Also declared in HDLSCommands with the same command 81 on module 5; its setter,
     * setDLSSubscribeTable, is command 80.
     */
    @CommandID(81)
    @Module(5)
    fun getDLSSubscribeTable(): FCCommand<DLSSubscribeTable>

    @CommandID(85)
    @Module(5)
    fun getDLSXLinkConfig(): FCCommand<DLSXLinkConfigResult>

    /**
     * Command id 1 also appears under module 22 for getOpticalFlow, so only the id together with
     * its module tells these commands apart.
     */
    @CommandID(1)
    @Module(15)
    fun getExpressPWM(): FCCommand<ExpressPWM.Result>

    @CommandID(49)
    @Module(16)
    fun getLightMode(): FCCommand<LightModeResult>

    @CommandID(1)
    @Module(22)
    fun getOpticalFlow(): FCCommand<OpticalFlowResult>

    /**
     * This is the only getter here that sends a data model.
     */
    @CommandID(107)
    @Module(5)
    fun getPhotoCountInSd(data: SDCardPhotoCountData): FCCommand<SDCardPhotoCountResult>

    @CommandID(106)
    @Module(5)
    fun getSDCardState(): FCCommand<SDCardStateResult>

    @CommandID(97)
    @Module(5)
    fun getXLink5in1NetworkStatus(): FCCommand<XLink5in1NetworkStatusResult>

    @CommandID(96)
    @Module(5)
    fun getXLink5in1Status(): FCCommand<XLink5in1StatusResult>

    @CommandID(83)
    @Module(5)
    fun getXLinkDeviceInfo(): FCCommand<XLinkDeviceInfoResult>

    @CommandID(84)
    @Module(5)
    fun getXLinkStatus(): FCCommand<XLinkStatusResult>

    /**
     * Uses the same command and target as RFPairing but returns only a Boolean.
     */
    @CommandID(238)
    @ToFrom(255)
    fun pairing(data: PairingData): FCCommand<Boolean>

    @CommandID(80)
    @Module(5)
    fun setDLSSubscribeTable(data: DLSSubscribeTable): FCCommand<Boolean>

    /**
     * Its parameter model comes from a base protocol package, unlike the other data models here.
     */
    @CommandID(3)
    @Module(19)
    fun setESCConfig(params: SetESCConfigParams): FCCommand<Boolean>

    /**
     * Pairs with getExpressPWM on module 15: command 1 reads and command 2 writes.
     */
    @CommandID(2)
    @Module(15)
    fun setExpressPWM(param: ExpressPWM.Param): FCCommand<Boolean>

    @CommandID(98)
    @Module(5)
    fun setXLink5in1NetworkAPN(data: SetXLink5In1NetworkAPNData): FCCommand<Boolean>

    /**
     * Commands 98 and 99 set the XLink5in1 network APN and switch, next to the XLink5in1 status
     * reads at 96 and 97.
     */
    @CommandID(99)
    @Module(5)
    fun setXLink5in1NetworkSwitch(data: SetXLink5In1NetworkSwitchData): FCCommand<Boolean>

    @CommandID(89)
    @Module(5)
    fun setXLinkRTKConfig(data: SetXLinkRTKConfigData): FCCommand<Boolean>
}

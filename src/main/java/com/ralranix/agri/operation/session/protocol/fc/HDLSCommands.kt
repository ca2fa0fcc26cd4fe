/*
 * Declares annotated commands that return typed FCCommand objects, several of them supplying
 * default one-byte RawData request data.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.protocol.fc.model.RawData
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2NavVersions
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2RadarModuleInfo
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2RadarStatus
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSSubscribeTable
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module

@CommandClass(FCCommandFactory::class)
interface HDLSCommands {
    /**
     * Uses the same command id and module as getDLSSubscribeTable in OtherCommands.
     */
    @CommandID(81)
    @Module(5)
    fun getDLSSubscribeTable(): FCCommand<DLSSubscribeTable>

    /**
     * This method and the next two share command 79 on module 2 and differ only in the default
     * data byte (1, 2 or 3) and in the result type.
     */
    @CommandID(79)
    @Module(2)
    fun getHDLS2NavVersions(data: RawData = RawData(byteArrayOf(1))): FCCommand<HDLS2NavVersions>

    @CommandID(79)
    @Module(2)
    fun getHDLS2RadarInfo(data: RawData = RawData(byteArrayOf(2))): FCCommand<HDLS2RadarModuleInfo>

    @CommandID(79)
    @Module(2)
    fun getHDLS2RadarStatus(data: RawData = RawData(byteArrayOf(3))): FCCommand<HDLS2RadarStatus>

    /**
     * Returns the reply as RawData and sends default data byte 1.
     */
    @CommandID(51)
    @Module(8)
    fun touchTPS(data: RawData = RawData(byteArrayOf(1))): FCCommand<RawData>
}

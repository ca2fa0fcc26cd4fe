/*
 * Holds one command-interface object for each device part, all built from one ProtocolRetrofit set
 * up with an FCCommandFactory for FCCommand. The fields are created together the first time the
 * object is used. They are exposed as Java fields, and eight of them also through static getters.
 */
package com.ralranix.agri.operation.session.protocol

import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.protocol.fc.GpsCommands
import com.ralranix.agri.operation.session.protocol.fc.HDLSCommands
import com.ralranix.agri.operation.session.protocol.fc.OtherCommands
import com.ralranix.agri.operation.session.protocol.fc.XSenseCommands
import com.ralranix.agri.operation.session.protocol.rc.RCCommands
import com.ralranix.agri.operation.session.protocol.wg.WGRCCommands
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommands
import com.ralranix.agri.operation.session.protocol.emu.EmuCommands
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.SprayV5Command
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.SpreadCommandV1
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.SpreadCommandV2
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit

/**
 * The command interfaces of each device part, built once.
 */
object CommandManager {
    /**
     * Only FCCommand gets a custom factory here; every interface below is created from this single
     * builder's settings.
     */
    private val retrofit = ProtocolRetrofit.Builder()
        .addCommandFactory(FCCommand::class.java, FCCommandFactory())
        .build()

    /**
     * Each create call builds an implementation of the given command interface, and the same
     * instance is reused for the life of the process.
     */
    @JvmField
    val fcCommand: FCCommands = retrofit.create(FCCommands::class.java)

    @JvmField
    val SPREAD_COMMAND_V_1: SpreadCommandV1 = retrofit.create(SpreadCommandV1::class.java)

    @JvmField
    val SPREAD_COMMAND_V_2: SpreadCommandV2 = retrofit.create(SpreadCommandV2::class.java)

    @JvmField
    val sprayV5Command: SprayV5Command = retrofit.create(SprayV5Command::class.java)

    @JvmField
    val gpsCommand: GpsCommands = retrofit.create(GpsCommands::class.java)

    @JvmField
    val hdlsCommand: HDLSCommands = retrofit.create(HDLSCommands::class.java)

    @JvmField
    val otherCommand: OtherCommands = retrofit.create(OtherCommands::class.java)

    @JvmField
    val rcCommand: RCCommands = retrofit.create(RCCommands::class.java)

    @JvmField
    val xSenseCommand: XSenseCommands = retrofit.create(XSenseCommands::class.java)

    @JvmField
    val wgrcCommand: WGRCCommands = retrofit.create(WGRCCommands::class.java)

    @JvmField
    val xstationCommand: XStationCommands = retrofit.create(XStationCommands::class.java)

    @JvmField
    val emuCommand: EmuCommands = retrofit.create(EmuCommands::class.java)

    /**
     * The static getters return the same instances as the matching fields and add no behavior.
     */
    @JvmStatic
    fun getEmuCommand(): EmuCommands = emuCommand

    @JvmStatic
    fun getFcCommand(): FCCommands = fcCommand

    @JvmStatic
    fun getXSenseCommand(): XSenseCommands = xSenseCommand

    @JvmStatic
    fun getRcCommand(): RCCommands = rcCommand

    @JvmStatic
    fun getOtherCommand(): OtherCommands = otherCommand

    @JvmStatic
    fun getGpsCommand(): GpsCommands = gpsCommand

    @JvmStatic
    fun getHdlsCommand(): HDLSCommands = hdlsCommand

    @JvmStatic
    fun getSprayV5Command(): SprayV5Command = sprayV5Command
}

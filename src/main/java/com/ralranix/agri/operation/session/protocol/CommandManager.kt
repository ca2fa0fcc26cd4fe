package com.ralranix.agri.operation.session.protocol

import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.SpreadCommandV1
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.SpreadCommandV2
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit

/**
 * The command interfaces of each device part, built once.
 */
object CommandManager {
    private val retrofit = ProtocolRetrofit.Builder()
        .addCommandFactory(FCCommand::class.java, FCCommandFactory())
        .build()

    @JvmField
    val fcCommand: FCCommands = retrofit.create(FCCommands::class.java)

    @JvmField
    val SPREAD_COMMAND_V_1: SpreadCommandV1 = retrofit.create(SpreadCommandV1::class.java)

    @JvmField
    val SPREAD_COMMAND_V_2: SpreadCommandV2 = retrofit.create(SpreadCommandV2::class.java)

    @JvmStatic
    fun getFcCommand(): FCCommands = fcCommand
}

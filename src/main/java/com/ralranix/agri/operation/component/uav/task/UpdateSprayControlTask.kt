/*
 * Sends the manually configured spray settings to the flight controller over the local session. A
 * stored boolean setting picks one of two spray modes. Mode 2 sends dosage, span and droplet
 * level. Mode 1 splits the stored flow across pump slots 2 and 3 and gives both the same atomizer
 * level. No retry or timeout is set on the call, and the task returns the controller's answer.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode2ControlData

class UpdateSprayControlTask(private val uav: Uav) : SimpleTask<Boolean>() {

    override fun run(): Boolean {
        // Only the local link is used. Without it, the task throws before any setting is read.
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
        val endPoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        val atomLevel:Int
        val result = if(SettingHelper.getInstance().getBoolean("JAPAN_SPRAY_MODE_2",false)){
            val dosage:Double=SettingHelper.getInstance().getInt("SPRAY_MANUAL_DOSAGE",6).toDouble()
            atomLevel=SettingHelper.getInstance().getInt("SPRAY_MANUAL_ATOMLEVEL",5)

            val controlData=SprayMode2ControlData()
            // The stored dosage is scaled by 0.1 × 1000, so the default 6 is sent as 600.
            controlData.Dosage=(dosage *0.1*1000).toInt()
            controlData.Span=300
            controlData.Droplet=atomLevel

            val command = CommandManager.getSprayV5Command().setSprayControlData(2,controlData)
            session.call(command).setTo(endPoint).execute().result

        }else{
            val rate: Int = SettingHelper.getInstance().getInt("SPRAY_MANUAL_FLOW", 600)
            atomLevel=SettingHelper.getInstance().getInt("SPRAY_MANUAL_ATOMLEVEL",5)
            val controlData=SprayMode1ControlData()

            // Integer division drops an odd remainder, so a flow of 601 sends 300 to each pump,
            // 600 in total.
            controlData.PumpRate[2]=rate/2
            controlData.PumpRate[3]=rate/2
            controlData.AtomizerSpeedLevel[2]=atomLevel.toShort()
            controlData.AtomizerSpeedLevel[3]=atomLevel.toShort()
            val command = CommandManager.getSprayV5Command().setSprayControlData(2,controlData)
            session.call(command).setTo(endPoint).execute().result
        }
        // run returns the flight controller's answer, so a rejected command gives false; a missing
        // reply throws from execute.
        return result ?: false
    }
}

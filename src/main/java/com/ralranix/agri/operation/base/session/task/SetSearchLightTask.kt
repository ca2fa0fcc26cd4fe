/*
 * Sets a UAV's search-light brightness through its spray configuration, then checks the change by
 * polling. The setters return the task for chaining. run refreshes the spray config, writes color,
 * brightness and atomDelay together, stores the brightness as a setting, and waits for the UAV to
 * report it.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.constant.SettingConstant
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData

class SetSearchLightTask: SimpleTask<Boolean>() {
    private var uav:Uav? = null

    fun getUav(): Uav? {
        return uav
    }

    fun setUav(uav: Uav?): SetSearchLightTask {
        this.uav = uav
        return this
    }

    var brightness:Int = 0
        private set
    fun setBrightness(brightness: Int): SetSearchLightTask {
        this.brightness = brightness
        return this
    }
    fun setLightUp(lightUp: Boolean): SetSearchLightTask {
        // For example, setLightUp(true) sends 100 and setLightUp(false) sends 0.
        this.brightness = if (lightUp) 100 else 0
        return this
    }

    override fun run(): Boolean {
        if(uav == null){
            return false
        }
        // Copied once, so setter calls made while run is in progress do not change what is sent or
        // compared.
        val brightness = brightness
        val session = SessionManager.getLocalSession()?:return false
        val point = uav!!.localEndpoint?:return false

        val sprayData = uav!!.sprayData
        // The read is sent with retry(0) and passed to sprayData.update before atomDelay is taken
        // for the write.
        sprayData.update(session.call(CommandManager.sprayV5Command.sprayConfig).setTo(point).retry(0).execute().result)

        val command = SetSprayConfigData(uav!!.color, brightness, sprayData.atomDelay)
        val result = session.call(CommandManager.sprayV5Command.setSprayConfig(command))
                .setTo(point)
                .execute()
                .booleanResult
        // Stored whatever the write returned.
        SettingHelper.getInstance().put(SettingConstant.SEARCH_LIGHT_BRIGHTNESS,brightness)
        var retryTime = 5
        // Runs up to 5 checks with a 500 ms sleep after each, about 2.5 s. A match returns the
        // write's booleanResult; no match returns false.
        do{
            if(uav!!.sprayData.searchLightBrightness == brightness){
                return result
            }
            Thread.sleep(500)
        }while (--retryTime > 0)

        return false
    }
}

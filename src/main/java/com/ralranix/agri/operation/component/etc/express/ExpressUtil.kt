/*
 * Helpers for an express device. They hold the PWM values for closed, half and open positions, and
 * they save and load an ExpressPath as JSON in external storage. `setPWM` sends a chosen PWM value
 * in a background task over the local link when it is online, or else over the remote link. It
 * then shows a toast for success or failure.
 */
package com.ralranix.agri.operation.component.etc.express

import android.os.Environment

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.ExpressPWM
import com.ralranix.agri.operation.session.util.JsonUtils

import java.io.File

class ExpressUtil{
    companion object{

        // Fields, not properties: getCLOSED()/getHALF()/getOPENED() below are their getters.
        @JvmField var CLOSED = 1250
        @JvmField var HALF = 750
        @JvmField var OPENED = 250
        var updateTime = 0L

        init {
            CLOSED = 1250
            OPENED = 250
            // Runs after the field initializers and recomputes HALF as the midpoint: 1250 + (250 −
            // 1250) / 2 = 750.
            HALF = CLOSED+(OPENED-CLOSED)/2
        }

        fun getCLOSED():Int{
            return CLOSED
        }


        fun getOPENED():Int{
            return OPENED
        }

        fun getHALF():Int{
            return HALF
        }

        /**
         * Returns null when the file does not exist. Read or parse errors from `fromJson`
         * propagate to the caller.
         */
        fun loadPath():ExpressPath?{
            val path = Environment.getExternalStorageDirectory().absolutePath + "/xag_dev/express_path.json"
            val file = File(path)
            if(file.exists()){
                return JsonUtils.gson.fromJson(file.readText(), ExpressPath::class.java)
            }
            return null
        }

        /**
         * Creates any missing parent directories, then overwrites the whole file with the
         * serialized path.
         */
        fun savePath(path:ExpressPath){
            val filePath = Environment.getExternalStorageDirectory().absolutePath + "/xag_dev/express_path.json"
            val file = File(filePath)
            if(!file.parentFile.exists()){
                file.parentFile.mkdirs()
            }
            val content = JsonUtils.gson.toJson(path)
            file.writeText(content)
        }

        fun setPWM(uav: Uav,pwm:Int){
            Task.singleTask {
                val session: ISession
                val endpoint: IEndPoint
                val timeout:Long
                // 1: 本地链路
                if (uav.getLinkStatus(1).isOnLine()) {
                    session = SessionManager.getLocalSession()!!
                    endpoint = uav.localEndpoint!!
                    timeout = 300
                } else {
                    session = SessionManager.getRemoteSession()!!
                    endpoint = uav.remoteEndpoint!!
                    timeout = 2000
                }
                val cmd = CommandManager.otherCommand.setExpressPWM(ExpressPWM.Param(pwm))
                // Retried up to three times; a null or false result throws.
                val result = session.call(cmd).setTo(endpoint).timeout(timeout).retry(3).execute().result
                if(result == null || !result){
                    throw RuntimeException("操作失败")
                }
                // The endpoint is the task's result, so the success callback can tell a remote
                // send from a local one.
                endpoint
            }.success{
                if(it is RemoteEndPoint){
                    KitUtil.showSuccessToast("云操作成功")
                }else{
                    KitUtil.showSuccessToast("操作成功")
                }
            }.error{
                KitUtil.showErrorToast("FAIL")
            }.start()
        }
    }
}

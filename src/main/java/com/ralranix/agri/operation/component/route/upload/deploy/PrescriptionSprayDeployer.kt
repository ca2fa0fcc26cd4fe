/*
 * Uploads a spray prescription to the aircraft in two stages. First the base region data goes out
 * in a single attempt. Only if that is accepted does the weight list follow, in consecutive chunks
 * of up to 30 values, each sent with retries and followed by a 10 ms pause. A weight list of 4980
 * or more entries is rejected before any command is sent. Every failure surfaces as an
 * UploadException: those thrown here keep their own code, and any other exception is wrapped with
 * UPLOAD_ERROR_UNKOWN.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.component.debug.PrescriptionUploadedOverlay
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayPrescriptionMessageData

class PrescriptionSprayDeployer : BaseDeployer() {
    private var UPLOAD_ERROR_COMMAND = 0
    private val UPLOAD_ERROR_PRESCRIPTION = 1
    private val UPLOAD_ERROR_WEIGHT = 2
    private val UPLOAD_ERROR_UNKOWN = 3
    private val UPLOAD_ERROR_WEIGHT_MAX = 4  //权重数据已满，无法上传


    override fun deploy(uc: RouteUploadContext) {
        try {
            val session = uc.session
            val endpoint = uc.endpoint
            // Missing base data or weights throw IllegalArgumentException, which the final catch
            // turns into UPLOAD_ERROR_UNKOWN.
            val sprayPrescriptionBaseData = uc.project.sprayPrescriptionBaseData
                    ?: throw IllegalArgumentException("No Prescription Region")
            val sprayPrescriptionWeightsData = uc.project.sprayPrescriptionWeightsData
                    ?: throw IllegalArgumentException("No Prescription Weights")


            //上传权重前先上传处方图基本信息，失败则不上传权重
            if (sprayPrescriptionWeightsData.size >= 4980) {
                throw UploadException(Res.getString(R.string.route_upload_spray_fail)).code(UPLOAD_ERROR_WEIGHT_MAX)
            } else {
                //优先检测处方图基本信息

                val result = session.call(CommandManager.sprayV5Command
                        .setSprayPrescriptionDataConfig(sprayPrescriptionBaseData))
                        .setTo(endpoint)
                        .timeout(200)
                        .retry(0) //只发一次
                        .execute().getNotNullResult()
                if (!result) {
                    throw UploadException(Res.getString(R.string.route_upload_spray_fail)).code(UPLOAD_ERROR_PRESCRIPTION)
                } else {
                    Log.d("Up_Prescription", "处方图上传成功")
                    Thread.sleep(10)
                    // The overlay receives the full weight list before the first chunk goes out,
                    // so it holds the list even if a later chunk fails.
                    PrescriptionUploadedOverlay.data = sprayPrescriptionWeightsData
                    Log.d("Up_Prescription", "send size ${sprayPrescriptionWeightsData.size}")
                    // send is both the index of the next weight and the count already accepted; it
                    // only advances after a chunk succeeds.
                    var send = 0
                    // weights are sent in chunks of at most 30 values
                    while (send < sprayPrescriptionWeightsData.size) {

                        var tempLength = 30
                        // The last chunk takes what is left: 75 weights go out as index 0 length
                        // 30, index 30 length 30, then index 60 length 15. An empty list sends no
                        // chunk at all.
                        if (send + 30 > sprayPrescriptionWeightsData.size) {
                            tempLength = sprayPrescriptionWeightsData.size - send
                        }
                        val lengthToSend: Int = tempLength
                        val sprayPrescriptionMessageData = SprayPrescriptionMessageData()
                        sprayPrescriptionMessageData.index = send
                        sprayPrescriptionMessageData.length = lengthToSend
                        val mData = IntArray(lengthToSend)
                        (0 until lengthToSend).forEach {
                            mData[it] = sprayPrescriptionWeightsData[send + it]
                        }
                        sprayPrescriptionMessageData.data = mData
                        var dataString = "["
                        sprayPrescriptionMessageData.data.forEach {
                            dataString += (it.toString() + ",")
                        }
                        // The substring drops the trailing comma; the chunk is never empty here,
                        // so dataString always ends with one.
                        Log.d("Up_Prescription", "send Data index" + send + " , length" + lengthToSend + " , datas:" + dataString.substring(0, dataString.length - 1) + "]")
                        val mresult = session.call(CommandManager.sprayV5Command
                                .setSprayPrescriptionDataMessageConfig(sprayPrescriptionMessageData))
                                .setTo(endpoint)
                                .timeout(350)
                                .retry(10)
                                .execute().getNotNullResult()
                        Log.d("Up_Prescription", "send call result" + mresult)
                        if (mresult) {
                            send += lengthToSend
                            Thread.sleep(10) //发出间隔
                        } else {
                            throw UploadException(Res.getString(R.string.route_upload_spray_fail)).code(UPLOAD_ERROR_WEIGHT)
                        }
                    }
                    Log.d("Up_Prescription", "处方图权重上传成功")

                }


            }
        } catch (e: UploadException) {
            // Rethrown as is, so the specific code set above is kept instead of being replaced by
            // the generic one.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            throw UploadException(e.message ?: "", e).code(UPLOAD_ERROR_UNKOWN)
        }
    }

}

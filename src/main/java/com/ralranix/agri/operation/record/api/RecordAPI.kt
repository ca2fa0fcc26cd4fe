package com.ralranix.agri.operation.record.api

import com.google.gson.JsonObject
import com.ralranix.agri.operation.record.api.model.DayWorkBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDeviceLogBean
import com.ralranix.agri.operation.record.api.model.RecordUserProfileBean
import com.ralranix.cloud.agri.model.XagApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The work-record service: the signed-in user's work days (newest first, paged by the start_time
 * of the last day), each day's contracts, a contract's lands on that day, a land's flights and a
 * flight's record and device log. A day is named by its date_timestamp.
 */
interface RecordAPI {
    @GET("record/days")
    fun getDayWork(@Header("token") token: String, @Query("start_time") startTime: String = ""): Call<XagApiResult<List<DayWorkBean>>>

    @GET("record/profile")
    fun getUserProfile(@Header("token") token: String): Call<XagApiResult<RecordUserProfileBean>>

    @GET("record/day/contracts")
    fun getDayWorkContract(@Header("token") token: String, @Query("date_timestamp") time: Long): Call<XagApiResult<List<DayWorkContractBean>>>

    @GET("record/day/contract/lands")
    fun getDayWorkContractField(
        @Header("token") token: String,
        @Query("date_timestamp") time: Long,
        @Query("contract_uid") contractUid: String
    ): Call<XagApiResult<DayWorkContractFieldBean>>

    @GET("record/day/land/records")
    fun getDayWorkContractFieldRecord(
        @Header("token") token: String,
        @Query("date_timestamp") time: Long,
        @Query("land_guid") landGuid: String
    ): Call<XagApiResult<List<DayWorkContractFieldRecordBean>>>

    /** The flight's record as it was submitted; its "version" tells its layout. */
    @GET("record/detail")
    fun getOperationRecord(@Header("token") token: String, @Query("guid") guid: String): Call<XagApiResult<JsonObject>>

    @GET("record/device/log")
    fun getDeviceLog(@Header("token") token: String, @Query("guid") guid: String): Call<XagApiResult<DayWorkContractFieldRecordDeviceLogBean>>
}

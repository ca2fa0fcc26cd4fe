/*
 * Declares the Agri endpoints as a Retrofit interface. Cloud.init builds one instance with the
 * client-id and device headers taken from the companion's config, and Cloud.createAgriApi builds
 * others that also carry workspace and team headers. The caller runs methods that return Call with
 * execute or enqueue, while those that return Observable go through the RxJava2 adapter. Every
 * reply is wrapped in XagApiResult.
 */
package com.ralranix.cloud.agri

import com.ralranix.cloud.agri.model.AccountBean
import com.ralranix.cloud.agri.model.BindLandResult
import com.ralranix.cloud.agri.model.CancelShapeLandResult
import com.ralranix.cloud.agri.model.ContractRequestBody
import com.ralranix.cloud.agri.model.ContractsBean
import com.ralranix.cloud.agri.model.Device
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.agri.model.LandDetailsBean
import com.ralranix.cloud.agri.model.NewContractBody
import com.ralranix.cloud.agri.model.SaveLandBean
import com.ralranix.cloud.agri.model.ShareLandBody
import com.ralranix.cloud.agri.model.ShareLandToContractBean
import com.ralranix.cloud.agri.model.ShareLandToPersonalBody
import com.ralranix.cloud.agri.model.ShareToContractBody
import com.ralranix.cloud.agri.model.SyncLandsBean
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.util.ClientConfig
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The Agri API: the user's lands, contracts and their lands, UAVs and devices, work records. Calls
 * that act for a user send its access token in the "token" header.
 */
interface AgriAPI {

    /**
     * Same endpoint as getAccountDetailRx; this form returns a Call for blocking or callback use.
     */
    @GET("agri/account/detail")
    fun getAccountDetail(@Header("token") accessToken: String): Call<XagApiResult<AccountBean>>

    @GET("agri/account/detail")
    fun getAccountDetailRx(@Header("token") accessToken: String): Observable<XagApiResult<AccountBean>>

    /**
     * Form-encoded: sn and name travel as body fields, the token as a header.
     */
    @FormUrlEncoded
    @POST("agri/uav/rename")
    fun renameUav(
        @Header("token") accessToken: String,
        @Field("sn") sn: String,
        @Field("name") name: String
    ): Call<XagApiResult<Any>>

    /**
     * Sends no token; the reply's data is a string.
     */
    @GET("agri/uav/sn")
    fun getUavSN(@Query("device_id") deviceId: String): Call<XagApiResult<String>>

    /**
     * getDeviceSN and getDeviceSN2 call the same path with the same id; only the return type
     * differs, an Observable here and a Call in the second.
     */
    @GET("agri/device")
    fun getDeviceSN(@Query("id") id: String): Observable<XagApiResult<Device>>

    @GET("agri/device")
    fun getDeviceSN2(@Query("id") id: String): Call<XagApiResult<Device>>

    /**
     * timestamp is sent as a string field, in whatever form the caller formats it.
     */
    @FormUrlEncoded
    @POST("agri/operation/record")
    fun operationRecord(
        @Header("token") accessToken: String,
        @Field("type") type: Int,
        @Field("sn") sn: String,
        @Field("remark") remark: String,
        @Field("timestamp") timestamp: String
    ): Call<XagApiResult<Any>>

    /**
     * The request is a JSON body converted by Gson, not query parameters.
     */
    @POST("agri/contracts")
    fun getContracts(
        @Header("token") accessToken: String,
        @Body body: ContractRequestBody
    ): Call<XagApiResult<ContractsBean>>

    /**
     * The reply's data is a single ContractsBean.Data, not the whole ContractsBean.
     */
    @POST("agri/contract/save")
    fun saveContract(
        @Header("token") accessToken: String,
        @Body body: NewContractBody
    ): Call<XagApiResult<ContractsBean.Data>>

    @FormUrlEncoded
    @POST("agri/contract/delete")
    fun deleteContract(
        @Header("token") accessToken: String,
        @Field("guid") guid: String
    ): Call<XagApiResult<Any>>

    /**
     * Paged by offset and limit; for example, offset 40 with limit 20 asks for items 41 to 60.
     */
    @GET("agri/contract/lands")
    fun getContractLands(
        @Header("token") accessToken: String,
        @Query("contract_guid") contractGuid: String,
        @Query("offset") offset: Long,
        @Query("limit") limit: Int
    ): Call<XagApiResult<SyncLandsBean>>

    @GET("agri/contract/land")
    fun getContractLandDetail(
        @Header("token") accessToken: String,
        @Query("guid") guid: String
    ): Call<XagApiResult<LandDetailsBean>>

    /**
     * contract_guid goes in the query string, while the land itself is the JSON body.
     */
    @POST("agri/contract/land/save")
    fun saveContractLand(
        @Header("token") accessToken: String,
        @Query("contract_guid") contractGuid: String,
        @Body land: LandBean
    ): Call<XagApiResult<SaveLandBean>>

    /**
     * The body is sent as a JSON array of guids; the reply's data is a list of strings.
     */
    @POST("agri/contract/land/delete")
    fun deleteContractLand(
        @Header("token") accessToken: String,
        @Body guids: MutableList<String>
    ): Call<XagApiResult<List<String>>>

    /**
     * The token parameter comes after the body here; Retrofit maps parameters by their
     * annotations, so this order does not change the request.
     */
    @POST("agri/contract/land/add")
    fun shareLandToContract(
        @Body body: ShareToContractBody,
        @Header("token") accessToken: String
    ): Call<XagApiResult<MutableList<ShareLandToContractBean>>>

    @POST("agri/contract/land/personal")
    fun shareLandToPersonal(
        @Header("token") accessToken: String,
        @Body body: ShareLandToPersonalBody
    ): Call<XagApiResult<List<String>>>

    /**
     * shareLandObservable and deleteShareLand send the same ShareLandBody to the bind and unbind
     * paths and both return Observables.
     */
    @POST("agri/contract/land/bind")
    fun shareLandObservable(
        @Header("token") accessToken: String,
        @Body body: ShareLandBody
    ): Observable<XagApiResult<BindLandResult>>

    @POST("agri/contract/land/unbind")
    fun deleteShareLand(
        @Header("token") accessToken: String,
        @Body body: ShareLandBody
    ): Observable<XagApiResult<CancelShapeLandResult>>

    /**
     * Makes a share link; type "1" a land, "2" a contract, "4" a contract's progress; guids is a
     * JSON array of guids.
     */
    @FormUrlEncoded
    @POST("agri/share")
    fun share(
        @Header("token") accessToken: String,
        @Field("type") type: String,
        @Field("guids") guids: String
    ): Call<XagApiResult<String>>

    /**
     * Paged the same way as getContractLands, over the user's own lands.
     */
    @GET("agri/lands")
    fun getMyLands(
        @Header("token") accessToken: String,
        @Query("offset") offset: Long,
        @Query("limit") limit: Int
    ): Call<XagApiResult<SyncLandsBean>>

    @GET("agri/land/detail")
    fun getMyLandJsonDetail(
        @Header("token") accessToken: String,
        @Query("guid") containerFieldGuid: String
    ): Call<XagApiResult<LandDetailsBean>>

    @GET("agri/land")
    fun getLandByContainerFieldId(
        @Header("token") accessToken: String,
        @Query("id") id: Long
    ): Call<XagApiResult<LandBean>>

    @POST("agri/land/save")
    fun saveMyLand(
        @Header("token") accessToken: String,
        @Body land: LandBean
    ): Call<XagApiResult<SaveLandBean>>

    /**
     * Takes an ArrayList where deleteContractLand takes a MutableList; Gson sends either one as a
     * JSON array.
     */
    @POST("agri/land/delete")
    fun deleteMyLand(
        @Header("token") accessToken: String,
        @Body guids: ArrayList<String>
    ): Call<XagApiResult<List<String>>>

    /**
     * record is the route record's JSON; the workspace and team headers of the client made by
     * Cloud.createAgriApi say whose it is.
     */
    @FormUrlEncoded
    @POST("agri/record/submit")
    fun submitRecord(@Field("record") record: String): Call<XagApiResult<Any>>

    /**
     * Like submitRecord, this sends no token header; logs is a single form field.
     */
    @FormUrlEncoded
    @POST("agri/record/logs")
    fun submitLogs(@Field("logs") logs: String): Call<XagApiResult<Any>>

    companion object {
        // The one shared config: Cloud reads its base URL and client headers from it, and
        // Cloud.baseUrl replaces that URL when the cloud.url setting is given.
        private val config = ClientConfig("https://agri.example/")

        fun getConfig(): ClientConfig = config
    }
}

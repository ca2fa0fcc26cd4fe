/*
 * Talks to the prescription-map HTTP service. It builds Retrofit and OkHttp clients, turns
 * bounding-box arguments into request beans, and runs each call as a blocking execute() inside a
 * block handed to Task.singleTask. Each *Data method makes one call and either returns the parsed
 * payload or throws, so the SingleTask wrappers carry failures as exceptions.
 * getPrescriptionSupportBean chains the steps in a fixed order: rendered image, download of that
 * image, creation of the prescription map, then lookup of the map by the uuid that creation
 * returned. Retrofit serves the JSON endpoints, while file downloads go through a separate
 * OkHttpClient that sends raw POST requests.
 */
package com.ralranix.agri.prescription.service

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.prescription.model.CreatePrescriptionMapBean
import com.ralranix.agri.prescription.model.CreatePrescriptionMapRequest
import com.ralranix.agri.prescription.model.PictureBeanRequest
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.model.PrescriptionBean2uuidRequest
import com.ralranix.agri.prescription.model.PrescriptionPictureBean
import com.ralranix.agri.prescription.model.PrescriptionSupportBean

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * All fields are vals set once in init and never reassigned.
 */
class PrescriptionClient {

    /**
     * Serves the typed JSON endpoints declared in PrescriptionAPI.
     */
    private val retrofitClient : Retrofit
    private val requestUTF8Type : MediaType?
    private val baseOkHttpClient : OkHttpClient

    companion object {
        private const val URL_BASE =
                "http://prescription.example:8089"
        /**
         * Read only when getBaseOKBuilder runs, which happens in init. Changing it after
         * construction leaves an existing instance's logging as it was. When true, full request
         * and response bodies are logged.
         */
        var DEBUG = true
    }

    init {

        // Retrofit gets its own client here. The download client below is built again from the
        // same builder settings.
        val okhttpClient = getBaseOKBuilder().build()
        // The "cloud.url" setting, as Cloud.init reads it, points the client at this machine.
        val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("cloud.url") ?: URL_BASE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okhttpClient)
                .build()

        retrofitClient = retrofit
        // The literal is a valid media type, so toMediaTypeOrNull gives a non-null value here.
        // buildRequestBody uses it to mark posted JSON as UTF-8.
        requestUTF8Type = "application/json; charset=utf-8".toMediaTypeOrNull()
        // Used for downloads with absolute file URLs rather than Retrofit's relative paths.
        baseOkHttpClient = getBaseOKBuilder().build()
    }




    private  fun showDebugMessage(message: String) {
        Log.i("PrescriptionClient", message)
    }




    /**
     * Retrofit.create returns a new proxy on every call, and each *Data method calls this once per
     * request.
     */
    fun getServiceApi(): PrescriptionAPI {
        return retrofitClient.create(PrescriptionAPI::class.java)
    }



    /**
     * Packs the box by position as [minX, maxX, minY, maxY]. For example, 1.0, 2.0, 3.0, 4.0
     * becomes [1.0, 2.0, 3.0, 4.0], so swapping arguments changes the box that is sent.
     */
    fun getPictureBean(
            minX: Double,
            maxX: Double,
            minY: Double,
            maxY: Double,
            useID: String,
            mapLevel: Int = 19,
            visualAlgorithm:String = "cvi"
    ): SingleTask<PrescriptionPictureBean.Data> {

        //   4个数 顺序 最小X  最大X  最小Y  最大Y
        val extraPar = listOf<Double>(minX, maxX, minY, maxY)
        val data = PictureBeanRequest( mapLevel, visualAlgorithm, useID, extraPar)

        return getPictureBean(data)
    }

    fun getPictureBean(
            requestBean: PictureBeanRequest
    ): SingleTask<PrescriptionPictureBean.Data> {

        return Task.singleTask { getPictureBeanData(requestBean) }
    }

    /**
     * Blocks on the HTTP call and fails in three ways: a non-2xx HTTP code, a missing body, or a
     * body whose own status field is not 200. Only when none of these happens is data returned.
     */
    fun getPictureBeanData(requestBean: PictureBeanRequest): PrescriptionPictureBean.Data {
        val response = getServiceApi().createImage(requestBean).execute()

        if (!response.isSuccessful) {
            throw RuntimeException("RESPONSE UNSUCCESSFUL")
        }

        val body = response?.body()
        if (body != null) {
            if (body.status != 200) {
                throw RuntimeException("status ！= 200")
            }
            return body.data
        } else {
            throw RuntimeException("No Body")
        }
    }





    fun getCreatePrescriptionMap(
            minX: Double,
            maxX:Double,
            minY: Double,
            maxY: Double,
            useID: String,
            mapLevel: Int = 19,
            visualAlgorithm: String = "cvi"
    ): SingleTask<CreatePrescriptionMapBean.Data>{
        val extraPar = listOf<Double>(minX, maxX, minY, maxY)
        val data = CreatePrescriptionMapRequest(mapLevel, visualAlgorithm, useID, extraPar)
        return getCreatePrescriptionMap(data)
    }



    fun getCreatePrescriptionMap(requestBean: CreatePrescriptionMapRequest): SingleTask<CreatePrescriptionMapBean.Data> {
        return Task.singleTask { getCreatePrescriptionMapData(requestBean) }
    }

    /**
     * Applies the same three checks as getPictureBeanData. The returned data carries the uuid that
     * getPrescription2UUID needs.
     */
    fun getCreatePrescriptionMapData(requestBean: CreatePrescriptionMapRequest): CreatePrescriptionMapBean.Data {
        val response = getServiceApi().createPrescriptionMap(requestBean).execute()
        if (!response.isSuccessful) {
            throw RuntimeException("RESPONSE UNSUCCESSFUL")
        }
        val body = response?.body()
        if (body != null) {
            if (body.status != 200) {
                throw RuntimeException("status ！= 200")
            }
            return body.data
        } else {
            throw RuntimeException("No Body")
        }

    }






    /**
     * Only the map uuid and the same four-number box are sent; level and algorithm are not part of
     * this request.
     */
    fun getPrescriptionBean2uuid(
            mapUUID: String,
            minX: Double,
            maxX: Double,
            minY: Double,
            maxY: Double
    ):SingleTask<PrescriptionBean>{
        val extraPar = listOf<Double>(minX, maxX, minY, maxY)
        val data = PrescriptionBean2uuidRequest( mapUUID, extraPar)

        return getPrescriptionBean2uuid(data)
    }

    fun getPrescriptionBean2uuid(
            requestBean: PrescriptionBean2uuidRequest
    ): SingleTask<PrescriptionBean> {
        return  Task.singleTask {

            getPrescription2UUID(requestBean)

        }

    }

    /**
     * The endpoint returns a raw ResponseBody. A JSON content type is treated as an error object,
     * and its message field becomes the IOException text. Any other type is decoded from bytes by
     * PrescriptionBean.from.
     */
    fun getPrescription2UUID(requestBean: PrescriptionBean2uuidRequest): PrescriptionBean{
        val response = getServiceApi().searchFromUuid(requestBean).execute()
        if (!response.isSuccessful) {
            throw RuntimeException("RESPONSE UNSUCCESSFUL")
        }
        val body = response?.body()
        if (body != null) {
            val mediaType = body.contentType()
            // When the content type is missing, the left side is null, and null.equals("json") is
            // false, so such a body goes on to be decoded.
            if (mediaType?.subtype.equals("json")){
                val gson = Gson()
                val errorData = gson.fromJson(body.string(), JsonObject::class.java)
                throw java.io.IOException("${errorData.get("message")}")
            }
            // contentLength is -1 when the length is unknown, so only an explicit zero is rejected
            // here.
            if (body.contentLength() == 0L) {
                throw java.io.IOException("No Data")
            }
            return PrescriptionBean.from(body.bytes())
        } else {
            throw RuntimeException("No Body")
        }
    }



    /**
     * Wraps getDowloadFile with a progress callback. getPrescriptionSupportBean calls
     * getDowloadFile directly and passes null instead.
     */
    fun downloadFile(fileName: String, fileUrl: String, call: DownLoadProgressCall): SingleTask<String> {
        return Task.singleTask { getDowloadFile(fileName,fileUrl,call) }
    }

    /**
     * Returns the absolute path of the file that DownloadFileManager produces under fileName.
     * fileUrl must be a full URL, because baseOkHttpClient has no base URL.
     */
    fun getDowloadFile(fileName: String, fileUrl: String, call: DownLoadProgressCall?): String {
        Log.i("DownloadFileManager", "传参 ：" + fileName)

        val file = DownloadFileManager.instances.
        downLoadFile(fileName, object : DownloadRequset() {
            // Posts an empty JsonObject, which Gson serialises as {}, to fileUrl on the plain
            // OkHttp client and blocks until the reply arrives.
            override fun getNetResponsBody(): ResponseBody {
                //上传内容实体类

                val jsonObject = JsonObject()

                //请求体
                val body : RequestBody = buildRequestBody(jsonObject)

                //执行网络交互
                val  res = baseOkHttpClient
                        .newCall(bePostRequest(body,fileUrl))
                        .execute()

                // Hands the body over unread. A non-2xx code throws an IOException carrying that
                // code instead.
                return successfullBody(res)
            }
        }, call)
        return file.absolutePath

    }



    /**
     * Succeeds only for status 200 with a non-empty list, so an empty mapping list is reported as
     * an error, just like a failed call.
     */
    fun getPrescriptionAlgorithmsBean(): SingleTask<List<PrescriptionAlgorithmsBean.DataBean>> {
        return Task.singleTask {
            val response = getServiceApi().getAlgorithmMappingList().execute()
            if (!response.isSuccessful) {
                throw RuntimeException("RESPONSE UNSUCCESSFUL")
            }
            val body = response?.body() ?: throw RuntimeException("No Body")
            if (body.status == 200 && body.data.isNotEmpty()) {
                return@singleTask body.data
            } else {
                throw RuntimeException("get Data Error")
            }
        }
    }


    /**
     * All steps run one after another inside a single task. An exception in any step stops the
     * chain, so no later request is sent.
     */
    fun getPrescriptionSupportBean(minX: Double,
                                   maxX: Double,
                                   minY: Double,
                                   maxY: Double,
                                   useID: String,
                                   mapLevel: Int = 19,
                                   visualAlgorithm:String = "cvi"): SingleTask<PrescriptionSupportBean> {
       return Task.singleTask {
           val extraPar = listOf<Double>(minX, maxX, minY, maxY)
           val data = PictureBeanRequest( mapLevel, visualAlgorithm, useID, extraPar)
           val beanData = getPictureBeanData(data)

           // Name for the downloaded image. For example, algorithm cvi and key k1 give cvi__k1,
           // with two underscores.
           val fileName = "${beanData.visualAlgorithm}__${beanData.key}"
           val fileUrl = beanData.url
           val file = getDowloadFile(fileName, fileUrl, null)


           // Reuses the level, algorithm, user id and box list of the image request, so both
           // requests describe the same area.
           val requestBean = CreatePrescriptionMapRequest(mapLevel, visualAlgorithm, useID, extraPar)
           val processMapBeaData = getCreatePrescriptionMapData(requestBean)

           val uuid = processMapBeaData.uuid

           val bean2UUIDResqBean = PrescriptionBean2uuidRequest(uuid, extraPar)
           val bean = getPrescription2UUID(bean2UUIDResqBean)
           // The result holds bean, a second instance made by copy(), the image url and the local
           // file path.
           val applyBeaData = bean.copy()
           PrescriptionSupportBean(bean,applyBeaData, beanData.url, file)
       }
    }





    /**
     * An extension on Response, callable only where this class is in scope as a receiver. string()
     * consumes the body, so it can be read only once.
     */
    fun Response.successfulBodyString():String {
        val result = successfullBody(this).string()
        showDebugMessage("successfullBody :" + result)
        return result
    }

    /**
     * Logs the body object itself, not its contents. It then throws for any code outside 200–299
     * before the body is touched.
     */
    private fun successfullBody(response: Response): ResponseBody {
        showDebugMessage("ResponseBody :" + response.body)
        if (!response.isSuccessful) {
            throw java.io.IOException("Server Error, Code:${response.code}")
        }
        return response.body ?: throw java.io.IOException("No Body")
    }


    private fun bePostRequest(body : RequestBody, url : String) : Request {
        val builder = Request.Builder()
        return basePostBuild(builder, url, body)
    }

    /**
     * Naming an Accept-Encoding explicitly stops OkHttp from adding gzip and decompressing on its
     * own, so the body bytes arrive without transparent decompression.
     */
    private fun basePostBuild(builder: Request.Builder, url: String, body : RequestBody): Request {
        //post请求
        return builder.url(url)//接口地址
                .addHeader("Accept-Encoding", "identity")//请求头
                .post(body)//请求内容实体
                .build()
    }

    /**
     * Both clients come from this builder, with 60 s to connect and 180 s to read. Logging is
     * added as a network interceptor, so it sees requests as sent, including headers that OkHttp
     * adds.
     */
    private fun getBaseOKBuilder() : OkHttpClient.Builder {

        val okHttpBuilder = OkHttpClient.Builder()
                .connectTimeout(60,TimeUnit.SECONDS)
                .readTimeout(180,TimeUnit.SECONDS)

        if (DEBUG) {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            // addNetworkInterceptor 正常传输
            // addInterceptor 接口返回数据传输 中间前后拦截
            okHttpBuilder.addNetworkInterceptor(interceptor)
        }

        return okHttpBuilder
    }


    /**
     * Parses value into the reified type with Gson. Any parse failure is replaced by a
     * RuntimeException naming that type.
     */
    private inline fun <reified T> transforResult(value: String) : T {
        val clazz = T::class.java
        try {
            return Gson().fromJson(value, clazz)
        } catch (e : Exception ) {
            throw RuntimeException("GSON TRANSFOR ERROR ${clazz.simpleName}")
        }
    }

    /**
     * Serialises value to JSON and wraps it as a UTF-8 JSON body; for example, a JsonObject with
     * no members becomes {}. A failure is rethrown naming the value's type.
     */
    private inline fun <reified T> buildRequestBody(value: T): RequestBody {
        try {
            val params = Gson().toJson(value).toString()
            val fromString = params.toRequestBody(requestUTF8Type)
            showDebugMessage("responseBody :$fromString")
            return fromString
        } catch (e: Exception) {
            throw RuntimeException("${T::class.java.simpleName} be requestBody by Error")
        }
    }


    /**
     * Every path starts with "/", so Retrofit resolves it against the host root of the chosen base
     * URL, dropping any path the base URL carries.
     */
    interface PrescriptionAPI {

        /**
         * 1.将Map分片，返回可视化识别算法的返回结果图片
         */
        @POST("/prescriptionMap/cvi/createImage")
        fun createImage(@Body requestBean: PictureBeanRequest?): Call<PrescriptionPictureBean>



        /**
         * 2.保存处方图
         */
        @POST("/prescriptionMap/cvi/createPrescriptionMap")
        fun createPrescriptionMap(@Body request: CreatePrescriptionMapRequest?): Call<CreatePrescriptionMapBean>



        /**
         * 3.上传处方图UUID,返回处方图bean：PrescriptionBean
         */
        @POST("/prescriptionMap/searchFromUuid")
        fun searchFromUuid(@Body request: PrescriptionBean2uuidRequest?): Call<ResponseBody>

        /**
         * 4.获取处方图算法映射列表
         */
        @GET("/prescriptionMap/algorithmMapping/list")
        fun getAlgorithmMappingList(): Call<PrescriptionAlgorithmsBean>

    }



}

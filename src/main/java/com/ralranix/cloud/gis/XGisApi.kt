/*
 * Declares the Retrofit endpoints for GIS survey tasks, terrain elevation, elevation tiles and AI
 * recognition tasks. Each method only builds a Call, and nothing is sent until the caller executes
 * or enqueues it. Every endpoint takes the user id as a query parameter. The elevation calls post
 * lists of points, polygons or areas as the body. The companion holds one shared, mutable
 * configuration object.
 */
package com.ralranix.cloud.gis

import com.ralranix.cloud.gis.model.AiTaskLandBean
import com.ralranix.cloud.gis.model.AiTaskRequestBean
import com.ralranix.cloud.gis.model.AiTasksBean
import com.ralranix.cloud.gis.model.DSMApiResult
import com.ralranix.cloud.gis.model.DSMLocationBean
import com.ralranix.cloud.gis.model.DSMLocationBody
import com.ralranix.cloud.gis.model.ElevationResultBean
import com.ralranix.cloud.gis.model.GisApiResult
import com.ralranix.cloud.gis.model.GisPointBean
import com.ralranix.cloud.gis.model.GisPolygonBean
import com.ralranix.cloud.gis.model.GisTaskBean
import com.ralranix.cloud.gis.model.GisTaskDetailBean
import com.ralranix.cloud.gis.model.NewAiTaskBean
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface XGisApi {

    /**
     * pull tasks list.
     *
     * @param userUuid user id
     * @return GisTaskBean
     */
    @GET("uav/task.shtml?act=spread")
    fun getTaskList(@Query("userUuid") userUuid: String): Call<GisApiResult<GisTaskBean>>

    /**
     * get the task detail
     *
     * @param userUuid user id
     * @param taskUuid task id
     * @return GisTaskDetailBean
     */
    @GET("uav/task.shtml?act=read")
    fun getTaskDetail(
        @Query("userUuid") userUuid: String,
        @Query("taskUuid") taskUuid: String
    ): Call<GisApiResult<GisTaskDetailBean>>

    /**
     * query elevation of point list.
     *
     * @param userUuid user id
     * @return  ElevationResultBean
     */
    @POST("data/dsm.shtml?act=getElevation")
    fun getElevation(
        @Query("userUuid") userUuid: String,
        @Body points: List<GisPointBean>
    ): Call<ElevationResultBean>


    /**
     * Sends the user id under the query name userGuid. The leading slash makes Retrofit resolve
     * this path from the host root, not under any path in the base URL.
     */
    @POST("/data/dsm.shtml?act=statExtendElevation")
    fun getAreaElevation(
        @Query("userGuid") userUuid: String,
        @Body area: List<DSMLocationBody>
    ):Call<DSMApiResult<DSMLocationBean>>

    /**
     * query the max elevation of several polygons.
     *
     * @param userUuid user id
     * @return ElevationResultBean
     */
    @POST("data/dsm.shtml?act=getMaxElevation")
    fun getMaxElevation(
        @Query("userUuid") userUuid: String,
        @Body points: List<GisPolygonBean>
    ): Call<ElevationResultBean>

    /**
     * get the elevation tile file
     *
     */
    @POST("data/dsm.shtml?act=tile")
    fun getElevationTile(
        @Query("userUuid") userUuid: String,
        @Query("z")
        z: Int, @Query("x") x: Int, @Query("y") y: Int
    ): Call<ResponseBody>


    /**
     * Posts the same body type as createAITask but to a path without the v1 segment. Both calls
     * return the created task inside DSMApiResult.
     */
    @POST("/aiTrain/recognition/task/build")
    fun createAITaskNew(
        @Query("userUuid") userUuid: String,
        @Body aiTaskRequestBean: AiTaskRequestBean
    ):Call<DSMApiResult<NewAiTaskBean>>

    @POST("/aiTrain/recognition/task/v1/build")
    fun createAITask(
        @Query("userUuid") userUuid: String,
        @Body aiTaskRequestBean: AiTaskRequestBean
    ):Call<DSMApiResult<NewAiTaskBean>>


    /**
     * Looks up one recognition task by its name rather than by a uuid.
     */
    @GET("aiTrain/recognition/task/data")
    fun getAITaskLand(
        @Query("userUuid") userUuid:String,
        @Query("taskName") taskName: String
    ): Call<DSMApiResult<AiTaskLandBean>>

    /**
     * Takes no date; the user id is the only parameter sent.
     */
    @GET("aiTrain/recognition/task/list")
    fun getTodayAITasks(@Query("userUuid") userUuid:String):Call<DSMApiResult<AiTasksBean>>

    /**
     * Removes a task by name with a GET request, and leaves the result payload untyped as Any.
     */
    @GET("aiTrain/recognition/task/remove")
    fun deleteAITaskLand(
        @Query("userUuid") userUuid: String,
        @Query("taskName") taskName: String
    ): Call<DSMApiResult<Any>>

    companion object {
        // A single instance shared through the interface's companion; its fields are vars, so any
        // code can change them at run time.
        val config = APIConfig()

        class APIConfig {
            // Both credentials start as empty strings until assigned.
            var clientId: String = ""
            var clientSecret: String = ""
            // Ends in a slash, which Retrofit requires of a base URL; paths without a leading
            // slash are appended after it.
            var baseUrl: String = "http://gis.example:8080/"
        }
    }
}

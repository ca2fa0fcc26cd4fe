package com.ralranix.argi.log_postman.cloud.data.api

import com.ralranix.argi.log_postman.cloud.data.entity.remote.add_file_type_repository.AddFileResult
import com.ralranix.argi.log_postman.cloud.data.entity.remote.add_resource.AddResourceResult
import com.ralranix.argi.log_postman.cloud.data.entity.remote.cloud.CloudResult
import com.ralranix.argi.log_postman.cloud.data.entity.remote.get_repository_file_info.FileInfoResult
import com.ralranix.argi.log_postman.cloud.data.entity.remote.get_resource_obj.ResourceObjResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The log repository service: a resource per flight controller, files under it, and the final
 * hand-over of the file link to the cloud.
 */
interface Api {
    /** The resource registered for a flight controller id (StatusCode 200 when it exists). */
    @GET("resource/query")
    fun queryResource(@Query("name") fcid: String): Call<ResourceObjResult>

    /** Registers a new resource for a flight controller id. */
    @FormUrlEncoded
    @POST("resource/add")
    fun addResource(@Field("name") fcid: String): Call<AddResourceResult>

    /** Upload token and public link for a file name in the repository. */
    @GET("repository/file/info")
    fun getFileInfo(@Query("file") fileName: String): Call<FileInfoResult>

    /** Records an uploaded file under its resource. */
    @FormUrlEncoded
    @POST("repository/file/add")
    fun addFile(
        @Field("name") fcid: String,
        @Field("link") link: String,
        @Field("size") size: Long,
        @Field("r_uuid") resourceUuid: String,
        @Field("file") fileName: String
    ): Call<AddFileResult>

    /** Hands the uploaded file's link to the cloud. */
    @FormUrlEncoded
    @POST("cloud/log")
    fun sendToCloud(@Field("link") link: String): Call<CloudResult>
}

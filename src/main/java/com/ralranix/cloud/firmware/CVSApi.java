package com.ralranix.cloud.firmware;

import com.ralranix.cloud.firmware.model.CVSCode;
import com.ralranix.cloud.firmware.model.CVSObject;
import com.ralranix.cloud.firmware.model.CVSResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The versioned configuration store: the newest version code of an object, and an object's value
 * at a version.
 */
public interface CVSApi {

    @GET("cvs/code")
    Call<CVSResponseBean<CVSCode>> getMaxCode(@Query("uuid") String uuid);

    @GET("cvs/object")
    Call<CVSResponseBean<CVSObject>> getObject(@Query("uuid") String uuid, @Query("code") int code);
}

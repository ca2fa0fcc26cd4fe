/*
 * Declares two Retrofit GET calls, a keyword place search and an address geocode, each sending the
 * key and search text as query parameters.
 */
package com.ralranix.agri.operation.component.map.layer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AMapWebApi {
    @GET("v3/place/text")
    Call<AMapPoiResult> searchPoi(@Query("key") String key,
                                  @Query("keywords") String keyWords);

    /**
     * The keyWords argument is sent as the address parameter here.
     */
    @GET("v3/geocode/geo")
    Call<AMapGeoCodeResult> searchGeo(@Query("key") String key,
                                      @Query("address") String keyWords);
}

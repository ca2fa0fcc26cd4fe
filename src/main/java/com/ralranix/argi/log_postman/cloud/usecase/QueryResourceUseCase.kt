package com.ralranix.argi.log_postman.cloud.usecase

import com.ralranix.argi.log_postman.cloud.data.api.Api
import com.ralranix.argi.log_postman.cloud.data.entity.remote.get_resource_obj.ResourceObjResult
import io.reactivex.Observable

/** Step 1: the repository resource of a flight controller id. */
object QueryResourceUseCase {
    fun go(api: Api, fcid: String): Observable<ResourceObjResult> =
        Observable.fromCallable { UseCases.body(api.queryResource(fcid).execute()) }
}

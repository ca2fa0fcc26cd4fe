package com.ralranix.argi.log_postman.cloud.usecase

import com.ralranix.argi.log_postman.cloud.data.api.Api
import com.ralranix.argi.log_postman.cloud.data.entity.remote.add_resource.AddResourceResult
import io.reactivex.Observable

/** Step 1 when no resource exists yet: registers one for the flight controller id. */
object AddResourceUseCase {
    fun go(api: Api, fcid: String): Observable<AddResourceResult> =
        Observable.fromCallable { UseCases.body(api.addResource(fcid).execute()) }
}

package com.ralranix.argi.log_postman.cloud.usecase

import com.ralranix.argi.log_postman.cloud.data.api.Api
import com.ralranix.argi.log_postman.cloud.data.entity.remote.cloud.CloudResult
import io.reactivex.Observable

/** Final step: hands the file's link to the cloud. */
object SendToCloudUseCase {
    fun go(api: Api, link: String): Observable<CloudResult> =
        Observable.fromCallable { UseCases.body(api.sendToCloud(link).execute()) }
}

/*
 * Uploads a zip file to a repository and registers it with the cloud through one chained RxJava
 * pipeline. It looks up or creates a resource for the normalized fcid, fetches file info for a
 * repository path built from that resource, streams upload progress, and on progress value 101
 * notifies the server and then sends the file link. A single ZipData instance carries the name,
 * uuid, token and link between steps, so each step reads what an earlier one stored. Progress goes
 * to doOnProgress, the link and fcid to doOnComplete, and failures or a non-200 final status to
 * doOnError.
 */
package com.ralranix.argi.log_postman.cloud

import android.util.Log
import com.ralranix.argi.log_postman.cloud.data.api.Api
import com.ralranix.argi.log_postman.cloud.data.entity.remote.add_resource.AddResourceResult
import com.ralranix.argi.log_postman.cloud.data.entity.remote.get_resource_obj.ResourceObjResult
import com.ralranix.argi.log_postman.cloud.usecase.AddFileUseCase
import com.ralranix.argi.log_postman.cloud.usecase.AddResourceUseCase
import com.ralranix.argi.log_postman.cloud.usecase.GetFileInfoUseCase
import com.ralranix.argi.log_postman.cloud.usecase.QueryResourceUseCase
import com.ralranix.argi.log_postman.cloud.usecase.SendToCloudUseCase
import com.ralranix.argi.log_postman.cloud.usecase.UploadFileUseCase
import com.ralranix.argi.log_postman.common.ASyncTransformer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object Uploader {
    /**
     * Tag for every log line in this object; only this object can reassign it.
     */
    var TAG = Uploader::class.java.simpleName
        private set

    /**
     * Mutable holder filled in step by step as the pipeline runs, since later steps need values
     * from several earlier responses.
     */
    data class ZipData(
        var fileName: String? = null,
        var token: String? = null,
        var link: String? = null,
        var uuid: String? = null
    )

    fun go(
        api: Api,
        fcidRaw: String,
        zipFilePath: String,
        doOnProgress: (Int) -> Unit,
        doOnComplete: (String, String) -> Unit,
        doOnError: (Throwable) -> Unit
    ) {
        /**
         * Strips dashes and upper-cases the id, so "ab-12-cd" becomes "AB12CD".
         */
        val fcid = fcidRaw.replace("-", "").toUpperCase()
        /**
         * Fourteen-digit timestamp appended to the repository file name so that repeated uploads
         * for one fcid get distinct names.
         */
        val time = SimpleDateFormat("yyyyMMddHHmmss").format(Date())

        val zipData = ZipData()

        /**
         * Declared nullable and assigned by this same statement so the result callback can dispose
         * the subscription it belongs to.
         */
        var d: Disposable? = null
        d = getFileName(api, fcid)
            .map {
                val result: String
                var rUuid = ""
                when (it) {
                    is ResourceObjResult -> {
                        // Builds "productId/resourceId/FCID-time.zip", e.g. product 7, resource 42
                        // and fcid AB12 give "7/42/AB12-<time>.zip".
                        result = "${it.Data?.product?.id}/${it.Data?.id}/${fcid}-${time}.zip"
                        rUuid = it.Data?.r_uuid ?: throw IllegalArgumentException("uuid is null")
                    }
                    is AddResourceResult -> {
                        result = "${it.Data?.product?.id}/${it.Data?.id}/${fcid}-${time}.zip"
                        rUuid = it.Data?.r_uuid ?: throw IllegalArgumentException("uuid is null")
                    }
                    else -> {
                        // Any other result type leaves both the name and the uuid empty.
                        result = ""
                    }
                }
                zipData.fileName = result
                zipData.uuid = rUuid
                result
            }
            .concatMap { fileNameInRepo -> //step 2: Get file info to obtain token and link more info to use in next step.
                GetFileInfoUseCase.go(api, fileNameInRepo)
                    .subscribeOn(Schedulers.io())
            }
            .concatMap {
                val token = it?.Data?.token ?: ""
                val link = it?.Data?.link ?: ""

                zipData.token = token
                zipData.link = link

                // A blank token stops the chain with an error before any upload is attempted.
                if (zipData.token!!.isBlank()) {
                    throw IllegalArgumentException("repository file info: token is empty")
                }

                // Emits each progress value reported by the upload callback; 101 is the value the
                // next steps treat as the upload being done.
                Observable.create<Int> { obs ->
                    val zipFile = File(zipFilePath)

                    //step 3: upload zip file to repository
                    UploadFileUseCase.go(zipFile, zipData.fileName!!, zipData.token!!) {
                        obs.onNext(it)
                    }
                }
            }
            .doOnNext {
                Log.d(TAG, "progress=$it")
                doOnProgress(it)
            }
            .concatMap {
                Log.d(TAG, "101 = $it")
                // Only 101 leads on to the server notification; other values map to an empty
                // stream and are seen only by doOnProgress.
                if (it == 101) {
                    //step 4: notify server that file has been uploaded.
                    AddFileUseCase.go(api, fcid, zipData.link!!, zipFilePath, zipData.uuid!!, zipData.fileName!!)
                        .subscribeOn(Schedulers.io())
                } else {
                    Observable.empty()
                }
            }
            .concatMap {
                // A non-200 notification becomes an error, which reaches doOnError through the
                // subscriber's error handler.
                if (it.StatusCode == 200) {
                    Log.d(TAG, "success upload to cvs >>>")

                    //final step: send the file link to the cloud
                    SendToCloudUseCase.go(api, zipData.link!!)
                        .subscribeOn(Schedulers.io())
                } else {
                    Observable.error(Throwable("failed to upload to cvs, status=${it.StatusCode} , message=${it.StatusMsg}"))
                }
            }
            .compose(ASyncTransformer())
            .subscribe(
                {
                    // The cloud response has its own status, separate from the transport, so a
                    // non-200 here is reported as an error by hand.
                    if (it.status == 200) {
                        Log.d(TAG, "success upload to cloud >>>")
                        doOnComplete(zipData.link ?: "", fcid)
                    } else {
                        reportError(
                            doOnError,
                            "failed to upload to cloud , status=${it.status} , message=${it.message}"
                        )
                    }
                    // Disposes after the first final result, ending the whole chain.
                    d?.dispose()
                }, {
                    doOnError(it)
                }, {
                    Log.d(TAG, "subscribe onComplete >>>")
                }
            )
    }

    /**
     * Queries the resource of the given fcid; when the query does not return status 200, a new resource is added.
     * @return Observable<Any>
     */
    private fun getFileName(api: Api, fcid: String): Observable<Any> {
        // Emits the query result on status 200, otherwise the add-resource result; go tells the
        // two apart by their type.
        return QueryResourceUseCase.go(api, fcid)
            .flatMap { result ->
                if (result.StatusCode == 200) {
                    Observable.just(result)
                } else {
                    AddResourceUseCase.go(api, fcid)
                }
            }
    }

    /**
     * Wraps the message in a plain Throwable so it uses the same error callback as pipeline
     * failures.
     */
    private fun reportError(doOnError: (Throwable) -> Unit, msg: String) {
        doOnError(Throwable(msg))
    }
}

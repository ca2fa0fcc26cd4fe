/*
 * Wraps the add-file call in an Observable, so the call only runs when something subscribes.
 */
package com.ralranix.argi.log_postman.cloud.usecase

import com.ralranix.argi.log_postman.cloud.data.api.Api
import com.ralranix.argi.log_postman.cloud.data.entity.remote.add_file_type_repository.AddFileResult
import io.reactivex.Observable
import java.io.File

/** Step 4: records the uploaded zip under its resource. */
object AddFileUseCase {
    fun go(api: Api, fcid: String, link: String, zipFilePath: String, resourceUuid: String, fileName: String): Observable<AddFileResult> =
        Observable.fromCallable {
            // The zip's size is read from disk when the call runs; File.length() gives 0 for a
            // missing file.
            UseCases.body(api.addFile(fcid, link, File(zipFilePath).length(), resourceUuid, fileName).execute())
        }
}

package com.ralranix.argi.log_postman.cloud.usecase

import com.ralranix.argi.log_postman.cloud.data.api.Api
import com.ralranix.argi.log_postman.cloud.data.entity.remote.get_repository_file_info.FileInfoResult
import io.reactivex.Observable

/** Step 2: upload token and public link for the file's name in the repository. */
object GetFileInfoUseCase {
    fun go(api: Api, fileNameInRepo: String): Observable<FileInfoResult> =
        Observable.fromCallable { UseCases.body(api.getFileInfo(fileNameInRepo).execute()) }
}

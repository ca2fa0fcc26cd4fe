/*
 * Provides two entry points: post zips a local log path under an fcid and uploads the archive, and
 * get fetches a named file from the device through the session from the routed provider. Both
 * reject blank arguments by calling doOnError once and returning before any work starts. Results
 * then arrive only through the supplied callbacks and listener.
 */
package com.ralranix.argi.log_postman

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.session.ISessionProvider
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.argi.log_postman.cloud.Uploader
import com.ralranix.argi.log_postman.common.Injection
import com.ralranix.argi.log_postman.common.ZipFile
import com.ralranix.argi.log_postman.fc.Downloader
import java.io.File

@Suppress("unused", "MemberVisibilityCanBePrivate")
object LogPostman {

    /**
     * This is looked up once, when the object is first used; if the route yields no
     * ISessionProvider it stays null, and get then passes a null session to Downloader.
     */
    private val sessionProvider = ARouter.getInstance().build("/operation/session")
        .navigation() as? ISessionProvider

    /**
     * post log to the cloud
     */
    fun post(
        context: Context,
        fcid: String,
        logPath: String,
        doOnProgress: (Int) -> Unit,
        doOnComplete: (String, String) -> Unit,
        doOnError: (Throwable) -> Unit) {
        // check param
        if (fcid.isBlank() || logPath.isBlank()) {
            // Errors are reported through the callback rather than thrown, and the return keeps
            // zipping and upload from running.
            doOnError(Throwable("blank exception: fcid = $fcid , logPath = $logPath"))
            return
        }
        // zip file
        val filePath = ZipFile.build(context, fcid, logPath)
        // upload
        Uploader.go(Injection.provideApi(context), fcid, filePath, doOnProgress, doOnComplete, doOnError)
    }

    /**
     * get log from the device
     */
    fun get(
        fileParent: String,
        fileName: String,
        endPoint: IEndPoint?,
        listener: OnUpdateListener,
        doOnError: (Throwable) -> Unit) {
        // check param
        if (fileParent.isBlank() || fileName.isBlank()) {
            // The message joins both parts with the platform separator, so "logs" and "a.txt"
            // appear as "logs/a.txt" on Android.
            doOnError(Throwable("blank exception: fileAbsolutePath = $fileParent${File.separator}$fileName"))
            return
        }
        // download
        Downloader.go(fileParent, fileName, sessionProvider?.getSession(), endPoint, listener) {
            // Download failures reach the same doOnError used for blank input.
            doOnError(it)
        }
    }
}

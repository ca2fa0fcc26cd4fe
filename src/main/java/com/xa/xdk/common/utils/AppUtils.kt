package com.xa.xdk.common.utils

import android.content.Intent
import androidx.core.content.FileProvider
import com.xa.xdk.common.Res
import java.io.File

/**
 * Installing a downloaded app package and restarting the app.
 */
object AppUtils {

    @JvmStatic
    fun installApp(file: File) {
        val context = Res.context
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    /**
     * Starts the launcher activity in a new task; with killProcess the running process ends.
     */
    @JvmStatic
    fun relaunchApp(killProcess: Boolean) {
        val context = Res.context
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}

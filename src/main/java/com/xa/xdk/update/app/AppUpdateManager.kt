/*
 * Checks a remote source for a newer build of the app, downloads the APK into external storage and
 * hands it to the installer. The manager wraps an update checker and a file downloader, and
 * reports results through two listener interfaces. The companion's attach wires it to an activity:
 * on each resume it checks, an available update is cached to a private file and offered in a
 * yes/no dialog, and accepting starts a download shown in a loading dialog. On the first pause,
 * checking and downloading are cancelled and the observer is removed.
 */
package com.xa.xdk.update.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.xa.xdk.common.utils.AppUtils
import com.xa.xdk.update.SimpleFileDownloader
import com.xa.xdk.update.app.model.AppUpdateInfo
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/**
 * The checker is built once from the token given here; assigning token later changes only this
 * property, not what the checker received.
 */
class AppUpdateManager(val packageName: String, val appKey: String, var token: String = "") {
    /**
     * Set by each startDownload that passes the path check, replacing any earlier downloader, so
     * cancelDownload reaches only the latest one.
     */
    private var downloader: SimpleFileDownloader? = null

    private var listener: AppUpdateManagerListener? = null

    private val checker: IAppUpdateChecker = AppUpdateChecker(packageName, appKey, token)

    /**
     * Only one listener is kept, so a later call replaces the earlier one; returns this so calls
     * can be chained.
     */
    fun setAppUpdateManagerListener(listener: AppUpdateManagerListener): AppUpdateManager {
        this.listener = listener
        return this
    }

    fun checkUpdate(versionCode: Int) {
        checker.checkUpdate(versionCode, object : IAppUpdateChecker.Callback {
            override fun onUpdateAvailable(info: AppUpdateInfo) {
                listener?.onUpdateAvailable(info)
            }

            override fun onNoUpdateAvailable() {
                listener?.onNoUpdateAvailable()
            }

            // Check errors are only printed; the listener hears nothing in this case.
            override fun onCheckUpdateError(error: Throwable) {
                error.printStackTrace()
            }
        })
    }

    /**
     * Reads the installed versionCode of the context's own package and compares against that.
     */
    fun checkUpdate(context: Context) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        checkUpdate(packageInfo.versionCode)
    }

    fun cancelCheckUpdate() {
        checker.cancelCheckUpdate()
    }

    fun startDownload(updateInfo: AppUpdateInfo, listener: AppDownloadListener) {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        // Downloads always go under /xag/cache/ in external storage; the file name comes from the
        // update info.
        val cacheDir = File(externalStorageDirectory.absolutePath + "/xag/cache/")
        val outputFileName = externalStorageDirectory.absolutePath + "/xag/cache/" + updateInfo.fileName
        Log.d("downloader", "outputFile: $outputFileName")

        val outputFile = File(outputFileName)
        // Rejects names whose canonical path leaves the cache folder, e.g. a fileName of
        // "../x.apk" resolves beside the cache folder and fails this prefix test; the error goes
        // to the listener and no download starts.
        if (!outputFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            listener.onDownloadError(IllegalArgumentException("Invalid file name: ${updateInfo.fileName}"))
            return
        }

        downloader = SimpleFileDownloader.Builder().url(updateInfo.downloadlink)
            .saveTo(outputFile).build()
        // The download runs on its own thread; the listener (the loading dialog, the installer) hears it on the main one
        val main = Handler(Looper.getMainLooper())
        downloader?.startDownload(object : SimpleFileDownloader.Callback {
            override fun onDownloadProgress(percent: Double) {
                main.post { listener.onDownloadProgress(percent) }
            }

            override fun onDownloadCompleted(downloadedFile: File) {
                main.post { listener.onDownloadCompleted(downloadedFile) }
            }

            override fun onDownloadError(e: Throwable) {
                main.post { listener.onDownloadError(e) }
            }
        })
    }

    fun cancelDownload() {
        downloader?.cancelDownload()
    }

    interface AppDownloadListener {
        fun onDownloadProgress(percent: Double)

        fun onDownloadCompleted(downloadedFile: File)

        fun onDownloadError(e: Throwable)
    }

    interface AppUpdateManagerListener {
        fun onUpdateAvailable(info: AppUpdateInfo)

        fun onNoUpdateAvailable()
    }

    companion object {
        /**
         * Returns null when the cache file is missing or its JSON cannot be read; the exception is
         * printed, not thrown.
         */
        fun loadAppUpdateInfoCache(context: Context): AppUpdateInfo? {
            return try {
                val fileInput = context.openFileInput("app_update_info.inf")
                val reader = InputStreamReader(fileInput, Charsets.UTF_8)
                val readText = reader.use { it.readText() }
                Gson().fromJson(readText, AppUpdateInfo::class.java)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                null
            }
        }

        fun saveAppUpdateInfo(context: Context, info: AppUpdateInfo) {
            try {
                // MODE_PRIVATE replaces any earlier cached info, so only the latest offered update
                // is kept.
                val fileOutput = context.openFileOutput("app_update_info.inf", Context.MODE_PRIVATE)
                val outputStreamWriter = OutputStreamWriter(fileOutput, Charsets.UTF_8)
                outputStreamWriter.use { it.write(Gson().toJson(info)) }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        fun attach(activity: FragmentActivity, token: String, appKeyString: String? = null): AppUpdateManager {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // An explicit appKeyString wins; otherwise the XA_APP_KEY meta-data entry is used, and
            // an empty string when neither exists.
            val appKey = appKeyString ?: activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            ).metaData?.getString("XA_APP_KEY", "") ?: ""

            // Drop the cached update info once the installed version already matches it
            try {
                val localInfo = loadAppUpdateInfoCache(activity)
                // For example, cached versionCode 12 with installed versionCode 12 means the
                // update was installed, so the cache file is removed; 11 installed keeps it.
                if (localInfo != null && packageInfo.versionCode == localInfo.versionCode) {
                    activity.deleteFile("app_update_info.inf")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val appUpdateManager = AppUpdateManager(packageInfo.packageName, appKey, token)
            appUpdateManager.setAppUpdateManagerListener(object : AppUpdateManagerListener {
                override fun onUpdateAvailable(info: AppUpdateInfo) {
                    // The offer is cached before the dialog appears, so it survives even if the
                    // user declines.
                    saveAppUpdateInfo(activity, info)
                    // The dialog is shown through runOnUiThread because the checker callback may
                    // arrive on another thread.
                    activity.runOnUiThread {
                        val fragmentManager = activity.supportFragmentManager
                        YesNoDialog().setTitle(Res.getString(R.string.xdk_app_update_title))
                            .setMessage(Res.getString(R.string.xdk_app_update_found, info.versionName))
                            .setYesText(R.string.base_button_yes)
                            .setOnYesClick { downloadApk(fragmentManager, appUpdateManager, info) }
                            .show(fragmentManager)
                    }
                }

                override fun onNoUpdateAvailable() {
                }
            })

            // If the activity is already resumed when this observer is added, the lifecycle
            // delivers ON_RESUME at once, so a check starts right away.
            activity.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    appUpdateManager.checkUpdate(activity)
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    appUpdateManager.cancelCheckUpdate()
                    appUpdateManager.cancelDownload()
                    // Removing itself here means checks stop after the first pause, even when the
                    // activity resumes again.
                    activity.lifecycle.removeObserver(this)
                }
            })

            return appUpdateManager
        }

        private fun downloadApk(fragmentManager: FragmentManager, manager: AppUpdateManager, info: AppUpdateInfo) {
            // The loading dialog is shown before the download starts, so progress messages always
            // have a dialog to update.
            val loadingDialog = Dialogs.loading(Res.getString(R.string.xdk_app_update_downloading)).show(fragmentManager)
            manager.startDownload(info, object : AppDownloadListener {
                override fun onDownloadProgress(percent: Double) {
                    // The percentage is truncated for display, so 42.9 shows as 42.
                    loadingDialog.setMessage(Res.getString(R.string.xdk_app_update_download_progress, percent.toInt()))
                }

                override fun onDownloadCompleted(downloadedFile: File) {
                    loadingDialog.dismiss()
                    // Installation is attempted only if the downloaded file exists; otherwise the
                    // dialog just closes.
                    if (downloadedFile.exists()) {
                        AppUtils.installApp(downloadedFile)
                    }
                }

                override fun onDownloadError(e: Throwable) {
                    e.printStackTrace()
                    loadingDialog.dismiss()
                    // After any download failure the loading dialog is closed first, then an error
                    // dialog replaces it.
                    Dialogs.errorOK(Res.getString(R.string.xdk_app_update_fail)).show(fragmentManager)
                }
            })
        }
    }
}

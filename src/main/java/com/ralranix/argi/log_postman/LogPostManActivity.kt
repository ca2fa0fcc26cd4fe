/*
 * Downloads log data from a mesh endpoint into a millisecond-timestamped file under an external
 * storage folder, then uploads that file and shows the resulting link. The download button calls
 * LogPostman.get on a background thread, passing this activity as the OnUpdateListener, so
 * download progress and status arrive through the two overrides. The upload button posts the file
 * named by the last download, so fileName is state shared between the two clicks. Each callback
 * switches to the UI thread to update the message view and toggle both buttons.
 */
package com.ralranix.argi.log_postman

import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress

import java.io.File

import kotlinx.android.synthetic.main.activity_log_post_man.*

import org.jetbrains.anko.doAsync

class LogPostManActivity : AppCompatActivity(),
    OnUpdateListener {

    companion object {
        const val PARAM_FC_DEVICE_SN = "fc_device_sn"
        const val PARAM_FC_DEVICE_ID = "fc_device_id"
        const val ENDPOINT = "ENDPOINT"
    }

    /**
     * Folder that the download writes into and that the upload reads from.
     */
    val path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "LogUtil2"
    /**
     * Set on each download click; before the first download it is empty, so the upload path ends
     * with a bare separator.
     */
    var fileName = ""

    /**
     * Example: speed 2048 is shown as 2.0 KB/s, and timeUsed 90000 ms is shown as 1.5 minutes.
     */
    override fun onUpdateProgress(progress: UpdateProgress) {
        runOnUiThread {
            message.text =
                "下载进度:${progress.percent}%\n速度:${progress.speed / 1024f}KB/s \n已用时${progress.timeUsed / 1000f / 60f}分钟"

            // Reaching 100% is what re-enables upload and brings the download button back.
            if (progress.percent == 100) {
                message.text =
                    "下载完成\nonUpdateProgress : percent=${progress.percent}% , \n${progress.speed / 1024f}KB/s , \n已用时${progress.timeUsed / 1000f / 60f}分钟"
                upload.isEnabled = true
                download.visibility = View.VISIBLE
                download.isEnabled = true
            }
        }
    }

    override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
        runOnUiThread {
            // An OK status changes nothing here; completion is shown by the progress callback
            // instead.
            if (status != IUpdater.Status.UPDATE_OK) {
                message.text = "下载出错${e?.message}\nstatus:${status}"
                download.visibility = View.VISIBLE
                download.isEnabled = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_post_man)
        var fcid = ""
        var endpoint: DLSMeshEndPoint? = null
        var ed = ""
        // Without extras, fcid stays empty and endpoint stays null.
        intent.extras?.let {
            fcid = it.getString(PARAM_FC_DEVICE_ID) ?: ""
            ed = it.getString(ENDPOINT) ?: ""
            if (ed.isNotEmpty()) {
                try {
                    // A JSON parse failure is swallowed, so endpoint stays null and is passed to
                    // get as null.
                    endpoint = Gson().fromJson(ed, DLSMeshEndPoint::class.java)
                } catch (e: Exception) {
                }
            }
        }

        download.setOnClickListener {
            runOnUiThread {
                message.text = "开始下载数据"
                download.visibility = View.INVISIBLE
                upload.isEnabled = false
                download.isEnabled = false
            }

            // A fresh timestamp per click means each download writes a new file rather than
            // overwriting.
            fileName = "${System.currentTimeMillis()}"
            doAsync {
                LogPostman.get(
                    path,
                    fileName,
                    endpoint,
                    this@LogPostManActivity, {
                        runOnUiThread {
                            download.visibility = View.VISIBLE
                            download.isEnabled = true
                            message.text = "下载数据异常:${it.message ?: "获取不到异常信息"}"
                        }
                    }
                )
            }
        }

        upload.setOnClickListener {
            upload.isEnabled = false
            upload.visibility = View.INVISIBLE
            download.isEnabled = false
            doAsync {
                LogPostman.post(this@LogPostManActivity, fcid, path + File.separator + fileName, {
                    runOnUiThread {
                        // Values from 0 to 99 show the percentage, and 100 or more shows the
                        // confirming text; negative values leave the text unchanged.
                        if (it in 0..99) {
                            message.text = "上传进度$it%"
                        }
                        if (it >= 100) {
                            message.text = "上传已到达100%,正在确认是否上传完成"
                        }
                    }
                }, { url, fcid ->
                    runOnUiThread {
                        // The lambda's fcid parameter shadows the one read from extras.
                        var info = "上传完成\nfcid:${fcid}\n<a href=$url>七牛文件路径</a>"
                        // Without LinkMovementMethod, the HTML link would render but not respond
                        // to taps.
                        message.movementMethod = LinkMovementMethod.getInstance()
                        message.text = Html.fromHtml(info)
                        upload.visibility = View.VISIBLE
                        upload.isEnabled = true
                        download.isEnabled = true
                    }
                }, {
                    runOnUiThread {
                        message.text = "上传出错${it.message ?: "未知错误"}"
                        upload.visibility = View.VISIBLE
                        upload.isEnabled = true
                        download.isEnabled = true
                    }
                })
            }
        }
    }
}

package com.ralranix.agri.operation.component.route.upload

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment

/**
 * The upload page of the route start dialog: the share sent, what is being sent, and the error
 * when the upload fails. Cancel stops the upload; close only hides the page. Values set before the
 * view exists are shown once it does.
 */
class RouteStarterFragmentContentUpload : BaseFragment() {

    interface OnTaskCancelListener {
        fun onCancel()

        fun onClose()
    }

    private var listener: OnTaskCancelListener? = null
    private var progress = 0
    private var progressText = ""
    private var message = ""
    private var summary = ""
    private var error: String? = null

    override fun getLayoutId(): Int = R.layout.operation_fragment_route_starter_upload

    fun setOnTaskCancelListener(listener: OnTaskCancelListener?) {
        this.listener = listener
    }

    override fun initView(view: View, saved: Bundle?) {
        render()
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            listener?.onCancel()
        }
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            listener?.onClose()
        }
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        render()
    }

    fun setProgressText(text: String) {
        this.progressText = text
        render()
    }

    fun showProgress(message: String) {
        this.message = message
        this.error = null
        render()
    }

    fun setSummary(summary: String) {
        this.summary = summary
        render()
    }

    fun showError(error: String) {
        this.error = error
        render()
    }

    private fun render() {
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.pb_upload).progress = progress
        view.findViewById<TextView>(R.id.tv_progress).text = progressText
        view.findViewById<TextView>(R.id.tv_message).text = error ?: message
        view.findViewById<TextView>(R.id.tv_summary).text = summary
        // While an error is shown only close is offered; while uploading only cancel.
        view.findViewById<Button>(R.id.btn_cancel).visibility = if (error == null) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.btn_close).visibility = if (error == null) View.GONE else View.VISIBLE
    }
}

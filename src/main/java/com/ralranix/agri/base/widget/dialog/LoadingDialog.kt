/*
 * A progress dialog that back and outside taps do not close, with a title and message that can
 * change while it is shown. Setters store values in fields, and onViewCreated applies them to the
 * base_dialog_loading views. showText writes straight to a view only once it exists, so the
 * setters work before and after show(). The cancel button only runs cancelAction and does not
 * close the dialog itself.
 */
package com.ralranix.agri.base.widget.dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.xa.xdk.R
import com.xa.xdk.common.Res

/**
 * A spinner with a title and a message that may change while shown, and an optional cancel
 * button. Back and outside taps don't close it.
 */
class LoadingDialog : CommonDialog<LoadingDialog>() {
    private var title: String = ""
    private var indicatorVisible = true
    private var cancelVisible = false
    private var cancelAction: ((LoadingDialog) -> Unit)? = null

    /** The spinner's colour; null keeps the theme's. */
    var indicatorColor: Int? = null

    /** The message; setting it while shown updates the text at once. */
    var message: String? = null
        /**
         * The JVM name updateMessage keeps this property setter from clashing with
         * setMessage(String), which has the same parameters and returns the dialog.
         */
        @JvmName("updateMessage") set(value) {
            field = value
            showText(R.id.tv_message, value)
        }

    fun setMessage(message: String): LoadingDialog {
        this.message = message
        return this
    }

    fun setMessage(@StringRes messageId: Int): LoadingDialog = setMessage(Res.getString(messageId))

    fun setTitle(title: String): LoadingDialog {
        this.title = title
        showText(R.id.tv_title, title)
        return this
    }

    fun setTitle(@StringRes titleId: Int): LoadingDialog = setTitle(Res.getString(titleId))

    fun setIndicatorVisible(visible: Boolean): LoadingDialog {
        indicatorVisible = visible
        return this
    }

    fun setCancelVisible(visible: Boolean): LoadingDialog {
        cancelVisible = visible
        return this
    }

    fun setOnCancelClick(action: ((LoadingDialog) -> Unit)?): LoadingDialog {
        cancelAction = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        // With isCancelable false as well, neither back nor an outside tap closes the dialog, so
        // closing is left to code.
        setBackPressDismiss(false)
        setContentView(R.layout.base_dialog_loading)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<ProgressBar>(R.id.pb_loading).apply {
            visibility = if (indicatorVisible) View.VISIBLE else View.GONE
            // A null colour leaves the theme's tint untouched.
            indicatorColor?.let { indeterminateTintList = ColorStateList.valueOf(it) }
        }
        showText(R.id.tv_title, title)
        showText(R.id.tv_message, message)
        view.requireViewById<Button>(R.id.btn_cancel).apply {
            visibility = if (cancelVisible) View.VISIBLE else View.GONE
            setOnClickListener { cancelAction?.invoke(this@LoadingDialog) }
        }
    }

    private fun showText(viewId: Int, text: String?) {
        // Before the view is created, view is null and the text waits in its field for
        // onViewCreated. A null or empty text hides the view; for example, setMessage("") hides
        // the message line.
        val textView = view?.findViewById<TextView>(viewId) ?: return
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

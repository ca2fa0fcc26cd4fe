/*
 * A single-button alert. Fluent setters store strings, an icon and an action in fields, and
 * onViewCreated reads them once into the base_dialog_yesno layout. That layout's checkbox and No
 * button are hidden, leaving the Yes button as OK. Setters taking string ids resolve them at call
 * time through text(), so the language in effect then is used.
 */
package com.ralranix.agri.base.widget.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.xa.xdk.R
import com.xa.xdk.common.Res

/**
 * An icon, a title, a message and one OK button, which closes the dialog and runs its action.
 * A string id of 0 leaves that text empty; an empty text hides its view.
 */
class OKDialog : CommonDialog<OKDialog>() {
    private var title = ""
    private var message = ""
    private var subMessage = ""
    private var okText = ""
    private var iconId = 0
    private var iconDrawable: Drawable? = null
    private var okAction: ((OKDialog) -> Unit)? = null

    /**
     * An id of 0 means no text and is never passed to Res.getString.
     */
    private fun text(@StringRes id: Int) = if (id == 0) "" else Res.getString(id)

    fun setTitle(title: String) = apply { this.title = title }

    fun setTitle(@StringRes titleId: Int) = apply { title = text(titleId) }

    fun setMessage(message: String) = apply { this.message = message }

    fun setMessage(@StringRes messageId: Int) = apply { message = text(messageId) }

    fun setSubMessage(subMessage: String) = apply { this.subMessage = subMessage }

    fun setSubMessage(@StringRes subMessageId: Int) = apply { subMessage = text(subMessageId) }

    fun setIcon(@DrawableRes iconId: Int) = apply { this.iconId = iconId }

    fun setIcon(drawable: Drawable) = apply { iconDrawable = drawable }

    fun setOkText(text: String) = apply { okText = text }

    fun setOkText(@StringRes textId: Int) = apply { okText = text(textId) }

    fun setOnOkClick(action: ((OKDialog) -> Unit)?) = apply { okAction = action }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_dialog_yesno)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showText(view.requireViewById(R.id.tv_title), title)
        showText(view.requireViewById(R.id.tv_message), message)
        showText(view.requireViewById(R.id.tv_sub_message), subMessage)
        view.requireViewById<View>(R.id.cb_option).visibility = View.GONE
        view.requireViewById<View>(R.id.btn_no).visibility = View.GONE
        val icon = view.requireViewById<ImageView>(R.id.iv_icon)
        // A drawable wins over a resource id; with neither, the icon view is hidden. For example,
        // setIcon(id) followed by setIcon(drawable) shows the drawable.
        when {
            iconDrawable != null -> icon.setImageDrawable(iconDrawable)
            iconId != 0 -> icon.setImageResource(iconId)
            else -> icon.visibility = View.GONE
        }
        view.requireViewById<Button>(R.id.btn_yes).apply {
            // An empty okText falls back to the base_button_ok string.
            text = okText.ifEmpty { Res.getString(R.string.base_button_ok) }
            setOnClickListener {
                // The dialog is dismissed first, so the action receives a dialog that is already
                // closing.
                dismiss()
                okAction?.invoke(this@OKDialog)
            }
        }
    }

    private fun showText(textView: TextView, text: String) {
        textView.text = text
        textView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }
}

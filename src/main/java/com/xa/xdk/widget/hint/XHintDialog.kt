/*
 * Shows the builder's pages one at a time in a full-screen, transparent, non-cancelable dialog.
 * onCreateView supplies an empty FrameLayout, and onViewCreated shows the first page. Each later
 * page appears when the page button is tapped, or, on a page without a button, when the whole
 * layout is tapped. nextPage swaps the container's child for a new XHintLayout and moves count
 * past each page it shows. Once count passes the last page, the next tap dismisses. Both
 * dismissing and cancelling report to one optional listener.
 */
package com.xa.xdk.widget.hint

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment

class XHintDialog: DialogFragment() {
    /**
     * Set only by create; a dialog that the system recreates has none and closes.
     */
    private lateinit var builder: XHintBuilder
    /**
     * Index of the next page in builder.hintPages; it advances only when a page is actually shown.
     */
    private var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning this off stops back presses and outside taps from closing the dialog. It also
        // makes the key listener below return early.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val hintContainer = FrameLayout(inflater.context)
        return hintContainer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nextPage()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // no title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0f)
            // -1 is MATCH_PARENT, so the mask can cover the whole window.
            setLayout(-1, -1)
        }
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                // While isCancelable stays false, back is never handled here. Returning false
                // leaves the key event unconsumed.
                if (!isCancelable) {
                    return false
                }
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                    dismiss()
                }
                return false
            }
        })
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.apply {
                setLayout(-1, -1)
            }
        }
    }

    private fun nextPage() {
        // When the fragment is detached there is no context; returning here leaves count
        // unchanged.
        val c = context ?: return
        // A tap past the last page closes the dialog, as does a dialog that the system recreated
        // without its builder.
        if (!::builder.isInitialized || count >= builder.hintPages.size) {
            dismiss()
            return
        }
        val page = builder.hintPages[count++]
        val hintLayout: XHintLayout
        if (page.isShowButton) {
            // 16dp converted to pixels: a density of 2.75 gives 44, used as the button's bottom
            // margin.
            val size = c.resources.displayMetrics.density*16
            // The button joins the page's own hint list, so addHints lays it out alongside the
            // other hints.
            page.addHint(
                XHintButton(c)
                    .text(page.buttonText)
                    .gravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                    .margins(0,0,0,size.toInt())
                    .onClick(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            nextPage()
                        }
                    })
            )
        }
        hintLayout = XHintLayout(c)
        hintLayout.setMaskColor(builder.maskColor)
        hintLayout.addHints(page.hints)
        // With a button, only the button advances; without one, a tap anywhere on the layout does.
        if (!page.isShowButton) {
            hintLayout.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    nextPage()
                }
            })
        }
        val container =  view
        if (container is FrameLayout) {
            // Replaces the previous page. The view is null before onCreateView and after the view
            // is destroyed, and the type check skips both cases.
            container.removeAllViews()
            container.addView(hintLayout)
        }
    }

    companion object {
        fun create(builder: XHintBuilder): XHintDialog {
            val dialog = XHintDialog()
            // The builder is held only in memory, not in the fragment's arguments.
            dialog.builder = builder
            return dialog
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }

    private var onDismissOrCancelListener: OnDismissOrCancelListener? = null

    fun setOnDismissOrCancelListener(listener: OnDismissOrCancelListener): XHintDialog {
        this.onDismissOrCancelListener = listener
        return this
    }

    interface OnDismissOrCancelListener {
        fun onDismissOrCancel()
    }
}

/*
 * A DialogFragment base that wraps caller-supplied content in a framed background, removes the
 * title and sizes the window. Content, size, padding and back-key behaviour are set through
 * setters before the dialog is shown. onCreateView builds the view from the stored layout id or
 * view, onCreateDialog applies a transparent background and padding, and onStart applies the final
 * width and height. Cancel and dismiss both report to the same listener, and safeUI runs work
 * through the handler only while the fragment stays attached.
 */
package com.ralranix.agri.base.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

open class BaseDialog : DialogFragment() {

    /**
     * Read from a dimension resource when the fragment is constructed; onStart applies it together
     * with dialogHeight as the window size.
     */
    protected var dialogWidth: Int = Res.getDimenPixel(R.dimen.base_dialog_width)
    protected var dialogHeight: Int = WindowManager.LayoutParams.WRAP_CONTENT
    private var contentLayoutId: Int = 0
    private var contentView: View? = null
    private var onDismissOrCancelListener: OnDismissOrCancelListener? = null
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()

    private var fullScreen = false
    private var dialogPaddingLeft = 0
    private var dialogPaddingTop = 0
    private var dialogPaddingRight = 0
    private var dialogPaddingBottom = 0

    private var isBackPressDismiss = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id wins if both a layout id and a view were set; with neither, creating the
        // view throws.
        return if (contentLayoutId != 0) {
            val contentContainer = FrameLayout(inflater.context)
            contentContainer.setBackgroundResource(R.drawable.base_bg_dialog)
            contentContainer.addView(inflater.inflate(contentLayoutId, contentContainer, false))
            contentContainer
        } else if (contentView != null) {
            val contentContainer = FrameLayout(inflater.context)
            contentContainer.setBackgroundResource(R.drawable.base_bg_dialog)
            (contentView?.parent as? ViewGroup)?.removeView(contentView)
            contentContainer.addView(contentView)
            contentContainer
        } else {
            throw IllegalStateException("Dialog $this did not return a View, please call setContentView()")
        }
    }


    fun setBackPressDismiss(isBackPressDismiss: Boolean) {
        this.isBackPressDismiss = isBackPressDismiss
    }

    fun setContentView(contentView: View) {
        this.contentView = contentView
    }

    fun setContentView(layoutId: Int) {
        this.contentLayoutId = layoutId
    }

    /**
     * -1 is MATCH_PARENT for both sizes; if the dialog already exists its window is resized at
     * once, otherwise onStart applies the size.
     */
    fun setFullScreen() {
        this.dialogWidth = -1
        this.dialogHeight = -1
        fullScreen = true
        if (isAdded && dialog != null) {
            dialog?.window?.setLayout(dialogWidth, dialogHeight)
        }
    }

    /**
     * Width becomes MATCH_PARENT (-1) and height WRAP_CONTENT (-2); the padding values are in dp
     * and are only read in onCreateDialog, so they must be set before the dialog is created.
     */
    fun setDialogPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this.fullScreen = false
        this.dialogWidth = -1
        this.dialogHeight = -2

        dialogPaddingLeft = left
        dialogPaddingTop = top
        dialogPaddingRight = right
        dialogPaddingBottom = bottom
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // A temporary full-window layout; onStart later replaces it with dialogWidth and
            // dialogHeight.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            if (fullScreen) {
                window.decorView.setPadding(0, 0, 0, 0)
            } else {
                // Converts dp to pixels and truncates, e.g. 15 dp at density 1.5 gives 22.5,
                // stored as 22 px.
                val paddingLeft = (resources.displayMetrics.density * dialogPaddingLeft).toInt()
                val paddingTop = (resources.displayMetrics.density * dialogPaddingTop).toInt()
                val paddingRight = (resources.displayMetrics.density * dialogPaddingRight).toInt()
                val paddingBottom = (resources.displayMetrics.density * dialogPaddingBottom).toInt()

                window.decorView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            }
        }

        // Only the first event of a back press (repeatCount 0) can cancel; returning false leaves
        // the event unconsumed.
        dialog.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                if (isBackPressDismiss) {
                    dialog.cancel()
                }
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(dialogWidth, dialogHeight)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }

    /**
     * make sure dialog is added to the activity, then post the block through the handler
     */
    fun safeUI(block: () -> Unit) {
        if (isAdded) {
            handler.post {
                // isAdded is tested again when the posted block runs, since the fragment may be
                // detached between posting and running.
                if (isAdded) {
                    block.invoke()
                }
            }
        }
    }
}

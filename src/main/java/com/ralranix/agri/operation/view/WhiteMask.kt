/*
 * Places a mask layer on top of a target view by putting both into a FrameLayout, with the mask
 * inflated from layout_mask_white and hidden until setVisible(true). The message and icon setters
 * always store their values but only write them into the mask's views once wrap has attached it.
 * wrap then replays any values set beforehand, so the setters work both before and after wrapping.
 * The setters return the same instance so calls can be chained.
 */
package com.ralranix.agri.operation.view

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.operation.R

class WhiteMask {
    private var attach = false
    private var maskView: View? = null
    private var message: String? = null
    private var icon = 0
    /**
     * Read only when setVisible runs, so a change here takes effect on the next setVisible call.
     */
    private var touchContent = false

    fun canTouchContent() = touchContent

    fun setCanTouchContent(enabled: Boolean): WhiteMask {
        touchContent = enabled
        return this
    }

    fun getMessage() = message

    fun setMessage(message: String): WhiteMask {
        this.message = message
        if (attach) {
            maskView?.apply {
                findViewById<TextView>(R.id.tv_message).text = message
            }
        }
        return this
    }

    fun getIcon() = icon

    fun setIcon(icon: Int): WhiteMask {
        this.icon = icon
        if (attach) {
            maskView?.apply {
                findViewById<ImageView>(R.id.tv_id).setImageResource(icon)
            }
        }
        return this
    }

    fun setVisible(visible: Boolean): WhiteMask {
        if (attach) {
            maskView?.apply {
                // true gives VISIBLE; false gives GONE, which also removes the mask from layout.
                visibility = visible.takeIf { it }?.let { View.VISIBLE } ?: View.GONE
                if (canTouchContent()) {
                    setOnTouchListener(null)
                } else {
                    // swallow touches so the wrapped content can't be used
                    setOnTouchListener { v, event ->
                        true
                    }
                }
            }
        }
        return this
    }

    fun wrap(target: View?): View? {
        target ?: run {
            Log.d("DEBUG", "target is null")
            return target
        }
        // A target that already has a ViewGroup parent is swapped in place and the target itself
        // is returned. Otherwise a new container is returned, which the caller must add to the
        // hierarchy.
        val result = if (target.parent is ViewGroup) {
            replaceView(target).also { Log.d("DEBUG", "target was wrap by replace") }
        } else {
            wrapView(target).also { Log.d("DEBUG", "target was wrap") }
        }
        // attach must be set before the replays below, because the setters only touch the mask
        // views while attach is true.
        attach = true
        message?.let { setMessage(it) }
        if (icon != 0) setIcon(icon)
        return result

    }

    /**
     * The target goes in first so that the mask, added second, is drawn above it and receives
     * touches first.
     */
    private fun wrapView(view: View): View {
        val context = view.context
        val container = FrameLayout(context).apply {
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        maskView = LayoutInflater.from(context).inflate(R.layout.layout_mask_white, container, false).apply {
            visibility = View.GONE
        }
        container.addView(maskView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return container
    }

    /**
     * Keeping the old index preserves the sibling order. Moving the target's layout params onto
     * the new FrameLayout lets it occupy the target's old slot, while the target itself now fills
     * the frame.
     */
    private fun replaceView(view: View): View {
        val container = (view.parent as ViewGroup)
        val context = view.context
        val idx = container.indexOfChild(view)
        container.removeView(view)

        FrameLayout(context).apply {
            layoutParams = view.layoutParams
            container.addView(this, idx)
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Passing container with attachToRoot false only supplies a parent for resolving the
            // layout's params; the view is then added to the frame.
            maskView = LayoutInflater.from(context).inflate(R.layout.layout_mask_white, container, false).apply {
                visibility = View.GONE
            }
            addView(maskView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        return view
    }

}

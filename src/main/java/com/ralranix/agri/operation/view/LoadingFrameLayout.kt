/*
 * Overlays an inflated loading or empty layout, full-size and centered, on top of the frame's
 * existing children. Each show and hide method runs its body through AppExecutors.MAIN_THREAD.
 * They share the isLoading and isEmpty flags, which stop a repeated show of the same kind from
 * adding another copy until its hide runs. Showing one kind calls the other kind's hide first.
 * setMessage writes into the loading layout's tv_message text.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.session.util.AppExecutors

class LoadingFrameLayout : FrameLayout {

    private var isLoading = false
    private var isEmpty = false

    private var loadingView: View? = null
    private var emptyView: View? = null

    /**
     * Layout resources inflated for each overlay. The constructor replaces them with the
     * load_layout and empty_layout attributes when those are set. A value of 0 makes the matching
     * show call return without doing anything.
     */
    var loadingLayoutId = R.layout.layout_loading
    var emptyLayoutId = R.layout.layout_empty

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.LoadingFrameLayout)
        loadingLayoutId = array.getResourceId(R.styleable.LoadingFrameLayout_load_layout, R.layout.layout_loading)
        emptyLayoutId = array.getResourceId(R.styleable.LoadingFrameLayout_empty_layout, R.layout.layout_empty)
        array.recycle()
    }

    private fun addLoading() {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        loadingView = LayoutInflater.from(context).inflate(loadingLayoutId, this as ViewGroup, false)
        // Adding at index childCount places the overlay last, so it draws above the content
        // already in the frame.
        addView(loadingView, childCount, params)
    }

    private fun addEmpty() {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        emptyView = LayoutInflater.from(context).inflate(emptyLayoutId, this as ViewGroup, false)
        addView(emptyView, childCount, params)
    }

    fun showLoading() = AppExecutors.MAIN_THREAD.execute {
        if (loadingLayoutId == 0) {
            return@execute
        }
        if (isEmpty) {
            hideEmpty()
        }
        if (!isLoading) {
            addLoading()
            isLoading = true
        }
    }

    fun hideLoading() = AppExecutors.MAIN_THREAD.execute {
        // Returns early only if no loading layout was ever inflated. loadingView keeps its
        // reference after removal, so later calls scan the children again.
        if (loadingView == null) {
            return@execute
        }
        if (childCount > 0) {
            for (i in 0 until childCount) {
                if (getChildAt(i) == loadingView) {
                    removeView(loadingView)
                }
            }
        }
        isLoading = false
    }

    fun showEmpty() = AppExecutors.MAIN_THREAD.execute {
        if (emptyLayoutId == 0) {
            return@execute
        }
        if (isLoading) {
            hideLoading()
        }
        if (!isEmpty) {
            addEmpty()
            isEmpty = true
        }
    }

    fun hideEmpty() = AppExecutors.MAIN_THREAD.execute {
        if (emptyView == null) {
            return@execute
        }
        if (childCount > 0) {
            for (i in 0 until childCount) {
                if (getChildAt(i) == emptyView) {
                    removeView(emptyView)
                }
            }
        }
        isEmpty = false
    }

    /**
     * Affects only the loading layout. It does nothing before the first showLoading, or if that
     * layout has no tv_message TextView.
     */
    fun setMessage(message: String) = AppExecutors.MAIN_THREAD.execute {
        loadingView?.findViewById<TextView>(R.id.tv_message)?.text = message
    }

}

/*
 * A fragment that shows a pulsing-ball loading indicator and an optional message. The message and
 * the color can be set before or after the view exists. Each setter stores its value and applies
 * it at once if the views are already bound, and onCreateView applies whatever was stored.
 */
package com.ralranix.agri.webapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.wang.avi.AVLoadingIndicatorView
import com.wang.avi.indicators.BallPulseIndicator
import com.ralranix.agri.webapp.R

class LoadingFragment : Fragment() {

    private lateinit var loadingMessageTv: TextView
    private lateinit var loadingAvl: AVLoadingIndicatorView

    private var mMessage : String? = null
    /**
     * The value -1 means no color was chosen, so the indicator keeps its default color.
     */
    private var mLoadingColor = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflater = inflater.inflate(R.layout.webapp_fragment_loading, container, false)

        loadingMessageTv = inflater.findViewById(R.id.webapp_tv_loading_message)
        loadingAvl = inflater.findViewById(R.id.webapp_view_loading_icon)
        if (mLoadingColor != -1) {
            loadingAvl.indicatorColor = mLoadingColor
        }
        loadingAvl.setIndicator(BallPulseIndicator());

        if (mMessage != null) {
            loadingMessageTv.text = mMessage
        }
        return inflater
    }

    fun setMessage(message: String?) {
        // A null message is ignored, so it cannot clear text that is already shown.
        if (message == null)
            return
        mMessage = message
        if (this::loadingMessageTv.isInitialized)
            loadingMessageTv.text = mMessage
    }

    fun setLoadingColor(color: Int) {
        mLoadingColor = color
        if (this::loadingAvl.isInitialized)
            loadingAvl.indicatorColor = mLoadingColor
    }
}

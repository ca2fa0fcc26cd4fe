/*
 * A fragment that shows a network-error layout whose retry button forwards clicks to an optional
 * callback. The callback is read when the button is clicked, so setting it before or after the
 * view is created both work. With no callback set, taps do nothing.
 */
package com.ralranix.agri.webapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.ralranix.agri.webapp.R

class NetErrorFragment : Fragment() {

    private var callBack: OnActionCallBack? = null

    fun setCallBack(callBack: OnActionCallBack?) { this.callBack = callBack }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflater = inflater.inflate(R.layout.webapp_fragment_net_error, container, false)

        inflater.findViewById<Button>(R.id.btn_net_error_retry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callBack?.onRetry()
            }
        })

        return inflater
    }

    public interface OnActionCallBack {

        fun onRetry()
    }
}

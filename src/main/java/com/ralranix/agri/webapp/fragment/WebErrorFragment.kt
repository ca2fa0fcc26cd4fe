/*
 * An error screen built on BaseFragment, which takes the layout id from getLayoutId and hands the
 * inflated view to initView. There the retry button is wired to the optional callback and the
 * stored message is shown in a text view.
 */
package com.ralranix.agri.webapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.webapp.R

class WebErrorFragment : BaseFragment() {

    private var message : String? = null

    private var callBack: OnActionCallBack? = null

    /**
     * The message is only stored here, and initView copies it into the text view. Calling this
     * after the view is built leaves the shown text unchanged.
     */
    fun setMessage(message: String?) { this.message = message }

    fun setCallBack(callBack: OnActionCallBack?) { this.callBack = callBack }
    private var messageTv : TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.webapp_fragment_web_error
    }

    override fun initView(inflater: LayoutInflater, view: View, savedInstanceState: Bundle?) {
        val inflater = view

        inflater.findViewById<Button>(R.id.btn_web_error_retry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callBack?.onRetry()
            }
        })

        messageTv = inflater.findViewById(R.id.tv_web_error_message);
        messageTv?.text = message

    }

    public interface OnActionCallBack {
        fun onRetry()
    }
}

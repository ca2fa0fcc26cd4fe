/*
 * Fragment that shows a calibration failure screen with an icon, an optional message, an optional
 * summary and one action button. The setters only store values, and initView reads them once when
 * the view is created. They must therefore be called before the fragment is shown, and later calls
 * do not change what is displayed. The button click is forwarded to whatever listener is stored at
 * the time of the click.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralranix.agri.operation.R

class SprayCalibrationFailed : Fragment() {

    private var summary: String? = null

    private var icon = 0

    private var mOnClickListener: View.OnClickListener? = null

    private var buttonText: String? = null

    private var message: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spray_calibration_failed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        // A null buttonText leaves the button with empty text.
        requireView().findViewById<Button>(R.id.btn_action).text = buttonText
        requireView().findViewById<ImageView>(R.id.tv_id).setImageResource(icon)
        // A null message or summary hides its view with INVISIBLE, so the layout keeps the space
        // and the other views do not move.
        if (message != null) {
            requireView().findViewById<TextView>(R.id.tv_message).text = message
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.INVISIBLE
        }
        if (summary != null) {
            requireView().findViewById<TextView>(R.id.tv_summary).text = summary
            requireView().findViewById<TextView>(R.id.tv_summary).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_summary).visibility = View.INVISIBLE
        }
    }

    private fun initListener() {
        // The listener is read at click time, so setOnClickListener takes effect even after the
        // view exists; without a listener, the click does nothing.
        requireView().findViewById<Button>(R.id.btn_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnClickListener?.onClick(v)
            }
        })
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setIcon(icon: Int) {
        this.icon = icon
    }

    fun setButtonText(buttonText: String) {
        this.buttonText = buttonText
    }

    fun setSummary(summary:String) {
        this.summary = summary
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        mOnClickListener = onClickListener
    }
}

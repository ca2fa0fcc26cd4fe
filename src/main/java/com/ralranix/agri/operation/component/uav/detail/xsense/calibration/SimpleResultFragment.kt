/*
 * Displays a result screen with an icon, a message, a summary and one action button, and its
 * factory methods preset a success or failure icon. Each value lives in a backing field, and
 * onViewCreated pushes all of them into the views looked up by id in common_result_fragment. The
 * button's click handler forwards to whatever listener is current at click time, not the one
 * present when the handler was wired.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

/**
 * Properties may be set before or after the view exists. Setters touch views only while it exists, and
 * onViewCreated applies whatever values are stored.
 */
class SimpleResultFragment : Fragment() {

    companion object {
        /**
         * Only the icon is preset; the message, summary and listener are left for the caller.
         */
        fun createSuccess(): SimpleResultFragment {
            return SimpleResultFragment().also {
                it.icon = R.mipmap.ic_success
            }
        }

        fun createFailure(): SimpleResultFragment {
            return SimpleResultFragment().also {
                it.icon = R.mipmap.ic_failure
            }
        }
    }

    var icon: Int = 0
        set(value) {
            field = value
            // Looking the view up through view? covers the gap between being added and being
            // inflated, when requireView would throw.
            if (isAdded && view?.findViewById<ImageView>(R.id.tv_id) != null) {
                requireView().findViewById<ImageView>(R.id.tv_id).setImageResource(value)
            }
        }

    var message: String = ""
        set(value) {
            field = value
            if (isAdded && view?.findViewById<TextView>(R.id.tv_message) != null) {
                requireView().findViewById<TextView>(R.id.tv_message).text = value
            }
        }

    var summary: String = ""
        set(value) {
            field = value
            if (isAdded && view?.findViewById<TextView>(R.id.tv_summary) != null) {
                requireView().findViewById<TextView>(R.id.tv_summary).text = value
            }
        }

    /**
     * Defaults to the shared close label, resolved when the fragment is constructed.
     */
    var actionButtonText: String = Res.getString(R.string.common_btn_close)
        set(value) {
            field = value
            if (isAdded && view?.findViewById<Button>(R.id.btn_action) != null) {
                requireView().findViewById<Button>(R.id.btn_action).text = value
            }
        }

    var actionButtonClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            if (isAdded && view?.findViewById<Button>(R.id.btn_action) != null) {
                // The wrapper reads the property on every click, so setting the listener back to
                // null leaves the button clickable but inert.
                requireView().findViewById<Button>(R.id.btn_action).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        actionButtonClickListener?.onClick(v)
                    }
                })
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.common_result_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If neither a factory nor the caller set the icon, it is still 0 here.
        requireView().findViewById<ImageView>(R.id.tv_id).setImageResource(icon)
        requireView().findViewById<TextView>(R.id.tv_message).text = message
        requireView().findViewById<TextView>(R.id.tv_summary).text = summary
        requireView().findViewById<Button>(R.id.btn_action).text = actionButtonText
        // Wiring the button here covers a listener assigned before the view existed.
        requireView().findViewById<Button>(R.id.btn_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                actionButtonClickListener?.onClick(v)
            }
        })
    }
}

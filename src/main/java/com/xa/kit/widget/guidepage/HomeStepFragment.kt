/*
 * Step bar fragment for the first guide page, offering only a next button that runs the callback
 * set through setNextAction.
 */
package com.xa.kit.widget.guidepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseFragment

class HomeStepFragment : BaseFragment() {
    private var nextAction: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_home_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click reads nextAction when pressed, so a null callback makes the button do nothing
        // rather than fail.
        requireView().findViewById<TextView>(R.id.btn_next)
            .setOnClickListener {
                nextAction?.invoke()
            }
    }

    fun setNextAction(action: () -> Unit): HomeStepFragment {
        nextAction = action
        return this
    }
}

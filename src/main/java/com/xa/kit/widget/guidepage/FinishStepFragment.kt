/*
 * Step bar fragment with a single finish button that runs the callback passed through
 * setFinishAction; until that callback is set, a click does nothing.
 */
package com.xa.kit.widget.guidepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseFragment

class FinishStepFragment : BaseFragment() {
    private var finishAction: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_finish_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener reads finishAction when the button is clicked rather than when it is
        // registered, so a callback set after the view exists still takes effect.
        requireView().findViewById<TextView>(R.id.btn_finish)
            .setOnClickListener {
                finishAction?.invoke()
            }
    }

    fun setFinishAction(action: () -> Unit): FinishStepFragment {
        finishAction = action
        return this
    }
}

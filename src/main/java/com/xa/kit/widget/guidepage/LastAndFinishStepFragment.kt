/*
 * Step bar fragment that GuidePageStepDialog shows on the last of three or more pages, with a back
 * button and a finish button whose callbacks the host sets through the chained setters.
 */
package com.xa.kit.widget.guidepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseFragment

class LastAndFinishStepFragment : BaseFragment() {
    private var lastAction: (() -> Unit)? = null
    private var finishAction: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_last_and_finish_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener invokes its callback only if one was set, so either button may be left
        // unwired without a crash.
        requireView().findViewById<TextView>(R.id.btn_last)
            .setOnClickListener {
                lastAction?.invoke()
            }
        requireView().findViewById<TextView>(R.id.btn_finish)
            .setOnClickListener {
                finishAction?.invoke()
            }
    }

    /**
     * Returns this so the host can chain setFinishAction, as GuidePageStepDialog does.
     */
    fun setLastAction(action: () -> Unit): LastAndFinishStepFragment {
        lastAction = action
        return this
    }

    fun setFinishAction(action: () -> Unit): LastAndFinishStepFragment {
        finishAction = action
        return this
    }
}

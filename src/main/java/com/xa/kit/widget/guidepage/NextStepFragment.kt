/*
 * Hosts a guide page step with a single btn_next button that runs the callback given to
 * setNextAction. The listener is attached in onViewCreated but reads the field only when clicked,
 * so the action can be set before or after the view exists.
 */
package com.xa.kit.widget.guidepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseFragment

class NextStepFragment: BaseFragment() {
    private var nextAction : (()-> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_next_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.btn_next).setOnClickListener {
            // With no action set, the safe call makes a tap a no-op.
            nextAction?.invoke()
        }
    }

    /**
     * apply returns this fragment, so the setter can be chained.
     */
    fun setNextAction(action: (()-> Unit)) = apply {
        nextAction = action
    }
}

/*
 * Hosts a guide page step with two buttons, btn_last and btn_next, and runs the matching callback
 * when either is tapped. The host supplies the callbacks through the two setters, which return the
 * fragment so they can be chained. Listeners are attached in onViewCreated and read the fields
 * only at click time.
 */
package com.xa.kit.widget.guidepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseFragment

class LastAndNextStepFragment: BaseFragment() {
    /**
     * Stays null until a setter runs; tapping the button with no action set does nothing.
     */
    private var nextAction : (()-> Unit)? = null
    private var lastAction : (()-> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_last_and_next_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the lambda reads lastAction when clicked, an action set after the view exists
        // still takes effect.
        requireView().findViewById<TextView>(R.id.btn_last).setOnClickListener {
            lastAction?.invoke()
        }
        requireView().findViewById<TextView>(R.id.btn_next).setOnClickListener {
            nextAction?.invoke()
        }
    }

    /**
     * apply returns this fragment, so calls like setLastAction(a).setNextAction(b) chain.
     */
    fun setLastAction(action: (()-> Unit)) = apply {
        lastAction = action
    }

    fun setNextAction(action: (()-> Unit)) = apply {
        nextAction = action
    }
}

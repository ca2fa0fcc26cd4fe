/*
 * Base class for guide pages that hold back, forward and finish callbacks assigned by a host such
 * as GuidePageDialog; subclasses run them from their own controls.
 */
package com.xa.kit.widget.guidepage

import com.ralranix.agri.base.fragment.BaseFragment

abstract class AbstractGuidePageFragment : BaseFragment() {
    /**
     * Stays null until a host sets it; each setter below returns this so calls can be chained.
     */
    protected var lastAction: (() -> Unit)? = null
    protected var nextAction: (() -> Unit)? = null
    protected var finishAction: (() -> Unit)? = null

    fun setLastAction(action: () -> Unit): AbstractGuidePageFragment {
        lastAction = action
        return this
    }

    fun setNextAction(action: () -> Unit): AbstractGuidePageFragment {
        nextAction = action
        return this
    }

    fun setFinishAction(action: () -> Unit): AbstractGuidePageFragment {
        finishAction = action
        return this
    }
}

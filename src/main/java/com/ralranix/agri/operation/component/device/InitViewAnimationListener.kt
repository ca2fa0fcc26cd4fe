package com.ralranix.agri.operation.component.device

import android.view.animation.Animation

/**
 * The radar animation's listener: the turn itself is all the radar shows, so no step needs an
 * action.
 */
class InitViewAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}

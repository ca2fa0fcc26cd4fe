/*
 * Fragments of this base slide up when entering and slide down when leaving, for any transition,
 * ignoring the nextAnim that the transaction passes.
 */
package com.ralranix.agri.operation.base.base

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.ralranix.agri.operation.R

abstract class BaseDrawerFragment : BaseFragment() {

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_up)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_down)
        }
    }
}

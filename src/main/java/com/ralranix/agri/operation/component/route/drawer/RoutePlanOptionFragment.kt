/*
 * Serves as the base class for child option panels that open inside a route-planning parent
 * fragment. On attach it takes the parent's project and close button, and it tells the parent a
 * child is shown; on detach it tells the parent the child is hidden. Every child shares the
 * parent's close button, so each child rebinds it when its view is created, and a weak map records
 * which child set it last. onDestroy uses that map to clear the listener only when this fragment
 * still owns it.
 */
package com.ralranix.agri.operation.component.route.drawer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import java.util.WeakHashMap

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.delegate.IParentDelegate
import com.ralranix.agri.operation.base.delegate.IRouteOptionDelegate
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentBase

open class RoutePlanOptionFragment : BaseFragment() {
    /**
     * Holds the parent's project when the parent is a RoutePlanningContentBase; otherwise it stays
     * null.
     */
    private var routeContext: RouteProject?=null
    private companion object {
        /**
         * Shared by all instances. Its keys are held weakly, and it maps each parent close button
         * to the child that most recently set that button's listener.
         */
        val closeOwners = WeakHashMap<View, RoutePlanOptionFragment>()
    }
    /**
     * This button belongs to the parent. It stays null when the parent is not an
     * IRouteOptionDelegate.
     */
    var btnChildClose: ImageButton?=null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        var parent = parentFragment
       if (parent!=null&&parent is RoutePlanningContentBase){
           this.routeContext = parent.project
       }


        // Each onShowChild call here is matched by an onHideChild call in onDetach.
        if (parent!=null&&parent is IParentDelegate){
            (parent as IParentDelegate).onShowChild()
        }
        if (parent!=null&&parent is IRouteOptionDelegate){
            btnChildClose = (parent as IRouteOptionDelegate).btnClose
        }
    }

    override fun onDetach() {
        super.onDetach()
        var parent = parentFragment
        if (parent!=null&&parent is IParentDelegate){
            (parent as IParentDelegate).onHideChild()
        }
    }
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Both the enter and the exit animation are chosen only from enter; transit and nextAnim
        // are ignored.
        var animation: Animation = if (enter) {
            AnimationUtils.loadAnimation(
                context,
                R.anim.operation_anim_slide_up
            )
        } else {
            AnimationUtils.loadAnimation(
                context,
                R.anim.operation_anim_slide_down
            )
        }

        return animation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces any listener a previous child set, so the most recently created child is the
        // one the button closes.
        btnChildClose?.setOnClickListener {
            close()
        }
        // Records ownership so that onDestroy can tell whether the listener is still this
        // fragment's.
        btnChildClose?.let { closeOwners[it] = this }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The close button belongs to the parent, so its click listener is cleared here, if this
        // fragment set it last, and no longer closes this destroyed fragment.
        val button = btnChildClose
        if (button != null && closeOwners[button] === this) {
            closeOwners.remove(button)
            button.setOnClickListener(null)
        }
    }
}

/*
 * Serves as the shared base for UAV detail tab fragments. It wraps whatever view the parent class
 * inflates in a WhiteMask and runs one onUpdate with the current time as soon as the view exists.
 * It keeps isShow in step with the support visibility callbacks, while the problem count is set
 * from outside and read back through IProblemVisible.
 */
package com.ralranix.agri.operation.component.uav.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.view.WhiteMask

abstract class UavDetailFragmentBase : BaseFragment(), ITabIcon, IProblemVisible, IUpdatable {

    /**
     * This is lateinit, so it must be assigned before isOnline or anything else reads it, or
     * Kotlin throws an uninitialized-property error.
     */
    lateinit var uav: Uav
    private var problemCount: Int = 0

    override fun getProblemCount(): Int = problemCount

    fun setProblemCount(count: Int) {
        problemCount = count
    }

    val whiteMask = WhiteMask()

    var isShow = false
        private set

    open val isOnline: Boolean get() = uav.isOnline()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return whiteMask.wrap(super.onCreateView(inflater, container, savedInstanceState))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This refresh runs once per view creation, so the tab is filled with current data without
        // waiting for any outside update call.
        onUpdate(System.currentTimeMillis())
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isShow = false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isShow = true
    }

}

/*
 * Base for UAV info sheets that redraw from one Uav on each UIUpdateEvent while resumed.
 * Subclasses override onUpdateViews, and uav must be set before the sheet resumes.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.view.dialog.bottomsheet.InfoBottomSheetBase

import org.greenrobot.eventbus.Subscribe

abstract class BaseUavSheet : InfoBottomSheetBase() {
    lateinit var uav: Uav

    override fun onResume() {
        super.onResume()
        // Draws once before registering, so the rows are filled without waiting for the first bus
        // event.
        onUIUpdateEvent(UIUpdateEvent(0L))
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        onUpdateViews(uav)
    }

    open fun onUpdateViews(uav: Uav) {

    }
}

/*
 * On any click, posts a new PrescriptionClick event to the default EventBus for whatever
 * subscribers are registered.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View

import com.ralranix.agri.operation.component.route.prescription.PrescriptionClick

import org.greenrobot.eventbus.EventBus

internal object PrescriptionClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(PrescriptionClick())
    }
}

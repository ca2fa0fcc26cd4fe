package com.ralranix.agri.operation.app.home.drawer.record

import android.content.ComponentName
import android.content.Intent
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Android hands a bound service's binder to its connection; Robolectric does once told which one. The home
 * screen binds the record-upload service, so a test that opens home gives it this; after the test the service
 * is unbound, which ends its upload loop.
 */
class RecordUploadServiceRule : ExternalResource() {
    private var controller: ServiceController<RouteRecordSubmitLocalService>? = null

    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, RouteRecordSubmitLocalService::class.java)
        val service = Robolectric.buildService(RouteRecordSubmitLocalService::class.java, Intent().setComponent(component)).create()
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(Intent()))
        controller = service
    }

    override fun after() = unbind()

    /** Ends the upload loop now (a test that must stop it before what it uses goes away). */
    fun unbind() {
        controller?.unbind()?.destroy()
        controller = null
    }
}

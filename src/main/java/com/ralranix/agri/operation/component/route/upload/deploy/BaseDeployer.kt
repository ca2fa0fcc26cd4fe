package com.ralranix.agri.operation.component.route.upload.deploy

import android.util.Log
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext

/**
 * One step of a route upload. [deploy] sends its part to the UAV and throws an UploadException
 * when the UAV refuses it; [upload] runs [preDeploy] first.
 */
abstract class BaseDeployer {

    open fun preDeploy(uc: RouteUploadContext) {
    }

    abstract fun deploy(uc: RouteUploadContext)

    fun upload(uc: RouteUploadContext) {
        preDeploy(uc)
        deploy(uc)
    }

    protected fun log(message: String) {
        Log.d(javaClass.simpleName, message)
    }
}

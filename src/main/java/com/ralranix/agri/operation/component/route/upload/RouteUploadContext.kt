package com.ralranix.agri.operation.component.route.upload

import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.xa.xdk.common.Res

/**
 * What the upload steps share: the session and endpoint of the UAV, the project with its route,
 * the cancel flag and the progress channel back to the task that runs them.
 */
class RouteUploadContext(val session: ISession, val endpoint: IEndPoint, val project: RouteProject) {

    interface OnPublishProgressListener {
        fun onPublishProgress(obj: Any)
    }

    @Volatile
    var isCancelled: Boolean = false

    private var onPublishProgressListener: OnPublishProgressListener? = null

    fun setOnPublishProgressListener(listener: OnPublishProgressListener?) {
        onPublishProgressListener = listener
    }

    fun publishProgress(obj: Any) {
        onPublishProgressListener?.onPublishProgress(obj)
    }

    fun getString(resId: Int, vararg args: Any): String {
        return Res.getString(resId, *args)
    }
}

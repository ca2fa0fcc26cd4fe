/*
 * Reacts to the result of fetching the aircraft list from the server. A null resource is ignored.
 * On success it reloads the activity data and stops the pull-to-refresh. On error it stops
 * refreshing and passes the error to AuthErrorHandler, which either shows a toast or, after a
 * successful re-login, repeats the fetch.
 */
package com.ralranix.agri.operation.component.device

import androidx.lifecycle.Observer
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.auth.util.AuthErrorHandler
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.agri.operation.base.util.kit.KitUtil

/**
 * 监听从服务器更新飞机列表的结果，成功后刷新页面
 */
class UavServerObserver<T>(private val activity: DeviceActivity) :
    Observer<Resource<List<Uav>>?> {
    override fun onChanged(listResource: Resource<List<Uav>>?) {
        listResource?.handler(object : Resource.OnStateChangeListener<List<Uav>> {

            override fun onSuccess(data: List<Uav>) {
                // Data is reloaded before the refresh indicator stops.
                activity.loadData()
                activity.findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
            }

            override fun onError(msg: String?, error: Throwable?) {
                activity.findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                // A RuntimeException with a cause is unwrapped, so the toast describes the cause.
                // check still receives the original error.
                var err = error
                if (err is RuntimeException && err.cause != null) {
                    err = err.cause
                }
                AuthErrorHandler(activity.supportFragmentManager) {
                    KitUtil.showErrorToast(ExceptionMessage.getMessage(err))
                }.reLoginSuccess {
                    activity.updateUavFromServer()
                }
                    .check(error)
            }

            // Loading state needs no action here.
            override fun onLoading() {
            }
        })
    }
}

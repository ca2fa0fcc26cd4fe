/*
 * Shows the account's UAVs in a full-window dialog with pull-down refresh. When the dialog
 * resumes, it shows what UavManager already holds, and it asks the server only if that list is
 * empty; a pull-down always asks the server. A server fetch runs in a SimpleTask that makes a
 * blocking cloud call, turns each returned UAV into a UavEntity, replaces the local UAV table,
 * reloads UavManager and returns its list. The success and error callbacks refresh the adapter
 * where needed and stop the refresh indicator. Starting a fetch cancels the task held in `task`
 * before replacing it.
 */
package com.ralranix.agri.operation.component.device

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.decoration.MarginItemDecoration
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.AccountBean
import com.ralranix.cloud.agri.model.XagApiResult

class UavAvailableDialog : BaseFullWindowDialogFragment() {

    /**
     * The list is filled from UavManager.getAll() on resume and after each successful fetch, never
     * from the raw server data.
     */
    private val adapter = UavAvailableAdapter()

    /**
     * Holds the latest fetch so the next refresh can cancel it; it is null until the first fetch.
     */
    private var task: AbstractTask<List<com.ralranix.agri.operation.base.model.uav.Uav>>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class must return a non-null root view; the dialog's own layout is placed into
        // it through setContentView, and that same root is returned.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        setContentView(inflater, R.layout.operation_dialog_device_uav_available)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = view.context

        setTitle(ctx.resources.getString(R.string.operation_list_of_available_uav))

        val rv = view.findViewById(R.id.rv_device) as RecyclerView
        rv.layoutManager = LinearLayoutManager(ctx)
        rv.addItemDecoration(MarginItemDecoration(rv.resources.getDimensionPixelSize(R.dimen.operation_dimen_margin)))
        adapter.bindToRecyclerView(rv)

        // setting refreshLayout
        val refreshLayout = view.findViewById(R.id.refresh_layout) as BGARefreshLayout
        // The false flag and the load-more delegate returning false leave only pull-down refresh
        // active.
        val refreshViewHolder = BGANormalRefreshViewHolder(ctx, false)
        refreshViewHolder.setPullDownRefreshText(Res.getString(R.string.common_pull_down))
        refreshViewHolder.setRefreshingText(Res.getString(R.string.common_pull_down_refreshing))
        refreshViewHolder.setReleaseRefreshText(Res.getString(R.string.common_pull_down_ok))
        refreshLayout.setRefreshViewHolder(refreshViewHolder)
        refreshLayout.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                // The indicator started by this pull stays on until the fetch's success or error
                // callback ends it.
                updateUavFromServer()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // This check runs on every resume. If the manager holds 3 UAVs, those 3 are shown at once
        // and the server is not asked until the user pulls down.
        if (UavManager.getAll().isEmpty()) {
            updateUavFromServer()
        } else {
            adapter.setNewData(UavManager.getAll())
        }
    }

    private fun updateUavFromServer() {
        // The token is read when the refresh starts and is captured by the task.
        val token = OperationGlobal.user.accessToken
        task?.cancel()
        // fetch the account's UAVs, replace the local UAV table with them and reload the manager
        task = object : SimpleTask<List<Uav>>() {
            override fun run(): List<Uav> {
                // blockingSingle waits for one emitted result; a stream error or an empty stream
                // throws, and the task goes to onError before the table is touched.
                val result = Cloud.AGRI.getAccountDetailRx(token).blockingSingle() as XagApiResult<AccountBean>

                val accountBean = result.data

                val uavs = ArrayList<UavEntity>()
                if (accountBean != null) {
                    accountBean.uavs?.forEach {
                        val uav = UavEntity()
                        // A server UAV without an sn throws here, so the fetch fails and the old
                        // table is kept.
                        uav.sn = it.sn!!
                        uav.aAddr = it.a_addr
                        uav.fcId = it.fc_id
                        uav.lockAt = it.lock_at
                        uav.name = it.name
                        // The whole server object is kept as JSON next to the picked fields.
                        uav.rawData = JsonUtils.gson.toJson(it)
                        uavs.add(uav)
                    }
                }
                // The table is cleared before the new rows are written. If the account has no UAVs
                // or data is null, the table ends up empty. If the request or the mapping throws,
                // this line is never reached.
                PrivateDB.getDatabase().uavDao().deleteAll()
                PrivateDB.getDatabase().uavDao().insertAll(uavs)

                // The manager is reloaded after the table is rewritten, so getAll returns the rows
                // just inserted.
                UavManager.load()
                return UavManager.getAll()
            }
        }
                .onSuccess(object : AbstractTask.Action<List<com.ralranix.agri.operation.base.model.uav.Uav>> {
                    override fun call(t: List<com.ralranix.agri.operation.base.model.uav.Uav>?) {
                        // The returned list is only checked for null; the adapter is filled from
                        // the manager again.
                        t?.let {
                            adapter.setNewData(UavManager.getAll())
                        }
                        // If the fragment's view is already gone, the ?. calls skip stopping the
                        // indicator.
                        view?.findViewById<BGARefreshLayout>(R.id.refresh_layout)?.endRefreshing()
                    }
                })
                .onError(object : AbstractTask.Action<Throwable> {
                    override fun call(t: Throwable?) {
                        // Failures are only logged, and the list keeps what it showed before.
                        Log.d("DEBUG", t?.message.toString())
                        view?.findViewById<BGARefreshLayout>(R.id.refresh_layout)?.endRefreshing()
                    }
                }).start()
    }
}

/*
 * A full-window dialog that cannot be dismissed by the user. It shows the no-fly area database's
 * version and area count and lists the whitelist entries, and it lets the user download either set
 * again. On every resume it reads the version and count from NoFly.manager and reloads the
 * whitelist into the adapter on a background task. The update button runs the area downloader
 * behind a loading dialog that shows current/total progress. The whitelist button runs the
 * whitelist downloader and reloads the list on success. UI work inside downloader callbacks is
 * wrapped in safeUI.
 */
package com.ralranix.agri.operation.app.home.drawer.nofly

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.ralranix.nofly.NoFly
import com.ralranix.nofly.model.NoFlyWhite

class NoFlyManagerFragment : BaseFullWindowDialogFragment() {
    /**
     * Created on first use in initView, which attaches it to rv_white; refreshWhiteList later
     * replaces its data.
     */
    private val adapter by lazy {
        WhiteListAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.main_nofly_manager)
        // With this false, a back press or an outside tap does not dismiss the dialog.
        isCancelable = false
        setTitle(R.string.nofly_manager_title)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // The version and count are read only here. After an area download they change on screen
        // only when the fragment resumes again.
        view!!.findViewById<TextView>(R.id.tv_area_version).text =
                NoFly.manager.version.toString()
        view!!.findViewById<TextView>(R.id.tv_area_count).text =
                NoFly.manager.areaCount.toString()
        refreshWhiteList()
    }

    private fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_white).apply {
            layoutManager = LinearLayoutManager(this@NoFlyManagerFragment.context, LinearLayoutManager.VERTICAL, false)
        }
        view!!.findViewById<RecyclerView>(R.id.rv_white)
                .addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL, ContextCompat.getColor(context!!, R.color.operation_color_divider)))
        // The adapter is bound only after the layout manager and divider are set on the same
        // RecyclerView.
        adapter.bindToRecyclerView(view!!.findViewById(R.id.rv_white))
        setTopBarShadowVisible(true)
    }

    private fun initListener() {
        view!!.findViewById<Button>(R.id.btn_update).setOnClickListener {
            downloadNoFlyAreas()
        }
        view!!.findViewById<Button>(R.id.btn_update_white).setOnClickListener {
            downloadWhiteList()
        }
    }

    private fun downloadWhiteList() {
        NoFly.manager.getWhitelistDownloader()
                .success {
                    safeUI {
                        refreshWhiteList()
                        // The toast is posted to the button's message queue, so it runs after the
                        // list refresh has been queued.
                        view!!.findViewById<Button>(R.id.btn_update_white).post {
                            KitUtil.showToast(R.string.nofly_manager_update_ok)
                        }
                    }
                }
                .error {err->
                    safeUI {
                        view!!.findViewById<Button>(R.id.btn_update_white).post {
                            KitUtil.showToast(R.string.nofly_manager_update_fail)
                        }
                    }
                }
                .start()
    }

    private fun downloadNoFlyAreas() {
        // The loading dialog opens before the download starts, and both success and error dismiss
        // it.
        val loadingDialog = Dialogs.loading(resources.getString(R.string.operation_updating)).show(fragmentManager)
        NoFly.manager.getAreaDownloader()
                .progress {
                    safeUI {
                        // For example, progress with current 3 and total 10 gives the
                        // operation_nofly_updating text followed by " 3 / 10 ".
                        loadingDialog.setMessage(
                            Res.getString(R.string.operation_nofly_updating) +
                                    " ${it.current} / ${it
                                        .total} "
                        )
                    }
                }
                .success {
                    safeUI {
                        loadingDialog.dismiss()
                        KitUtil.showToast(R.string.nofly_manager_update_ok)
                    }
                }
                .error {err->
                    err.printStackTrace()
                    safeUI {
                        loadingDialog.dismiss()
                        KitUtil.showToast(R.string.nofly_manager_update_fail)
                    }
                }
                .start()
    }

    /**
     * Called from onResume and after a whitelist download succeeds. Reading
     * NoFly.manager.whitelist inside Task.singleTask keeps the read inside a Task, apart from the
     * direct UI code.
     */
    internal fun refreshWhiteList() {
        Task.singleTask {
            NoFly.manager.whitelist
        }
                .success {
                    safeUI {
                        adapter.setNewData(it)
                        // An empty whitelist shows the common_na string in the count field instead
                        // of "0".
                        if (it.isNotEmpty()) {
                            view!!.findViewById<TextView>(R.id.tv_white_count).text =
                                    it.size.toString()
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_white_count)
                                    .setText(R.string.common_na)
                        }
                    }
                }
                .error {
                    // On failure the list is emptied, and the count text keeps whatever it showed
                    // before.
                    adapter.setNewData(null)
                }
                .start()
    }

    /**
     * Binds each whitelist entry to its area id and to an availability line built from startDate
     * and endDate through UnixTime.getDateString.
     */
    class WhiteListAdapter : AbstractSelectAdapter<NoFlyWhite>(R.layout.main_nofly_whitelist_item) {
        override fun bind(vh: BaseViewHolder, item: NoFlyWhite, isSelected: Boolean) {
            val time = Res.getString(
                R.string.nofly_manager_available_time,
                UnixTime.getDateString(item.startDate),
                UnixTime.getDateString(item.endDate)
            )
            vh.setText(R.id.tv_area_id, item.areaId.toString())
                    .setText(R.id.tv_summary, time)
        }
    }
}

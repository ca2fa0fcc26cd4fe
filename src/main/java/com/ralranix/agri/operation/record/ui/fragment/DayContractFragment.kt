/*
 * Lists the day-work contracts for the time in pageTimeValue in a pull-to-refresh RecyclerView,
 * and opens a DayContractFieldFragment for a contract when its row is tapped. onActivityCreated
 * sets up the toolbar, the row click listener, the list and the refresh layout. Each refresh of
 * the layout runs refreshContracts, which fetches the list in a Task and hands it to the adapter
 * on success. onResume starts such a refresh whenever isDataDirty reports true. pageTimeValue must
 * be set before onActivityCreated, because the title, the request and each opened field view all
 * read it.
 */
package com.ralranix.agri.operation.record.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.RecordApiManager
import com.ralranix.agri.operation.record.api.model.DayWorkContractBean
import com.ralranix.agri.operation.record.config.UserProfile
import com.ralranix.agri.operation.record.ext.getData
import com.ralranix.agri.operation.record.ext.requireBody
import com.ralranix.agri.operation.record.util.RefreshLayoutConfig
import com.ralranix.cloud.agri.exception.AuthApiException
import com.dorravia.support.unit.AreaUnits

class DayContractFragment : BaseRecordFragment() {

    private val adapter = DayWorkContractAdapter()
    /**
     * Stays -1 unless the caller assigns it; the same value goes into the title, the request
     * parameter and every DayContractFieldFragment opened from this list.
     */
    var pageTimeValue = -1L

    override fun getLayoutId(): Int {
        return R.layout.operation_record_fragment_day_contract
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title is the localized contract title followed by the formatted pageTimeValue in
        // parentheses.
        requireView().findViewById<TextView>(R.id.toolbar_title).text = uiHelper.getString(R.string.operation_record_dialog_day_work_contract_title) + "(${
            TimeFormatter.formatTime(
                pageTimeValue,
                TimeFormatter.TIME_STYLE.STYLE2
            )
        })"
        requireView().findViewById<ImageButton>(R.id.toolbar_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View, position: Int) {
                // The position indexes adapter.data, so the tapped row and the looked-up contract
                // stay in step only while the adapter's data is unchanged.
                val item = adapter.data[position]

                val dayContractTaskDialog = DayContractFieldFragment()
                dayContractTaskDialog.time = pageTimeValue
                // Null name and contractUid are passed on as empty strings, since the field
                // fragment's properties take non-null values here.
                dayContractTaskDialog.name = item.name ?: ""
                dayContractTaskDialog.contractUid = item.contractUid ?: ""
               fragmentKit.addFragmentToStack(
                   R.id.fl_second_content,
                   dayContractTaskDialog
               )
            }
        })
        requireView().findViewById<RecyclerView>(R.id.data_recycler).apply {
            layoutManager = LinearLayoutManager(this@DayContractFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.data_recycler).apply {
            setAdapter(this@DayContractFragment.adapter)
        }
        // This callback runs on every start of refreshing, whether by pulling or by
        // beginRefreshing in onResume.
        val refreshLayoutConfig = RefreshLayoutConfig().onBeginRefreshing {
            refreshContracts()
        }
        refreshLayoutConfig.config(requireView().findViewById(R.id.refresh_layout))

    }

    private fun refreshContracts() {
        // The call runs through execute inside the task, and requireBody and getData unwrap the
        // response. updateDataRefreshTime is reached only when every step before it returns
        // without throwing, so a failed request does not record a refresh time.
        Task.singleTask {
            RecordApiManager.getRecordAPI().getDayWorkContract(
                UserProfile.getAccessToken(),
                pageTimeValue
            )
                .execute()
                .requireBody()
                .getData()
            .also {
                updateDataRefreshTime()
            }
        }.success {
            // endRefreshing is called on both the success and the error path, so the refresh
            // indicator stops whichever way the task finishes.
            safeUI {
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                adapter.setData(it)
            }
        }.error {
            safeUI {
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                // An AuthApiException leads to reLogin; any other error is shown as a toast with
                // the message from ExceptionMessage.
                when (it) {
                    is AuthApiException -> {
                        reLogin()
                    }

                    else -> {
                        kit.showToast(ExceptionMessage.getMessage(it))
                    }
                }
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // The refresh goes through the layout rather than a direct refreshContracts call, so the
        // indicator shows and the same callback runs.
        if(isDataDirty()){
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
        }
    }
    inner class DayWorkContractAdapter : XAdapter<DayWorkContractBean, RVHolder>(
        R.layout.operation_record_item_day_work_contract
    ) {

        /**
         * The default area unit is read once, when the adapter is created; rows bound later keep
         * using that unit.
         */
        private val areaSizeUnit = AreaUnits.getDefault()

        // Returns the holder's cached child view, finding and caching it when missing or of another type.
        private inline fun <reified T : View> RVHolder.findReusedView(id: Int): T {
            val cached = reusedViews.get(id)
            if (cached != null && cached is T) {
                return cached
            }
            val foundView = itemView.findViewById<T>(id)
            reusedViews.put(id, foundView)
            return foundView
        }

        override fun fillData(rvHolder: RVHolder, position: Int, model: DayWorkContractBean?) {
            // A null model or a null name shows the unknown-name string instead.
            rvHolder.findReusedView<TextView>(R.id.tv_name).text =
                model?.name ?: getResources().getString(R.string.operation_record_unknown_name)
            rvHolder.findReusedView<TextView>(R.id.tv_address).apply {
                text = model?.address
                // Address and description rows are hidden when null or empty, so blank fields take
                // no space.
                visibility = if (!model?.address.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            rvHolder.findReusedView<TextView>(R.id.tv_desc).apply {
                text = model?.description ?: ""
                visibility = if (!model?.description.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            rvHolder.findReusedView<TextView>(R.id.tv_area_size).apply {
                // Shows areaSize/surveyAreaSize, each converted from the standard unit by the
                // default unit. A null value counts as 0.0, so null and 2.5 become
                // formatFromStandard(0.0)/formatFromStandard(2.5).
                text = "${areaSizeUnit.formatFromStandard(
                    model?.areaSize ?: 0.0
                )}/${areaSizeUnit.formatFromStandard(
                    model?.surveyAreaSize ?: 0.0
                )}"
            }

            rvHolder.findReusedView<TextView>(R.id.crop_tv).apply {
                text = model?.crop ?: ""
            }

            rvHolder.findReusedView<TextView>(R.id.create_at_tv).apply {
                // createTime is shown exactly as received, with no formatting.
                text = model?.createTime
            }

        }
    }


}

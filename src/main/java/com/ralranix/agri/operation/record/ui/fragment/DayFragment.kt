/*
 * Shows the signed-in user's operation profile and a paged list of daily work records. The list on
 * screen always comes from the LiveData returned by DayViewModel.queryData(), which is observed in
 * fillData. Network loads never touch the adapter directly: they write rows into the view model,
 * and the observer passes each change on to the adapter. A pull-down refresh clears the store and
 * refills it from the first page, and it also re-fetches the profile. Load-more continues from the
 * cursor kept in UserProfile.lastDayWorkPosition. A background check decides whether the
 * unsubmitted-record banner is shown.
 */
package com.ralranix.agri.operation.record.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.xa.kit.widget.item.TextSaoItem
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XPageAdapter
import com.ralranix.agri.base.stysle.DividerItemDecoration
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.provider.IDeviceTaskRecordProvider
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.RecordApiManager
import com.ralranix.agri.operation.record.api.model.DayWorkBean
import com.ralranix.agri.operation.record.config.UserProfile
import com.ralranix.agri.operation.record.db.data.DayWordData
import com.ralranix.agri.operation.record.ext.getData
import com.ralranix.agri.operation.record.ext.requireBody
import com.ralranix.agri.operation.record.ui.viewmodel.DayViewModel
import com.ralranix.agri.operation.record.util.ImageLoadUtils
import com.ralranix.cloud.agri.exception.AuthApiException
import com.dorravia.support.unit.AreaUnits

class DayFragment : BaseRecordFragment() {

    companion object {
        /**
         * Used by the adapter to diff submitted lists. Rows count as the same item when their guid
         * matches.
         */
        val WORK_DAY_COMPARATOR =  object : DiffUtil.ItemCallback<DayWorkBean>() {
            override fun areItemsTheSame(oldItem: DayWorkBean, newItem: DayWorkBean): Boolean {
                return oldItem.guid == newItem.guid
            }

            override fun areContentsTheSame(oldItem: DayWorkBean, newItem: DayWorkBean): Boolean {
                // Always false, so every row whose guid survives a new submitList is treated as
                // changed and rebound.
                return false
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_record_fragment_day
    }

    /**
     * Set in onActivityCreated before any method that uses it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dayViewModel: DayViewModel
    private lateinit var adapater: DayWorkAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // of this fragment.
        dayViewModel = ViewModelProvider(this).get(DayViewModel::class.java)
        requireView().findViewById<TextView>(R.id.toolbar_title).text = resources.getString(R.string.operation_record_work_record)
        requireView().findViewById<ImageButton>(R.id.toolbar_back).setOnClickListener{
            activity?.finish()
        }
        // The banner stays hidden until the background unsubmitted check below returns true.
        requireView().findViewById<TextView>(R.id.tv_no_submit_record).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_submit_record).setOnClickListener {
            // Shows nothing if the route resolves to null or to something that is not a
            // DialogFragment.
            val fragment = ARouter.getInstance().build("/operation/record").navigation() as? DialogFragment
            fragment?.show(parentFragmentManager,"")
        }
        // Loading the cached profile first lets refreshUserProfileUi show stored values before any
        // network refresh finishes.
        UserProfile.load(requireContext())
        refreshUserProfileUi()
        // Must come before fillData, because fillData's observer submits to the adapter created
        // here.
        initRecycleView()
        fillData()

        Task.singleTask {
            val provider = ARouter.getInstance()
                .build("/operation/record/provider")
                .navigation() as? IDeviceTaskRecordProvider
            // Resolves the provider off the main thread. If there is no provider, the result is
            // false and the banner stays hidden.
            provider?.hasUnSubmit()?:false
        }.success {
            safeUI {
                if (it) {
                    requireView().findViewById<TextView>(R.id.tv_no_submit_record).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_no_submit_record).visibility = View.GONE
                }
            }
        }.start()
    }

    private fun initRecycleView() {

        requireView().findViewById<RecyclerView>(R.id.data_recycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.data_recycler)
            .addItemDecoration(
                DividerItemDecoration(
                    context
                    , LinearLayoutManager.VERTICAL
                    , uiHelper.getColor(R.color.base_color_divider)
                    , false
                )
            )
        val refreshViewHolder = BGANormalRefreshViewHolder(context, true)
        with(refreshViewHolder) {
            setPullDownRefreshText(getString(com.xa.xdk.R.string.xdk_pull_down_refresh))
            setRefreshingText(getString(com.xa.xdk.R.string.xdk_refreshing))
            setReleaseRefreshText(getString(com.xa.xdk.R.string.xdk_release_refresh))
            setLoadingMoreText(resources.getString(R.string.operation_record_load_more_data))
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(this)
        }

        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object :
            BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                // Collapses the pull-down header at once. The LoadingDialog opened by
                // refreshDayWork shows progress instead.
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                refreshDayWork()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                loadMoreData()
                // Returning true keeps the layout in the loading-more state. loadMoreData calls
                // endLoadingMore in both its success and error branches to leave that state.
                return true
            }

        })

        adapater = DayWorkAdapter()
        requireView().findViewById<RecyclerView>(R.id.data_recycler).adapter = adapater
        adapater.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // Rows with no bean or no dateTimestamp ignore the click.
                val bean = adapater.getItemAt(position)
                bean?.dateTimestamp?.let {
                    val fragment = DayContractFragment()
                    fragment.pageTimeValue = it
                    // Opens the contract page for the tapped day, keyed by that day's timestamp,
                    // on the second content container.
                    fragmentKit.addFragmentToStack(R.id.fl_second_content, fragment)
                }
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })
    }

    override fun onResume() {
        super.onResume()
        if (isDataDirty()) {
            // Does not call refreshDayWork directly. beginRefreshing fires the delegate's
            // onBGARefreshLayoutBeginRefreshing, which runs it.
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
        }
    }


    private fun fillData() {
        // The observer is bound to the view lifecycle, so it is dropped when the view is
        // destroyed. Each emission replaces the adapter list and is diffed with
        // WORK_DAY_COMPARATOR.
        dayViewModel.queryData().observe(viewLifecycleOwner, Observer {
            adapater.submitList(it)
        }
        )

    }


    private fun loadMoreData() {
        Task.singleTask {
            val accessToken = AccountManager.getInstance().user.accessToken
            val lastWorkTime = UserProfile.lastDayWorkPosition
            // A cursor of 0 or below sends an empty start time. For example, a cursor of 1200
            // sends "1200".
            val startTime = if(lastWorkTime > 0) lastWorkTime.toString() else ""
            val response = RecordApiManager.getRecordAPI().getDayWork(accessToken,startTime).execute()
            val list = response.requireBody().getData()
            // Each bean is copied field by field into a DayWordData and inserted. The screen
            // updates through the observed LiveData, not from the list returned here.
            list.forEach {
                val data = DayWordData()
                data.id = it.id
                data.guid = it.guid
                data.dateTimestamp = it.dateTimestamp
                data.date = it.date
                data.areaSize = it.areaSize
                dayViewModel.insert(data)
            }

            // The cursor moves to the last item's startTime only when the page has items. An empty
            // page leaves the cursor unchanged, and the success branch shows the no-more-data
            // toast.
            if(list.isNotEmpty()){
               UserProfile.lastDayWorkPosition = list.last().startTime
            }

            return@singleTask list
        }.success {
            safeUI {
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endLoadingMore()
                if(it.isEmpty()){
                    kit.showToast( resources.getString(R.string.operation_record_no_more_data))
                }
            }
        }.error {
            safeUI {
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endLoadingMore()
                // Auth failures send the user to log in again. Any other exception becomes a toast
                // via ExceptionMessage.
                if (it is AuthApiException) {
                    reLogin()
                } else {
                    val errorMsg = ExceptionMessage.getMessage(it)
                    kit.showToast(errorMsg)
                }
            }
        }.start()
    }

    private fun refreshUserProfile() {
        Task.singleTask {
            // Unlike the day-work calls, this request takes its token from UserProfile rather than
            // AccountManager.
            val response = RecordApiManager.getRecordAPI().getUserProfile(UserProfile.getAccessToken()).execute()
            response.requireBody().getData()
        }.success {

            safeUI {

                // The profile is copied into UserProfile, with area and years converted to Float.
                // It is then saved before the header is redrawn, so a later UserProfile.load sees
                // the same values.
                UserProfile.name = it.name
                UserProfile.id = it.id
                UserProfile.grade = it.grade
                UserProfile.avatar = it.avatar
                UserProfile.operationAreaSize = it.areaSize.toFloat()
                UserProfile.operationTime = it.years.toFloat()
                UserProfile.operationSortie = it.flights
                UserProfile.save(requireContext())
                refreshUserProfileUi()
            }
        }.start()
    }

     /**
      * Needs the view to exist, because requireView throws otherwise. It only reads UserProfile
      * and AccountManager and does no network work.
      */
     fun refreshUserProfileUi() {
        requireView().findViewById<TextView>(R.id.username_text).text = UserProfile.name
        // Prefixes the id with "ID", so an id of 42 shows as "ID42".
        requireView().findViewById<TextView>(R.id.user_id_text).text = "ID" + UserProfile.id
        requireView().findViewById<TextView>(R.id.user_level_text).text = UserProfile.grade

        // Converts the stored area from the standard unit into the default area unit's formatted
        // text.
        val areaSize = AreaUnits.getDefault().formatFromStandard(UserProfile.operationAreaSize.toDouble())
        requireView().findViewById<TextView>(R.id.tv_area_size).text =
            areaSize
        requireView().findViewById<TextView>(R.id.year_tv).text =
            UserProfile.operationTime.toString() + resources.getString(R.string.operation_record_year_unit)
        requireView().findViewById<TextView>(R.id.work_num_tv).text = UserProfile.operationSortie.toString()
        // The avatar comes from the AccountManager user, not from UserProfile.avatar.
        ImageLoadUtils.displayCircle(
            requireContext()
            ,
            requireView().findViewById(R.id.avatar_iv)
            , AccountManager.getInstance().user.avatar
        )
    }

    private fun refreshDayWork() {
        // The dialog opens before any work starts and is closed in both the success and error
        // branches.
        val dialog = LoadingDialog()
        dialog.setMessage(resources.getString(R.string.operation_record_loading_data))
        dialog.show(parentFragmentManager)
        // Runs as its own task and is not awaited, so the profile and the list refresh
        // independently.
        refreshUserProfile()
        Task.singleTask {
            val accessToken = AccountManager.getInstance().user.accessToken
            // This call sends no start time, unlike the request in loadMoreData.
            val response = RecordApiManager.getRecordAPI().getDayWork(accessToken).execute()
            val list = response.requireBody().getData()
            // Clearing before inserting makes the store hold only this page. If the request
            // throws, execution never reaches this line and the old rows stay.
            dayViewModel.deleteAll()
            list.forEach {
                val data = DayWordData()
                data.id = it.id
                data.guid = it.guid
                data.dateTimestamp = it.dateTimestamp
                data.date = it.date
                data.areaSize = it.areaSize
                dayViewModel.insert(data)
            }
            // Resets the paging cursor to this page's last item, so the next load-more continues
            // after it. An empty page leaves the store empty and the cursor unchanged.
            if(list.isNotEmpty()){
                UserProfile.lastDayWorkPosition = list.last().startTime
            }

            // Reached only after the store has been rebuilt, so a failed request does not record a
            // refresh time.
            updateDataRefreshTime()
            return@singleTask list
        }.success {
            safeUI {
                // Dismisses only while the dialog is still attached to a fragment manager.
                if (dialog.isAdded) {
                    dialog.dismiss()
                }
            }
        }.error {
            safeUI {
                if (dialog.isAdded) {
                    dialog.dismiss()
                }
                if (it is AuthApiException) {
                    reLogin()
                } else {
                    val errorMsg = ExceptionMessage.getMessage(it)
                    kit.showToast(errorMsg)
                }
            }
        }.start()

    }

   /**
    * Binds each DayWorkBean to one row of the item layout. It reuses views cached on the holder so
    * findViewById is not repeated on every bind.
    */
   inner class DayWorkAdapter : XPageAdapter<DayWorkBean, RVHolder>(
        R.layout.operation_record_item_work_day,
        WORK_DAY_COMPARATOR
    ) {
        // Returns the cached view for the id, looking it up and caching it when missing or of another type
        private inline fun <reified T : View> RVHolder.findReusedView(id: Int): T {
            var view = reusedViews.get(id)
            // A missing entry or a cached view of another type triggers a fresh lookup that
            // replaces the cache entry. If the id is absent from the row, the cast below throws.
            if (view == null || view !is T) {
                val foundView = itemView.findViewById<View>(id)
                reusedViews.put(id, foundView)
                view = foundView
            }
            return view as T
        }

        override fun fillData(rvHolder: RVHolder, position: Int, model: DayWorkBean?) {
            // Registers the row's item view as a clickable child on every bind.
            rvHolder.addClickItemChild(R.id.si_day_work)
            val item = rvHolder.findReusedView<TextSaoItem>(R.id.si_day_work)
            val tvDay = rvHolder.findReusedView<TextView>(R.id.tv_day)
            val tvDayAreaSize = rvHolder.findReusedView<TextView>(R.id.tv_day_area_size)
            // A null model gives a null title and null day text, while the area falls back to 0.0
            // before formatting.
            val dateValue = model?.date
            item.setTitle(dateValue)
            tvDay.text = dateValue
            // The same formatted area is shown in both the item and the area TextView.
            item.setText(AreaUnits.getDefault().formatFromStandard(model?.areaSize ?: 0.0))
            tvDayAreaSize.text = AreaUnits.getDefault().formatFromStandard(model?.areaSize ?: 0.0)
        }
    }

}

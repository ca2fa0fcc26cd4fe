/*
 * Shows one day's route records from the local route database as a list, and lets the user open a
 * record's log or submit records. Each onResume reads the DATE_AT argument (or today), queries the
 * records for that date and replaces the adapter's data. Tapping a row opens a log fragment keyed
 * by the row's route guid. The submit button runs RouteRecordHelper.submit on a SimpleTask behind
 * a loading dialog, then rebinds the list. The nested adapter fills each row from the record's
 * JSON, its latest log and its submit flags, and starts a header row wherever the land id changes
 * from the previous row.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord
import com.ralranix.agri.operation.base.model.record.RouteRecordBean
import com.ralranix.agri.operation.base.model.record.RouteRecordLogBean
import com.ralranix.agri.operation.base.util.DateUtil
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.dorravia.support.unit.AreaUnits
import java.text.MessageFormat

class RouteRecordLandRouteFragment : BaseFragment() {
    /**
     * Created on first use in initView and reused across every later resume, so the click listener
     * and bound RecyclerView stay the same while only its data is swapped.
     */
    private val adapter by lazy { RouteRecordLandRouteAdapter() }

    override fun getLayoutId() = R.layout.main_route_record_recyclerview

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Vertical list with a divider tinted by the operation divider color.
        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(this@RouteRecordLandRouteFragment.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    this@RouteRecordLandRouteFragment.context, LinearLayoutManager.VERTICAL,
                    ContextCompat.getColor(this@RouteRecordLandRouteFragment.context!!, R.color.operation_color_divider)
                )
            )
        }
        // Binding the adapter to the RecyclerView is what makes the item click callback below
        // receive this adapter as parent, which the cast in the listener depends on.
        adapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerview))

        adapter.setOnItemClickListener { parent, view, position ->
            val bean = (parent as RouteRecordLandRouteAdapter).getItem(position)
            val fragment = RouteRecordLogFragment()
            // The guid is null when getItem finds no row at that position, so the log fragment
            // must cope with a missing guid.
            fragment.arguments = Bundle().apply { putString("guid", bean?.routeGuid) }
            fragment.show(fragmentManager)
        }

        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            submit()
        }
    }

    /**
     * Loading here rather than in initView re-runs the query every time the fragment comes back to
     * the front, for example after the log dialog closes.
     */
    override fun onResume() {
        super.onResume()
        // Only a positive DATE_AT selects a date; no arguments, a missing key (read as 0) or a
        // non-positive value fall back to UnixTime.getDate().
        val dateAt = if (arguments != null && arguments!!.getLong("DATE_AT") > 0) {
            arguments!!.getLong("DATE_AT")
        } else {
            UnixTime.getDate()
        }
        val list = queryDB(dateAt)
        adapter.setNewData(list)
    }

    private fun queryDB(dateAt: Long): List<RouteRecord> {
        // The query runs on the calling thread, here the main thread from onResume.
        return RouteRecordDatabase.getInstance().routRecordM().findByDate(dateAt)
    }

    private fun submit() {
        // The dialog is shown before the task starts and is dismissed in both the success and
        // error callbacks.
        val loadingDialog = Dialogs.loading(R.string.route_record_submiting).show(fragmentManager)
        object : SimpleTask<Boolean>() {
            // The result is always true, so onSuccess learns nothing from it; any failure has to
            // arrive through onError.
            override fun run(): Boolean {
                RouteRecordHelper.submit()
                return true
            }

            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                // The task can finish after the fragment is detached, and requireView would then
                // throw, so the callback returns early.
                if (!isAdded) return
                requireView().findViewById<Button>(R.id.btn_submit).isEnabled = true
                loadingDialog.dismiss()
                // The record list is not queried again; rebinding re-reads each row's latest log
                // in convert, so done area and update time can change while the rows stay the
                // same.
                adapter.notifyDataSetChanged()
                KitUtil.showToast(R.string.route_record_submit_success)
            }

            // On failure the button and dialog are restored but no message is shown.
            override fun onError(error: Throwable) {
                if (!isAdded) return
                requireView().findViewById<Button>(R.id.btn_submit).isEnabled = true
                loadingDialog.dismiss()
            }
        }.start()
    }


    /**
     * Rows use one layout; the view type only decides whether the land header bar is shown.
     */
    class RouteRecordLandRouteAdapter : BaseQuickAdapter<RouteRecord, BaseViewHolder>(R.layout.main_route_record_item_v2) {
        companion object {
            /**
             * HEAD_TYPE marks the first row of a run of records with the same land id, NORMAL_TYPE
             * the rest.
             */
            private const val HEAD_TYPE = 1
            private const val NORMAL_TYPE = 2
        }

        override fun convert(helper: BaseViewHolder, item: RouteRecord) {
            helper.setText(R.id.tv_sequence, MessageFormat.format("#{0}", item.routeSeq)) //航线序号
            // Every state at or above FAILURE counts as a failure: FAILURE_UPLOAD and FAILURE_LAND
            // get their own text and any other failure value gets the task-failure text.
            if (item.routeState >= RouteState.FAILURE) {
                if (item.routeState == RouteState.FAILURE_UPLOAD)
                    helper.setText(R.id.tv_state, Res.getString(R.string.operation_routerecord_state_upload_fail))//航线状态
                else if (item.routeState == RouteState.FAILURE_LAND) {
                    helper.setText(R.id.tv_state, Res.getString(R.string.operation_routerecord_state_land_fail))
                } else {
                    helper.setText(R.id.tv_state, Res.getString(R.string.operation_routerecord_state_task_fail))//航线状态
                }
            } else {
                // Cleared explicitly because view holders are recycled and would otherwise keep a
                // previous row's state text.
                helper.setText(R.id.tv_state, "")//航线状态
            }
            // When the JSON cannot be parsed, the serial, header, summary, area and icon binding
            // below is skipped and only the submit tint is set.
            val bean = JsonUtils.jsonToBean<RouteRecordBean>(item.`object`, RouteRecordBean::class.java)
            if (bean != null) {
                helper.setText(R.id.tv_uav, bean.uav?.sn)
                // setGone with true shows the view and with false hides it, so only header rows
                // show the bar and the land id.
                when (helper.itemViewType) {
                    NORMAL_TYPE -> {
                        helper.setGone(R.id.bar, false)
                    }
                    HEAD_TYPE -> {
                        helper.setGone(R.id.bar, true).setText(R.id.tv_land_id, Res.getString(R.string.common_format_land_id, item.landId))
                    }
                }

                // Reset before the type-specific branches, which fill only some of these fields.
                helper.setText(R.id.tv_summary, "").setText(R.id.tv_update_time, "")
                    .setText(R.id.tv_area_size_done, "").setText(R.id.tv_area_size, "")
                //地块任务
                val resId: Int
                // Route type 4 gets the spiral icon, 8 the vector icon, 1 the standard icon, and
                // any other value no icon.
                when (item.routeType) {
                    4 -> {
                        resId = R.mipmap.ic_route_type_spiral_green
                        var areaSize = 0.0
                        try {
                            // A missing summary or key, or a value that is not a Double, lands in
                            // the catch and leaves the total at 0.0.
                            areaSize = bean.summary!!["area_size"]!! as Double
                        } catch (e: Exception) {
                            //ignore
                        }
                        // Indexes are joined with commas and whole Double values printed as
                        // integers, so [3.0, 7.0] becomes "3,7".
                        if (bean.options?.get("spiral_point_indexes") != null) {
                            val pointIndex = bean.options!!["spiral_point_indexes"] as ArrayList<*>
                            val indexesStr = StringBuilder()
                            for (value in pointIndex) {
                                if (indexesStr.isNotEmpty()) indexesStr.append(",")
                                if (value is Double) {
                                    indexesStr.append(value.toInt())
                                } else {
                                    indexesStr.append(value)
                                }
                            }
                            helper.setText(R.id.tv_summary, indexesStr.toString())
                        }

                        //完成进度
                        val submitLog = RouteRecordDatabase.getInstance().routRecordLogM()
                            .getLastByRouteGuid(item.routeGuid)
                        // Done area comes from the newest log for this route guid and stays 0.0
                        // when there is no log or its JSON does not parse.
                        var doneAreaSize = 0.0
                        if (submitLog != null) {
                            Log.d("DEBUG", "has a log")
                            val beanLog =
                                JsonUtils.jsonToBean<RouteRecordLogBean>(submitLog.`object`, RouteRecordLogBean::class.java)
                            if (beanLog != null) {
                                Log.d("DEBUG", "has a log bean")
                                doneAreaSize = beanLog.done_area_size
                            }

                            // With a log the time shows as record creation ~ log creation; without
                            // one only the creation time.
                            helper.setText(R.id.tv_update_time, "${DateUtil.shortTime(item.createAt)} ~ ${DateUtil.shortTime(submitLog.createAt)}")//更新时间
                        } else {
                            helper.setText(R.id.tv_update_time, DateUtil.shortTime(item.createAt))//更新时间
                        }
                        // Done area is formatted without a unit symbol and the total with one,
                        // behind a slash, so the two read as done/total in the default area unit.
                        helper.setText(R.id.tv_area_size_done, AreaUnits.getDefault().formatFromStandardWithoutSymbol(doneAreaSize))
                            .setText(R.id.tv_area_size, "/" + AreaUnits.getDefault().formatFromStandard(areaSize))
                    }
                    8 -> {
                        resId = R.mipmap.ic_route_type_vector_green
                        var areaSize = 0.0
                        try {
                            // A missing key gives null, and casting null to Double throws, so it
                            // is caught and the total stays 0.0.
                            areaSize = bean.summary!!["area_size"] as Double
                        } catch (e: Exception) {
                            //ignore
                        }
                        // The key is read exactly as spelled here; when it is absent the column
                        // count shown is 0.0.
                        val columns = if (bean.summary?.get("cloumns") != null) {
                            bean.summary!!["cloumns"] as Double
                        } else
                            0.0
                        val indexesStr = StringBuilder()
                        if (bean.summary?.get("selected_indexes") != null) {
                            // The list is turned back into text with toString and parsed again
                            // with Gson into a list of Int.
                            val selected_indexes = JsonUtils.gson
                                .fromJson<List<Int>>(
                                    bean.summary!!["selected_indexes"].toString(),
                                    object : TypeToken<List<Int>>() {}.getType()
                                )
                            for (index in selected_indexes) {
                                indexesStr.append(index.toInt()).append(",")
                            }
                        }

                        // Each index was appended with a trailing comma, so the last one is
                        // dropped: indexes 2 and 5 give "2,5," and then "2,5".
                        if (indexesStr.length > 0) {
                            indexesStr.deleteCharAt(indexesStr.length - 1)
                        }

                        helper.setText(R.id.tv_summary, Res.getString(R.string.operation_0228_45, columns, indexesStr.toString()))

                        //完成进度
                        val submitLog = RouteRecordDatabase.getInstance().routRecordLogM()
                                .getLastByRouteGuid(item.routeGuid)
                        var doneAreaSize = 0.0
                        if (submitLog != null) {
                            val beanLog =
                                JsonUtils.jsonToBean<RouteRecordLogBean>(submitLog.`object`, RouteRecordLogBean::class.java)
                            if (beanLog != null) {
                                doneAreaSize = beanLog.done_area_size
                            }
                            helper.setText(R.id.tv_update_time, "${DateUtil.shortTime(item.createAt)} ~ ${DateUtil.shortTime(submitLog.createAt)}")//更新时间
                        } else {
                            helper.setText(R.id.tv_update_time, DateUtil.shortTime(item.createAt))//更新时间
                        }
                        helper.setText(R.id.tv_area_size_done, AreaUnits.getDefault().formatFromStandardWithoutSymbol(doneAreaSize))
                            .setText(R.id.tv_area_size, "/" + AreaUnits.getDefault().formatFromStandard(areaSize))
                    }
                    1 -> {//标准航线
                        resId = R.mipmap.ic_route_type_standard
                        if(bean.summary != null) {
                            // A missing index is null, the cast throws and the catch falls back to
                            // 0, so a missing bound displays as 1.
                            val startIndex = try{ bean.summary!!["start_index"] as Number }catch (e : Exception){e.printStackTrace();0}
                            val endIndex = try{ bean.summary!!["end_index"] as Number }catch (e : Exception){e.printStackTrace();0}
                            // Indexes are shown one-based: a start of 0 and an end of 9 display as
                            // 1 and 10.
                            helper.setText(R.id.tv_summary, Res.getString(R.string.route_option_range_format, startIndex.toInt() + 1, endIndex.toInt() + 1))

                            val submitLog = RouteRecordDatabase.getInstance().routRecordLogM()
                                    .getLastByRouteGuid(item.routeGuid)
                            var doneAreaSize = 0.0
                            if (submitLog != null) {
                                val beanLog =
                                    JsonUtils.jsonToBean<RouteRecordLogBean>(submitLog.`object`, RouteRecordLogBean::class.java)
                                if (beanLog != null) {
                                    doneAreaSize = beanLog.done_area_size
                                }
                                // This branch separates the two times with a dash instead of a
                                // tilde.
                                helper.setText(R.id.tv_update_time, "${DateUtil.shortTime(item.createAt)} - ${DateUtil.shortTime(submitLog.createAt)}")//更新时间
                            } else {
                                helper.setText(R.id.tv_update_time, DateUtil.shortTime(item.createAt))//更新时间
                            }
                            val areaSize = if(bean.summary!!.containsKey("area_size") && bean.summary!!["area_size"] is Number){
                                bean.summary!!["area_size"] as Number
                            }else{
                                0.0
                            }
                            helper.setText(R.id.tv_area_size_done, AreaUnits.getDefault().formatFromStandardWithoutSymbol(doneAreaSize))
                                .setText(R.id.tv_area_size, "/" + AreaUnits.getDefault().formatFromStandard(areaSize.toDouble()))
                        }
                    }
                    else -> {
                        // A resource id of 0 leaves the type icon empty for unknown route types.
                        resId = 0
                    }
                }
                helper.setImageResource(R.id.tv_id, resId)//作业类型id
            }
            // Tint shows submit progress: primary when both the record and its logs are submitted,
            // orange when only the record is, grey when the record is not.
            val submitView = helper.getView<ImageView>(R.id.tv_submitted)
            if (item.submitRecord) {
                if (item.submitLogs)
                    submitView.setColorFilter(OperationRes.getColor(R.color.operation_color_primary))
                else
                    submitView.setColorFilter(OperationRes.getColor(R.color.operation_color_orange))
            } else {
                submitView.setColorFilter(OperationRes.getColor(R.color.operation_color_grey))
            }
        }

        /**
         * getItem returns null for an index outside the data, so at position 0 the previous land
         * id is null and the first row is a header unless its own land id also compares equal to
         * null. Land ids 5, 5, 7 give HEAD, NORMAL, HEAD.
         */
        override fun getItemViewType(position: Int): Int {
            val previousBean = getItem(position - 1)
            val bean = getItem(position)
            return if (previousBean?.landId == bean?.landId) NORMAL_TYPE else HEAD_TYPE
        }
    }
}

/*
 * Binds SimpleLandEntity rows in a selectable list and loads each land's progress in a task on
 * first bind. bind attaches a Loading record to the view holder and starts a task that takes the
 * land from ContractManager's cache or loader and calls LandUtil.loadProgress. On success, the
 * task requests a rebind of that position. The second bind finds the record finished for the same
 * guid, so it only renders, reading ILand.progress to build a summary for each land type.
 */
package com.ralranix.agri.operation.component.task.contract

import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.UnixTimeFormatter
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.dorravia.support.unit.AreaUnits
import java.text.DecimalFormat
import java.text.NumberFormat

class ContractLandAdapter : AbstractSelectAdapter<SimpleLandEntity>(R.layout.operation_item_land) {

    companion object {
        /**
         * Items match by guid, but their contents always compare unequal, so every matched item is
         * rebound when a new list is diffed.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ILand>() {
            override fun areItemsTheSame(oldItem: ILand, newItem: ILand): Boolean {
                return oldItem.guid == newItem.guid
            }

            override fun areContentsTheSame(oldItem: ILand, newItem: ILand): Boolean {
                return false
            }
        }
    }

    /**
     * Percent format without grouping and with at most one fraction digit, so 0.1234 prints as
     * 12.3% in an English locale.
     */
    private var mPercentFormat: NumberFormat = DecimalFormat.getPercentInstance()

    init {
        mPercentFormat.isGroupingUsed = false
        mPercentFormat.maximumFractionDigits = 1
    }

    override fun bind(vh: BaseViewHolder, item: SimpleLandEntity, isSelected: Boolean) {
        val tvId = vh.getView<TextView>(R.id.tv_id)
        val tvName = vh.getView<TextView>(R.id.tv_name)
        val tvArea = vh.getView<TextView>(R.id.tv_area)
        val tvSummary = vh.getView<TextView>(R.id.tv_summary)
        val tvCreateAt = vh.getView<TextView>(R.id.tv_create_at)
        val ivLandType = vh.getView<ImageView>(R.id.iv_land_type)

        hideLoading(vh)

        // The holder remembers which land it loaded progress for, so a recycled holder reloads
        var loading = (vh.associatedObject as? Loading) ?: Loading()
        if (loading.landId != item.guid) {
            loading!!.finished = false
            Log.d("LAND_VH", "different item")
        }

        // A task still running for the holder's previous item is cancelled before a new one
        // replaces it in the record.
        if (!loading!!.finished) {
            if (loading.task != null && loading.task!!.isRunning) {
                loading.task!!.cancel()
                Log.d("LAND_VH", "cancel task")
            }
            loading.task = Task.singleTask {
                // The task checks the cache first and stores a freshly loaded land, so later binds
                // skip loadLand; a null land skips loadProgress.
                var land = ContractManager.landCache.get(item.guid)
                if (land == null) {
                    land = ContractManager.loadLand(item.guid)
                    if (land != null) {
                        ContractManager.landCache.put(land)
                    }
                }
                if (land != null) {
                    LandUtil.loadProgress(land)
                }
                Log.d("LAND_VH", "load progress ${item.name}")
            }.success {
                // Marking the record finished before notifyItemChanged makes the rebind skip the
                // loading block, so the load does not repeat endlessly.
                loading!!.finished = true
                notifyItemChanged(vh.adapterPosition)
                Log.d("LAND_VH", "load progress ${item.name} OK")
            }.error {
                // A failed load is also marked finished, so it is not retried until the holder is
                // bound to another guid.
                loading!!.finished = true
                Log.d("LAND_VH", "load progress ${item.name} ERROR")
                it.printStackTrace()
            }.start()
        }

        // Recorded after the check so the next bind of this holder can compare guids.
        loading.landId = item.guid
        vh.associatedObject = loading

        val res = vh.itemView.resources
        var landTypeIcon = 0
        tvArea.text = null
        try {
            when (item.type) {

                ILand.LAND_STANDARD -> {
                    landTypeIcon = R.drawable.base_ic_stander_land

                    val progress = ILand.progress.get(item.guid)
                    tvArea.text = AreaUnits.getDefault().formatFromStandard(item.bound_area_size)
                    val sb = StringBuilder().also {
                        // The negated comparison also skips a NaN percent; zero or no progress
                        // leaves the summary null.
                        if (!(progress.percent > 0)) {
                            return@also
                        }
                        it.append(res.getString(R.string.operation_cplt))
                                .append(' ').append(FloatFormat.f0(progress.percent * 100)).append('%')
                    }
                    tvSummary.text = if (sb.isEmpty()) null else sb.toString()
                }
                ILand.LAND_SPIRAL -> {
                    landTypeIcon = R.drawable.base_ic_spot_land
                    // Any exception here, such as first() on a target with no items, abandons only
                    // this summary and not the rest of the row.
                    try {
                        val progress = ILand.progress.get(item.guid)
                        // Counts targets whose first item is positive; for first items 2, 0 and 1
                        // the count is 2.
                        val finishCount = progress.targets.count { t ->
                            t.items.first().toInt() > 0
                        }
                        val sb = StringBuilder().also {
                            if (!(progress.percent > 0)) {
                                return@also
                            }
                            it.append(res.getString(R.string.operation_cplt))
                                    .append(finishCount)
                                    .append(Res.getString(R.string.operation_unit_piece))
                        }
                        tvSummary.text = if (sb.isEmpty()) null else sb.toString()
                    } catch (e: Exception) {
                    }

                }
                // Same as the spiral case, but the count is labelled in sections instead of
                // pieces.
                ILand.LAND_VECTOR -> {
                    landTypeIcon = R.drawable.base_ic_custom_land
                    try {
                        val progress = ILand.progress.get(item.guid)
                        val finishCount = progress.targets.count { t ->
                            t.items.first().toInt() > 0
                        }
                        val sb = StringBuilder().also {
                            if (!(progress.percent > 0)) {
                                return@also
                            }
                            it.append(res.getString(R.string.operation_cplt))
                                    .append(finishCount)
                                    .append(Res.getString(R.string.operation_unit_section))
                        }
                        tvSummary.text = if (sb.isEmpty()) null else sb.toString()
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
        }
        // These fields are set outside the try, so they render even when the type-specific part
        // throws.
        tvId.text = "#${item.id}"
        ivLandType.setImageResource(landTypeIcon)
        tvName.text = if (TextUtils.isEmpty(item.name)) Res.getString(R.string.main_taskboard_unnamed) else item.name
        tvCreateAt.text = UnixTimeFormatter.toString(item.update_at)
        // Registers the menu button as a child click, reported through the adapter's child click
        // listener.
        vh.addOnClickListener(R.id.btn_menu)
    }

    private fun hideLoading(holder: BaseViewHolder) {
        holder.setVisible(R.id.layout_loading_mask, false)
    }

    private fun showLoading(holder: BaseViewHolder) {
        holder.setVisible(R.id.layout_loading_mask, true)
    }

    private fun getPercentString(v: Double, max: Double): String {
        // A zero max yields 0.0 instead of dividing by zero, which formats as 0%.
        val percent = if (max == 0.0) 0.0 else v / max
        return mPercentFormat.format(percent)
    }

    class Loading {
        /**
         * A new record starts unfinished, so a holder without one always loads.
         */
        var landId = ""
        var finished: Boolean = false
        var task: SingleTask<*>? = null
    }
}

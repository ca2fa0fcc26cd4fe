/*
 * Lists a copy of UavManager's deployed UAVs, one row per UAV, with the state, battery, signal and
 * warning taken from MultUavTaskUtil. The list is reloaded on each resume. Each UIUpdateEvent
 * received while the panel is resumed only redraws the rows, so UAVs deployed meanwhile appear at
 * the next resume. Two clicks on the same row within DOUBLE_CLICK_TIME post ItemDoubleOnclickEvent
 * with the row's position.
 */
package com.ralranix.agri.operation.component.uav

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.uav.util.MultUavTaskUtil
import org.greenrobot.eventbus.Subscribe

/**
 * The multi-UAV panel: every deployed UAV with its state, battery and signal. A double tap on a row
 * posts [ItemDoubleOnclickEvent], which the UAV strip answers by selecting that UAV.
 */
class MultUavTaskFragment : BaseFragment() {

    class ItemDoubleOnclickEvent(val position: Int)

    /**
     * The first click of a possible double tap: its row and time. -1 means no row is pending.
     */
    private var exitAction: (() -> Unit)? = null
    private var lastClickPosition = -1
    private var lastClickTime = 0L

    private val adapter = object : BaseQuickAdapter<Uav, BaseViewHolder>(R.layout.operation_item_mult_uav_task) {
        override fun convert(vh: BaseViewHolder, item: Uav) {
            // Rows are numbered from 1, so position 0 shows "[1]".
            vh.setText(R.id.tv_index, "[" + (vh.adapterPosition + 1) + "]")
                .setText(R.id.tv_name, item.name)
                .setText(R.id.tv_statue, MultUavTaskUtil.getUavStatueText(item))
                .setImageResource(R.id.iv_statue, MultUavTaskUtil.getUavStatueImg(item))
                .setImageResource(R.id.iv_battery, MultUavTaskUtil.getUavBatteryImg(item))
                .setImageResource(R.id.iv_signal, MultUavTaskUtil.getUavSignalImg(item))
                .setVisible(R.id.iv_warning, MultUavTaskUtil.isUavAbnormal(item))
        }
    }

    override fun getLayoutId(): Int = R.layout.operation_fragment_mult_uav_task

    fun setExitAction(action: () -> Unit) {
        exitAction = action
    }

    override fun initView(view: View, saved: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rv_mult_uav)
        list.layoutManager = LinearLayoutManager(view.context)
        adapter.bindToRecyclerView(list)
        // A new ArrayList, so later changes to the deploy list reach the adapter only through
        // onResume.
        adapter.setNewData(ArrayList(UavManager.getDeploys()))
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            val now = System.currentTimeMillis()
            // A click on row 2 at 1000 and again at 1300 gives 300 < 400, so the event is posted.
            // A click on another row starts a new pair.
            if (position == lastClickPosition && now - lastClickTime < DOUBLE_CLICK_TIME) {
                // Clearing the row makes a third quick click count as a new first click, not a
                // second double tap.
                lastClickPosition = -1
                Bus.post(ItemDoubleOnclickEvent(position))
            } else {
                lastClickPosition = position
                lastClickTime = now
            }
        }
        requireView().findViewById<View>(R.id.btn_exit).setOnClickListener {
            // The panel closes before the exit action runs.
            close()
            exitAction?.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so updates are handled only while the
        // panel is resumed.
        Bus.register(this)
        adapter.setNewData(ArrayList(UavManager.getDeploys()))
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Redraws the same Uav items, which picks up their changed state without reloading the
        // list.
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val DOUBLE_CLICK_TIME = 400L
    }
}

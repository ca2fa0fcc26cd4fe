/*
 * Shows the granule configurations of the operation's UAV in a bottom-sheet list and reports the
 * one the user taps. The host must assign operation before the view is built, since initView reads
 * both the UAV and the granule list from it. A tap writes the granule's index back through
 * operation.setIndex, passes the GranuleConfig to the listener registered with
 * setOnSelectListener, and then closes the sheet. Each row shows the granule name, a calibration
 * status text and a selection marker.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2

class BottomSheetSpreadGranuleList : BaseSheetDialog() {

    private var uav: Uav? = null
    private lateinit var mAdapter: MaterielAdapter
    private var mListener: ((SpreadCalibrationV2.GranuleConfig) -> Unit)? = null
    /**
     * Must be assigned before the dialog's view is created, because reading a lateinit property
     * before assignment throws.
     */
    lateinit var operation: SpreadCommandOperation

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_spread_granule_list
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        uav = operation.uav

        mAdapter = MaterielAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_materiel).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_materiel)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rv_materiel).adapter = mAdapter
        // The list is read once, when the view is built.
        mAdapter.setData(operation.uav.spreadData.granuleManager.granules())

        mAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // A null item does nothing and leaves the sheet open.
                mAdapter.getItem(position)?.let {
                    // The index is stored before the listener runs, so the listener sees the
                    // operation already updated, and dismissal comes last.
                    operation.setIndex(it.index)
                    mListener?.invoke(it)
                    dismiss()
                }
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })
    }

    /**
     * Passing null removes the listener, and a tap still updates the operation index and closes
     * the sheet.
     */
    fun setOnSelectListener(listener: ((SpreadCalibrationV2.GranuleConfig) -> Unit)?) {
        mListener = listener
    }

    private class MaterielAdapter : XAdapter<SpreadCalibrationV2.GranuleConfig, RVHolder>(R.layout.operation_item_spread_materiel) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: SpreadCalibrationV2.GranuleConfig?) {
            // Views are cached in the holder; look them up again when missing or of the wrong type
            var granuleNameView: View? = rvHolder.reusedViews.get(R.id.tv_granule_name)
            if (granuleNameView == null || granuleNameView !is TextView) {
                granuleNameView = rvHolder.itemView.findViewById<View>(R.id.tv_granule_name)
                rvHolder.reusedViews.put(R.id.tv_granule_name, granuleNameView)
            }
            // The row layout must contain a TextView with this id, otherwise this cast throws.
            val tv_granule_name = granuleNameView as TextView

            var calibrationStatusView: View? = rvHolder.reusedViews.get(R.id.tv_calibration_status)
            if (calibrationStatusView == null || calibrationStatusView !is TextView) {
                calibrationStatusView = rvHolder.itemView.findViewById<View>(R.id.tv_calibration_status)
                rvHolder.reusedViews.put(R.id.tv_calibration_status, calibrationStatusView)
            }
            val tv_calibration_status = calibrationStatusView as TextView

            var selectedView: View? = rvHolder.reusedViews.get(R.id.iv_selected)
            if (selectedView == null || selectedView !is AppCompatImageView) {
                selectedView = rvHolder.itemView.findViewById<View>(R.id.iv_selected)
                rvHolder.reusedViews.put(R.id.iv_selected, selectedView)
            }
            val iv_selected = selectedView as AppCompatImageView

            model?.run {
                tv_granule_name.text = this.name
                // A positive first actual value counts as calibrated and clears the status text,
                // while zero or a negative value shows the operation_0228_9 string; actual must
                // hold at least one element.
                if (this.actual[0] > 0) {
                    tv_calibration_status.text =  ""
                } else {
                    tv_calibration_status.text =
                        Res.getString(R.string.operation_0228_9)
                }
            }

            // This line runs even for a null model, so the marker always follows
            // selector.isSelected for this position.
            iv_selected.visibility = if (selector.isSelected(position)) View.VISIBLE else View.INVISIBLE
        }
    }
}

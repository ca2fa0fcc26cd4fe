/*
 * Shows a full-screen dialog that lists the drone's named granule configurations, marks the one
 * currently selected and lets the user add, rename, calibrate, use or remove entries. The list
 * comes from loadData, which refreshes the granule manager in a task and then fills
 * AdapterGranule. Tapping a row opens GranuleSheetDialog, and the add, rename and calibration
 * dialogs send changes through the shared operation. Each flow ends by calling loadData again, so
 * the list is rebuilt from the manager rather than edited in place.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xa.kit.widget.xrtk.station.adapter.CommonItemTouchListener
import com.xa.kit.widget.xrtk.station.adapter.OnItemGestureListener
import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

import com.ralranix.agri.operation.base.session.SessionManager

class SpreadGranuleManagerFragment : DialogFragment() {

    /**
     * Must be assigned before the fragment is shown, because loadData reads it from
     * onActivityCreated; the same instance is handed to every child dialog.
     */
    lateinit var operation: SpreadCommandOperation

    /**
     * Optional callback run from onDismiss; stays null unless setOnDismissListener is called, in
     * which case nothing is notified.
     */
    private var mListener: (() -> Unit)? = null

    private lateinit var mAdapter: AdapterGranule

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches do nothing and the top back button is the only way to close it.
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The window background is transparent, so the area outside the inflated layout shows
            // the activity behind, dimmed by the 0.75 amount.
            it.setDimAmount(0.75f)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.spread_granule_manage, container, false)
        this.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTop()
        initRecyclerView()
    }

    override fun onStart() {
        super.onStart()
        if (isAdded) {
            // Re-applies the match-parent size from onCreateDialog each time the fragment starts,
            // so the dialog keeps filling the screen.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun initTop() {
        requireView().apply {
            findViewById<AppCompatImageButton>(R.id.ib_top_back).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.tv_add).setOnClickListener {
                showAddDialog()
            }
        }
    }

    private fun initRecyclerView() {
        mAdapter = AdapterGranule()
        requireView().findViewById<RecyclerView>(R.id.rv_granule).run {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
            addOnItemTouchListener(CommonItemTouchListener(requireContext(), object : OnItemGestureListener {
                override fun onItemClick(view: View, position: Int) {
                    // The touch position indexes the adapter's filtered list, not the manager's
                    // own granule numbering.
                    showMoreOption(mAdapter.getItem(position)!!, position)
                }
            }))
        }
    }

    private class AdapterGranule : XAdapter<SpreadCalibrationV2.GranuleConfig, RVHolder>(R.layout.spread_granule_manage_item) {

        /**
         * Any row whose model is null keeps only its selection mark and whatever text the recycled
         * view held before.
         */
        override fun fillData(rvHolder: RVHolder, position: Int, model: SpreadCalibrationV2.GranuleConfig?) {
            val ivSelected = rvHolder.itemView.findViewById<AppCompatImageView>(R.id.iv_selected)
            val tvName = rvHolder.itemView.findViewById<TextView>(R.id.tv_granule_name)
            val tvCalibration = rvHolder.itemView.findViewById<TextView>(R.id.tv_calibration_status)
            ivSelected.visibility = if (selector.isSelected(position)) View.VISIBLE else View.INVISIBLE

            if (model != null) {
                tvName.text = model.name
                if (model.isCalibrated()) {
                    tvCalibration.text = ""
                    // Only the fourth entry of actual is shown. For example, a value of 3 gives
                    // "(3槽)" in the light text colour, while 0 or less leaves the status text
                    // empty.
                    val sum = model.actual[3]
                    if (sum > 0) {
                        tvCalibration.text = "($sum" + "槽)";
                        tvCalibration.setTextColor(Res.getColor(R.color.base_color_text_light))
                    }
                } else {
                    // Uncalibrated granules show a red warning string instead of a count.
                    tvCalibration.text = Res.getString(R.string.operation_0228_9)
                    tvCalibration.setTextColor(Res.getColor(R.color.base_color_red))
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so mAdapter already exists when the load's success callback
        // fills it.
        loadData()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This fires once when the dialog is dismissed.
        mListener?.invoke()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        mListener = listener
    }

    /**
     * Shows a loading dialog, refreshes the manager's data for this drone, then rebuilds the list.
     * Both the success and error paths close the loading dialog; on error the old list stays.
     */
    internal fun loadData() {
        val uav = operation.uav
        val dialog = Dialogs.loading().show(childFragmentManager)
        Task.singleTask {
            // With no local session the task throws, which sends control to the error branch.
            val localSession = SessionManager.getLocalSession() ?: throw NullPointerException("Communication Error")
            uav.localEndpoint
            uav.spreadData.granuleManager.asynUpdateData(localSession, uav)
        }.success {
            dialog.dismiss()
            val operationData = operation.uav.spreadData
            val granuleManager = operationData.granuleManager

            // Granules with an empty name are dropped, so list positions can differ from each
            // granule's own index.
            val list = granuleManager.granules().asSequence()
                    .filter { !TextUtils.isEmpty(it.name) }
                    .toList()
            mAdapter.setData(list)

            // Maps the manager's selected index to a list position. For example, if the filtered
            // indices are 0, 2 and 5 and selectGranuleIndex is 5, position 2 is marked. If nothing
            // matches, no row is marked.
            for (i in list.indices) {
                if (granuleManager.selectGranuleIndex == list[i].index) {
                    mAdapter.selector.setSelected(i, true)
                    mAdapter.notifyDataSetChanged()
                }
            }


        }.error {
            dialog.dismiss()
        }.start()
    }

    private fun showMoreOption(granule: SpreadCalibrationV2.GranuleConfig, position: Int) {
        val spreadGranuleSheetDialog = GranuleSheetDialog()
        spreadGranuleSheetDialog.granule = granule
        spreadGranuleSheetDialog.operation = operation
        spreadGranuleSheetDialog.setItemClickListener {
            when (it) {
                // Using and removing both change the manager's state, so the list is reloaded to
                // show the new selection or the missing row.
                GranuleSheetDialog.ACTION_USE -> {
                    loadData()
                }
                GranuleSheetDialog.ACTION_CALIBRATION -> {
                    toCalibration(granule)
                }
                GranuleSheetDialog.ACTION_REMOVE -> {
                    loadData()
                }
                GranuleSheetDialog.ACTION_RENAME -> {
                    showReNameDialog(granule)
                }
            }
        }
        spreadGranuleSheetDialog.show(childFragmentManager)
    }

    internal fun toCalibration(granule: SpreadCalibrationV2.GranuleConfig) {
        val calibrateFragment = SpreadCalibrateFragment()
        calibrateFragment.setTitle(Res.getString(R.string.operation_0228_336))
        calibrateFragment.operation = operation
        calibrateFragment.granule = granule
        // Reloads after calibration so the row's calibrated status and count are refreshed.
        calibrateFragment.onCalibrateListener {
            loadData()
        }
        calibrateFragment.show(childFragmentManager, "CALIBRATION")
    }

    private fun showAddDialog() {
        // The add flow is blocked once the list already holds 8 or more named granules.
        if (mAdapter.itemCount >= 8) {
            KitUtil.showToast(Res.getString(R.string.operation_spread_add_upto))
            return
        }
        val addGranule = DialogAddGranule()
        addGranule.setTitle(Res.getString(R.string.operation_spread_add_granular))
        // Any dismiss or cancel the add dialog reports reloads the list, whether or not a granule
        // was saved.
        addGranule.onDismissOrCancelListener = OnDismissOrCancelListener { loadData() }
        addGranule.setOnAddMaterielListener { name ->
            val granule = operation.uav.spreadData.granuleManager.invalidGranule //新加颗粒默认使用无效颗粒
            // When the manager has no invalid granule, nothing is sent and the dialog stays open.
            granule?.let {
                it.name = name
                // Clears all four actual entries, so the new granule shows as uncalibrated until
                // calibration fills them.
                for(i in 0..3){
                    it.actual[i] = 0
                }
                operation.setGranuleConfig(it, object : SpreadCommandOperation.OnGranuleEditListener {
                    override fun onSucced() {
                        addGranule.dismiss()
                        // After a successful save, the user goes straight into calibration for the
                        // new granule.
                        toCalibration(granule)
                    }

                    override fun onFail(e: Throwable) {
                        // Re-enables OK so the user can retry with the same name without reopening
                        // the dialog.
                        addGranule.setOkButtonEnabled(true)
                        KitUtil.showErrorToast(Res.getString(R.string.operation_common_op_fail))
                        KitUtil.speak(Res.getString(R.string.operation_common_op_fail))
                    }
                })
            }
        }
        addGranule.show(childFragmentManager)
    }

    /**
     * Sends the whole configuration object, so the name must already be set on configInfo before
     * this is called.
     */
    internal fun rename(configInfo: SpreadCalibrationV2.GranuleConfig, listener: SpreadCommandOperation.OnGranuleEditListener) {
        operation.setGranuleConfig(configInfo, listener)
    }

    private fun showReNameDialog(configInfo: SpreadCalibrationV2.GranuleConfig) {
        val addGranule = DialogAddGranule()
        addGranule.setTitle(R.string.operation_rename)
        addGranule.setName(configInfo.name)
        addGranule.setOnAddMaterielListener { name ->
            val oldName = configInfo.name
            // The shared configInfo object is changed before sending, because setGranuleConfig
            // takes the object itself.
            configInfo.name = name
            rename(configInfo, object : SpreadCommandOperation.OnGranuleEditListener {
                override fun onSucced() {
                    loadData()
                    addGranule.dismiss()
                }

                override fun onFail(e: Throwable) {
                    // Restores the previous name on failure. For example, a rename from "A" to "B"
                    // that fails leaves configInfo.name as "A", and the dialog stays open with OK
                    // enabled.
                    configInfo.name = oldName
                    addGranule.setOkButtonEnabled(true)
                }
            })
        }
        addGranule.show(childFragmentManager)
    }
}

/*
 * Lists firmware items in a selectable list and lets the user pick ones to upgrade. On each resume
 * it runs the controller's update check as a task behind a loading dialog, and pausing cancels it.
 * A non-empty result replaces the list. An empty result or a failure goes to the controller's
 * result page instead. Tapping a row marks it in the adapter's selector, which also enables the
 * upgrade button, and pressing that button passes the selected items to onApplyListener.
 */
package com.ralranix.agri.operation.component.upgrade.v2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.base.selector.Selector
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration

class UpgradeListFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.operation_firmware_upgrade_list

    /**
     * Set in onAttach only when the host context implements IFirmwareUpgradeController. The update
     * check reads it, so with any other host that access throws.
     */
    lateinit var controller: IFirmwareUpgradeController

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is IFirmwareUpgradeController) {
            controller = context
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerItemDecoration(context, 1,
                OperationRes.getColor(R.color.base_color_divider)))
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        // A tap marks the position and redraws every row so each checkbox matches the selector.
        // The upgrade button is then enabled only while at least one position is selected.
        adapter.setOnItemClickListener { adapter, _, position ->
            (adapter as? FirmwareAdapter)?.apply {
                selector.setSelected(position, true)
                adapter.notifyDataSetChanged()

                val btn = requireView().findViewById<Button>(R.id.btn_upgrade)
                btn.isEnabled = selector.getSelectedCount() > 0
            }
        }

        adapter.setOnItemChildClickListener { _, _, _ ->
        }
        // The list starts empty and the button disabled, and rows arrive only from a successful
        // check.
        val list = ArrayList<FirmwareUpgradeInfo>()
        adapter.setNewData(list)

        requireView().findViewById<Button>(R.id.btn_upgrade)?.isEnabled = false
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_upgrade)?.setOnClickListener {
            // Items are gathered in the order the selector returns positions, and any position
            // with no adapter item is skipped. With no listener set, the click does nothing.
            val selectedIndices: MutableList<Int> = adapter.selector.getSelectedPositions()

            val list: MutableList<FirmwareUpgradeInfo> = ArrayList()
            for (index in selectedIndices) {
                adapter.getItem(index)?.apply {
                    list.add(this)
                }
            }

            onApplyListener?.onApply(list)
        }
    }

    override fun onResume() {
        super.onResume()

        // Each return to the fragment reloads the list, and onPause cancels a check still in
        // flight.
        startCheckUpdate()
    }

    override fun onPause() {
        super.onPause()

        stopCheckUpdate()
    }

    private var checkerTask: SingleTask<List<FirmwareUpgradeInfo>>? = null
    private fun startCheckUpdate() {
        // Cancelling first stops an earlier check from finishing alongside this one.
        stopCheckUpdate()

        // With no fragment manager, neither the dialog nor the check starts.
        fragmentManager?.apply {
            val loading = Dialogs.loading(resources.getString(R.string.checking_update)).show(this)
            // A null result is treated as empty and leads to the no-update page.
            checkerTask = Task.singleTask { controller.getUpgradeChecker().checkUpdate() ?: emptyList() }
                    .success {
                        loading.dismiss()

                        if (it.isEmpty()) {
                            controller.showResultPage(R.drawable.base_ic_status_success_large, OperationRes.getCheckForUpdate(), resources.getString(R.string.operation_no_available_update))
                        } else {
                            // Replacing rather than appending keeps repeated checks from
                            // duplicating rows.
                            adapter.data.clear()
                            adapter.data.addAll(it)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    .error {
                        loading.dismiss()
                        // For an AppException, the text is its message (or empty text), a newline,
                        // then the formatted error code. Other errors show only their message.
                        if (it is AppException) {
                            controller.showResultPage(R.drawable.base_ic_status_error_large,
                                    Res.getString(R.string.operation_0228_369),
                                    (it.message
                                            ?: "") + "\n" + Res.getString(R.string.common_error_code, it.errorCode))
                        } else {
                            controller.showResultPage(R.drawable.base_ic_status_error_large,
                                    Res.getString(R.string.operation_0228_369),
                                    it.message ?: "")
                        }
                    }
            checkerTask?.start()
        }
    }

    private fun stopCheckUpdate() {
        // Only a running task is cancelled. The old task stays referenced until the next start
        // replaces it.
        checkerTask?.apply {
            if (isRunning()) {
                cancel()
            }
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    interface OnCheckUpdateListener<T> {
        fun onCheckUpdate(): List<T>
    }

    interface OnApplyListener {
        fun onApply(items: List<FirmwareUpgradeInfo>)
    }

    var onApplyListener: OnApplyListener? = null
    val adapter = FirmwareAdapter()

    inner class FirmwareAdapter : BaseQuickAdapter<FirmwareUpgradeInfo, BaseViewHolder>(R.layout.operation_firmware_upgrade_list_item) {
        var selector: Selector = Selector(1)

        override fun convert(vh: BaseViewHolder, item: FirmwareUpgradeInfo) {
            val pos = vh.adapterPosition
            vh.setText(R.id.tv_name, OperationRes.getMtKeyName(item.key))
            vh.setText(R.id.tv_version, resources.getString(R.string.operation_current_ver) + " " + item.localVersionString)
            // A server version of 0 shows a fixed message in orange. Any other value shows in
            // green as the newest version.
            if (item.serverVersion == 0L) {
                vh.setTextColor(R.id.tv_version_new, OperationRes.getColor(R.color.base_color_orange))
                vh.setText(R.id.tv_version_new, Res.getString(R.string.operation_0228_368))
            } else {
                vh.setTextColor(R.id.tv_version_new, OperationRes.getColor(R.color.base_color_green))
                vh.setText(R.id.tv_version_new, resources.getString(R.string.operation_newest_ver) + " " + item.serverVersionString)
            }
            vh.setVisible(R.id.cb, selector.isSelected(pos))
            // setGone takes a visibility flag here, so the description shows only when
            // showDescription is set, as a local-file pick does.
            vh.setGone(R.id.tv_desc, item.showDescription)
            if (item.showDescription) {
                vh.setText(R.id.tv_desc, item.description)
            }
            vh.addOnClickListener(R.id.tv_version_new)

        }

    }
}

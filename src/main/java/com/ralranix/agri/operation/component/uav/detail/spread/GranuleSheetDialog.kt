/*
 * Shows one granule config's name in a bottom sheet and reports the user's choice to mListener as
 * an ACTION_* code. Use calls operation.setIndex with the granule's index and reports and
 * dismisses only when that callback passes true. Calibration reports and dismisses at once, while
 * rename reports but leaves the sheet open. Remove first asks for confirmation, then clears the
 * config and writes it back through setGranuleConfig. operation and granule are lateinit, so both
 * must be assigned before the view is built.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2

/**
 * 物料界面
 */
class GranuleSheetDialog : BaseSheetDialog() {

    lateinit var operation: SpreadCommandOperation
    lateinit var granule: SpreadCalibrationV2.GranuleConfig
    internal var mListener: ((Int) -> Unit)? = null
    /**
     * Action codes passed to mListener, one per button.
     */
    companion object {
        const val ACTION_USE = 0
        const val ACTION_CALIBRATION = 1
        const val ACTION_REMOVE = 2
        const val ACTION_RENAME = 3
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_dialog_bottom_sheet_spread_granule
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_name).also {
            it.text = granule.name
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_use).setOnClickListener {
            operation.setIndex(granule.index) {
                // When the callback passes false, nothing is reported and the sheet stays open.
                if (it) {
                    mListener?.invoke(ACTION_USE)
                    dismiss()
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_calibration).setOnClickListener {
            mListener?.invoke(ACTION_CALIBRATION)
            dismiss()
        }

        requireView().findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            showRemoveWarning()
        }

        requireView().findViewById<ImageButton>(R.id.btn_modify).setOnClickListener {
            // Unlike calibration, this does not dismiss, so the sheet is still shown while the
            // caller handles the rename.
            mListener?.invoke(ACTION_RENAME)
        }
    }

    /**
     * 显示移除警告弹窗
     */
    private fun showRemoveWarning() {
        // Only the yes button triggers removal; declining leaves the config untouched.
        Dialogs.warningYesNo(
            Res.getString(
                R.string.operation_spread_delete_confirm,
                granule.name
            )
        ).setOnYesClick {
            remove(granule)
        }.show(childFragmentManager)
    }

    /**
     * 删除此物料
     */
    private fun remove(configInfo: SpreadCalibrationV2.GranuleConfig) {
        // Removal keeps the same slot and index but writes an empty name and zeros into actual[0]
        // to actual[3], so actual must hold at least four entries.
        configInfo.apply {
            name = ""
            actual[0] = 0
            actual[1] = 0
            actual[2] = 0
            actual[3] = 0
        }
        operation.setGranuleConfig(configInfo, object : SpreadCommandOperation.OnGranuleEditListener {
            override fun onSucced() {
                mListener?.invoke(ACTION_REMOVE)
                KitUtil.showSuccessToast(R.string.operation_common_op_ok)
                dismiss()
            }

            // On failure the listener is not called and the sheet stays open.
            override fun onFail(e: Throwable) {
                KitUtil.showErrorToast(R.string.operation_common_op_fail)
            }
        })
    }


    fun setItemClickListener(lister: ((Int) -> Unit)?) {
        mListener = lister
    }
}

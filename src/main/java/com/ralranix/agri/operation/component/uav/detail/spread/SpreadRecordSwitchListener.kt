/*
 * Toggles the spreading fragment's shared recorder: checking the switch starts recording for the
 * fragment's uav, unchecking stops it, each followed by a success toast.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import com.xa.kit.widget.item.SwitchSaoItem
import com.ralranix.agri.operation.base.util.kit.KitUtil

private class SpreadRecordSwitchListener(private val spread: DetailFragmentSpread) :
    (SwitchSaoItem) -> Unit {
    override fun invoke(it: SwitchSaoItem) {
        if (it.checked) {
            spread.recorder.start(spread.uav)
            KitUtil.showSuccessToast("开始记录")
        } else {
            spread.recorder.stop()
            KitUtil.showSuccessToast("结束记录")
        }
    }
}

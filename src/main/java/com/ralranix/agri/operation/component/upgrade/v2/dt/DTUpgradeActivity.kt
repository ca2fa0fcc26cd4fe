/*
 * On its first resume, the activity reads a 4-byte address from the launching intent, builds a USB
 * endpoint and stores it in the shared upgrade context. It then shows the firmware list page. The
 * checker returned to the base class takes its endpoint from that context, so the endpoint must be
 * set before the checker is requested. Applying a choice in the list copies the items into the
 * context's selected list and switches to the progress page.
 */
package com.ralranix.agri.operation.component.upgrade.v2.dt

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.upgrade.v2.BaseUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint

class DTUpgradeActivity : BaseUpgradeActivity() {
    private lateinit var endpoint: IEndPoint
    private val upgradeContext = DTUpgradeContext()
    /**
     * Builds the endpoint and shows the list page on the first resume only; later resumes leave
     * the current page and endpoint as they are.
     */
    override fun onResume() {
        super.onResume()
        if (::endpoint.isInitialized) return

        val address = intent.getByteArrayExtra("ADDRESS")

        // Only an address of exactly 4 bytes is accepted; a missing or shorter or longer array
        // shows an error toast and closes the activity without creating the endpoint.
        if (address == null || address.size != 4) {

            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_370))

            finish()
            return
        }

        endpoint = UsbEndPoint(address)
        // The context's endpoint is lateinit, so getUpgradeChecker would throw if called before
        // this assignment.
        upgradeContext.endpoint = endpoint


        // 显示列表页面
        showListPage()
    }

    override fun getUpgradeChecker(): IUpgradeChecker {
        // Builds a fresh checker on each call, bound to whatever endpoint the context holds at
        // that moment.
        return DTUpgradeChecker(upgradeContext.endpoint)
    }

    override fun getUpgradeContext(): UpgradeContext {
        return upgradeContext
    }

    fun showListPage() {
        val page = UpgradeListFragment()

        page.onApplyListener = object : UpgradeListFragment.OnApplyListener {
            override fun onApply(items: List<FirmwareUpgradeInfo>) {

                // Clearing first makes a repeated apply replace the earlier selection rather than
                // append to it.
                upgradeContext.selected.clear()
                upgradeContext.selected.addAll(items)

                showPage(DTUpgradeProgressFragment())
            }
        }

        showPage(page)
    }
}

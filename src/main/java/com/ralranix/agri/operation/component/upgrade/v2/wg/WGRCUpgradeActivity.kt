/*
 * Wires the local XLink endpoint into a shared WGUpgradeContext and drives a two-page flow: a
 * firmware list page, then a progress page. Tapping apply copies the chosen items into the context
 * before the progress page is shown. getUpgradeChecker reads the lateinit endpoint, so it must not
 * be called before the first onResume.
 */
package com.ralranix.agri.operation.component.upgrade.v2.wg

import com.ralranix.agri.operation.component.upgrade.v2.BaseUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint

class WGRCUpgradeActivity : BaseUpgradeActivity() {

    /**
     * Stays uninitialized until the first onResume, and onResume relies on that to detect the
     * first resume.
     */
    private lateinit var endpoint: XLinkEndPoint

    private val upgradeContext = WGUpgradeContext()

    override fun onResume() {
        super.onResume()

        // Runs on every resume; the list page is shown only on the first resume.
        val firstResume = !::endpoint.isInitialized
        // This is reassigned on every resume, so the context always holds the current
        // XLinkEndPoint.local.
        endpoint = XLinkEndPoint.local
        upgradeContext.endpoint = endpoint
        if (firstResume) {
            showListPage()
        }
    }

    override fun getUpgradeChecker(): IUpgradeChecker {
        // Each call builds a new checker bound to the endpoint.
        return WGRCUpgradeChecker(endpoint)
    }

    override fun getUpgradeContext(): UpgradeContext {
        return upgradeContext
    }

    /**
     * 显示列表
     */
    fun showListPage() {
        val fragment = UpgradeListFragment()
        fragment.onApplyListener = object : UpgradeListFragment.OnApplyListener {
            override fun onApply(items: List<FirmwareUpgradeInfo>) {
                // Clearing first makes a repeated apply replace the selection instead of appending
                // duplicates.
                upgradeContext.selected.clear()
                upgradeContext.selected.addAll(items)

                val fragmentP = WGRCUpgradeProgressFragment()
                showPage(fragmentP)
            }
        }
        showPage(fragment)
    }
}

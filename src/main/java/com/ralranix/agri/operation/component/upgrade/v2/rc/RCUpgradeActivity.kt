/*
 * Runs the remote-controller firmware upgrade screens. It gives the base activity an
 * RCUpgradeChecker and one RCUpgradeContext that lives as long as the activity. It stores the
 * device type from the launching intent in that context and shows the list page once. When the
 * user applies a selection, the chosen items are copied into the shared context before the
 * progress page replaces the list, so the progress fragment can read them from there.
 */
package com.ralranix.agri.operation.component.upgrade.v2.rc

import com.ralranix.agri.operation.component.upgrade.v2.BaseUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

class RCUpgradeActivity: BaseUpgradeActivity() {

    private val upgradeContext = RCUpgradeContext()

    /**
     * Keeps later resumes, such as a return from another screen, from pushing a second list page.
     */
    private var listPageShown = false

    override fun getUpgradeChecker(): IUpgradeChecker = RCUpgradeChecker()

    override fun getUpgradeContext(): UpgradeContext = upgradeContext

    override fun onResume() {
        super.onResume()
        // Read on every resume, with 4100 when the extra is absent; the list page is shown only on
        // the first resume.
        upgradeContext.deviceType = intent.getIntExtra("DEVICE_TYPE", 4100)
        if (!listPageShown) {
            listPageShown = true
            showListPage()
        }
    }

    fun showListPage() {
        val fragment = UpgradeListFragment().apply {
            onApplyListener = object : UpgradeListFragment.OnApplyListener {
                override fun onApply(items: List<FirmwareUpgradeInfo>) {
                    // Clearing first means that applying again replaces the earlier selection
                    // rather than adding to it.
                    upgradeContext.selected.clear()
                    upgradeContext.selected.addAll(items)
                    showPage(RCUpgradeProgressFragment())
                }
            }
        }
        showPage(fragment)
    }

}

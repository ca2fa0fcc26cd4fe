/*
 * Runs the firmware upgrade flow for one UAV. Each resume finds the UAV named by the "SN" intent
 * extra and stores it in the shared UavUpgradeContext. On the first resume it shows the selection
 * list, and the list's apply callback passes the chosen items to a progress page through that same
 * context. The checker it supplies is built from the UAV stored there.
 */
package com.ralranix.agri.operation.component.upgrade.v2.uav

import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.upgrade.v2.BaseUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment

class UavUpgradeActivity : BaseUpgradeActivity() {

    /**
     * Returned by getUpgradeContext. onResume sets its uav, and the list page's apply callback
     * fills its selected list.
     */
    private val upgradeContext = UavUpgradeContext()

    /**
     * Stays true across later resumes, so the list page is pushed only once.
     */
    private var listPageShown = false

    override fun onResume() {
        super.onResume()
        // The UAV is looked up again on every resume. If no registered UAV matches the extra, a
        // toast is shown and the activity finishes before any page appears; a missing extra gives
        // a null sn, which matches only a UAV whose sn is null.
        val sn = intent.getStringExtra("SN")
        val uav = UavManager.getAll().firstOrNull { it.sn == sn }
        if (uav == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_256))
            finish()
            return
        }
        upgradeContext.uav = uav
        if (!listPageShown) {
            listPageShown = true
            showListPage()
        }
        // The emulator runs only while the activity is in the foreground: it is started here and
        // stopped in onPause.
        if (AppConfig.isUserEmulatorEnabled()) {
            AppEmulatorManager.startEmulator(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (AppConfig.isUserEmulatorEnabled()) {
            AppEmulatorManager.stopEmulator()
        }
    }

    /**
     * A new checker is built on each call from the context's uav, so onResume must have set it
     * first; reading the lateinit property before that throws.
     */
    override fun getUpgradeChecker(): IUpgradeChecker {
        return UavUpgradeChecker(upgradeContext.uav)
    }

    override fun getUpgradeContext(): UpgradeContext {
        return upgradeContext
    }

    fun showListPage() {
        val listFragment = UpgradeListFragment()
        listFragment.onApplyListener = object : UpgradeListFragment.OnApplyListener {
            override fun onApply(items: List<FirmwareUpgradeInfo>) {
                // The new choice replaces any earlier selection instead of adding to it.
                upgradeContext.selected.clear()
                upgradeContext.selected.addAll(items)
                showPage(UavUpgradeProgressFragment())
            }
        }
        showPage(listFragment)
    }
}

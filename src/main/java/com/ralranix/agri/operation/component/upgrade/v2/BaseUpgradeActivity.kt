package com.ralranix.agri.operation.component.upgrade.v2

import androidx.fragment.app.Fragment
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseActivity

/**
 * The frame of every firmware upgrade screen: one page at a time (list, progress, result) in one
 * container. A subclass gives the context and the checker of its device.
 */
abstract class BaseUpgradeActivity : BaseActivity(), IFirmwareUpgradeController {

    override fun getLayoutId(): Int = R.layout.operation_activity_firmware_upgrade

    fun showPage(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.vg_upgrade_content, fragment)
            .commitAllowingStateLoss()
    }

    override fun requestExit() {
        finish()
    }

    override fun showResultPage(icon: Int, title: String, description: String) {
        showPage(UpgradeResultFragment.create(icon, title, description))
    }
}

/*
 * Handles an upgrade screen for a device reached over USB. On the first resume it reads a
 * byte-array address from the intent. A missing address, or one that is not 4 bytes long, shows an
 * error toast and finishes. Otherwise the activity builds one endpoint and shares it with the
 * upgrade context and the checker, then shows the list page. Applying a selection on the list page
 * replaces the context's selected items and moves to the progress page.
 */
package com.ralranix.agri.operation.component.upgrade.v2.xrtk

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

/**
 * Reads the device address from the intent on the first resume. The list page is only shown after the
 * endpoint is built.
 */
class XRTKUpgradeActivity : BaseUpgradeActivity() {

    private lateinit var endpoint: IEndPoint
    private val upgradeContext = XRTKUpgradeContext()

    override fun onResume() {
        super.onResume()
        // Later resumes return here, so the endpoint is not rebuilt and a second list page is not
        // pushed.
        if (::endpoint.isInitialized) return
        val address = intent.getByteArrayExtra("ADDRESS")
        var err = false
        if (address == null){
            err = true
        }else if(address.size!=4){
            err = true
        }
        // Both the null case and the wrong-length case end here; finish is followed by return so
        // no code below touches the endpoint.
        if(err) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_224))
            finish()
            return
        }

        // The non-null assertion holds because a null address has already set err and returned.
        endpoint = UsbEndPoint(address!!)
        upgradeContext.endpoint = endpoint
        showListPage()
    }

    /**
     * This reads the lateinit endpoint, so it must run only after onResume has assigned it;
     * reading it earlier throws.
     */
    override fun getUpgradeChecker(): IUpgradeChecker {
        return XRTKUpgradeChecker(endpoint)
    }

    override fun getUpgradeContext(): UpgradeContext {
        return upgradeContext
    }

    fun showListPage(){
        val upgradeFragment = UpgradeListFragment()
        upgradeFragment.onApplyListener = object : UpgradeListFragment.OnApplyListener {
            override fun onApply(items: List<FirmwareUpgradeInfo>) {
                // Clearing before addAll means a repeated apply replaces the earlier selection
                // instead of appending to it.
                upgradeContext.selected.clear()
                upgradeContext.selected.addAll(items)
                val progress = XRTKUpgradeProgressFragment()
                showPage(progress)
            }

        }
        showPage(upgradeFragment)
    }
}

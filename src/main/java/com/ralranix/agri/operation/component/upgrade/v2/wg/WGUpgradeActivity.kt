/*
 * Runs the device upgrade screen. On the first resume it reads a four-byte address and a device
 * type from the intent, builds one endpoint, stores it in the shared upgrade context and shows the
 * list page. When the list reports applied items, they replace the context's selection and the
 * progress page is shown. The checker and the context both rely on onResume having set the
 * endpoint.
 */
package com.ralranix.agri.operation.component.upgrade.v2.wg

import android.util.Log
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.upgrade.v2.BaseUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import java.net.InetAddress

class WGUpgradeActivity : BaseUpgradeActivity() {

    private val upgradeContext = WGUpgradeContext()
    private lateinit var endpoint: IEndPoint

    override fun onResume() {
        super.onResume()
        // Setup runs once; later resumes keep the current endpoint and page.
        if (::endpoint.isInitialized) return
        val address = intent.getByteArrayExtra("ADDRESS")
        // Only exactly four bytes are accepted, so getByAddress always yields an IPv4 address;
        // anything else closes the screen with an error toast.
        if (address == null || address.size != 4) {
            KitUtil.showErrorToast("WG通信参数无效，无法检查升级")
            finish()
            return
        }
        val byAddress = InetAddress.getByAddress(address)
        Log.d("DEBUG", "address ${byAddress.hostAddress}")
        // A missing type reads as -1 and takes the USB branch.
        val type = intent.getIntExtra("DEVICE_TYPE", -1)
        if (type == 0x1007) {
            endpoint = XLinkEndPoint.getLocal()
        } else {
            endpoint = UsbEndPoint(address)
        }
        upgradeContext.endpoint = endpoint

        showListPage()
    }

    override fun getUpgradeChecker(): IUpgradeChecker {
        // Reading the lateinit endpoint before onResume has set it throws.
        return WGUpgradeChecker(endpoint)
    }

    override fun getUpgradeContext(): UpgradeContext {
        return upgradeContext
    }

    fun showListPage() {
        val fragment = UpgradeListFragment()
        fragment.onApplyListener = object : UpgradeListFragment.OnApplyListener {
            override fun onApply(items: List<FirmwareUpgradeInfo>) {
                // Clearing first makes each apply replace the previous selection rather than add
                // to it.
                upgradeContext.selected.clear()
                upgradeContext.selected.addAll(items)
                showPage(WGUpgradeProgressFragment())
            }
        }
        showPage(fragment)
    }
}

package com.xa.kit.widget.rc

/**
 * Keeps the hotspot name and password that the user entered on the controller page's RC and
 * redraws the page.
 */
class HotspotConfigDialogListener(private val fragment: BaseRCDetailFragment) : WifiSsidPasswordDialog.OnConfirmListener {
    override fun onConfirm(dialog: WifiSsidPasswordDialog, ssid: String, password: String) {
        fragment.rc.xlink.hotspotSSID = ssid
        fragment.rc.xlink.hotspotPassword = password
        if (fragment.view != null) {
            fragment.onUIUpdated()
        }
    }
}

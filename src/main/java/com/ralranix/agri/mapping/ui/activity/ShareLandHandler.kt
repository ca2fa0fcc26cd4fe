/*
 * Receives the string from a share request and shares the land as a mini program through WXHelper.
 * The share is titled with the share label plus the land name and carries the bytes of a raw image
 * resource.
 */
package com.ralranix.agri.mapping.ui.activity

import com.xa.xdk.common.WXHelper
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.Land

class ShareLandHandler(
    private val activity: LandsActivity, private val loadingDialog: LoadingDialog,
    private val land: Land
) :
    (String?) -> Unit {
    override fun invoke(p1: String?) {
        if (loadingDialog.isAdded) {
            loadingDialog.dismiss()
        }
        // A null string stops here with no message, after the loading dialog is already gone.
        p1 ?: return
        if (WXHelper.isWXAppInstalled()) {
            activity.resources.openRawResource(R.raw.base_bg_wx_share_field).use {
                val bytes = it.readBytes()
                WXHelper.shareMiniProgram(
                    p1,
                    "${activity.getString(R.string.mapping_lands_share_land)} ${land.name}",
                    land.name,
                    bytes
                )
            }

        } else {
            // When the app is not installed, the error toast is posted through runOnMainThread
            // instead.
            activity.kit.runOnMainThread(Runnable {
                activity.kit.showToast(activity.getString(R.string.mapping_lands_share_error_wx_not_install))
            })
        }
    }
}

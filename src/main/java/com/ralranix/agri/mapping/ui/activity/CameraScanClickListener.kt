/*
 * Asks for the camera runtime permission on click and, once it is granted, starts a QR scan whose
 * result is shown in a toast; a denial shows a toast instead.
 */
package com.ralranix.agri.mapping.ui.activity

import android.view.View
import com.ralranix.agri.qrcode.QRCodeScan
import com.yanzhenjie.permission.AndPermission

/**
 * 相机扫码按钮点击：申请相机权限后打开扫码界面
 */
class CameraScanClickListener(private val activity: LandsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The rationale callback calls execute() at once, so the request goes ahead without
        // explaining anything to the user.
        AndPermission.with(activity)
            .runtime()
            .permission("android.permission.CAMERA")
            .rationale { _, _, executor -> executor.execute() }
            .onGranted {
                QRCodeScan().startScan(activity)
                    .onScan { result ->
                        activity.kit.showToast("扫描:$result")
                    }
            }
            .onDenied {
                activity.kit.showToast("无权限打开相机")
            }
            .start()
    }
}

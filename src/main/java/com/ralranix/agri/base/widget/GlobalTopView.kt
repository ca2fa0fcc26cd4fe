/*
 * Shows a stored view as a floating overlay window on top of other apps. attach first asks for the
 * overlay permission through AndPermission, and only the granted callback adds the view to the
 * WindowManager, so the view appears later and not during the call. viewAdded records a successful
 * add so that detach removes only a view that was actually attached. The view must be set with
 * setView before attach, because attach quietly does nothing without it.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class GlobalTopView {
    private var viewAdded = false
    private var view: View? = null

    fun setView(view: View) {
        this.view = view
    }

    fun attach(context: Context) {
        if (view == null) {
            return
        }
        AndPermission.with(context)
                .overlay()
                .onGranted(object : Action<Void> {
                    override fun onAction(data: Void?) {
                        // Even after the grant callback, Android 6.0 and newer check
                        // canDrawOverlays again. If the permission is missing, a toast is shown
                        // and the view is not added.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 6.0 才用动态权限
                            if (Settings.canDrawOverlays(context)) {
                                attachView(context)
                            } else {
                                Toast.makeText(context, "no system overlay permission",
                                        Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            attachView(context)
                        }
                        // This log line runs whether or not the view was attached.
                        Log.d("XYQ", "添加模拟器悬浮")
                    }
                })
                .onDenied(object : Action<Void> {
                    override fun onAction(data: Void?) {
                        Toast.makeText(context, "denied system overlay permission",
                                Toast.LENGTH_SHORT).show()
                    }
                })
                .start()

    }

    private fun attachView(context: Context) {
        val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val wmParams = WindowManager.LayoutParams()

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Android 8.0 and newer take the application-overlay window type, and older versions take
        // the phone type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
        //设置flags
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or 0x00000020

        //设置透明度
        wmParams.format = PixelFormat.TRANSLUCENT

        // The wrap-content window sits at the top of the screen, centred horizontally.
        wmParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        windowManager.addView(view, wmParams)
        viewAdded = true
    }

    /**
     * Any exception from removeView is printed and then swallowed, so detach never throws.
     */
    fun detach(context: Context) {
        try {
            if (view != null && viewAdded) {
                val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.removeView(view)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Holds two app-level helpers: reading the installed version name and relaunching the home screen.
 * getAppVersion looks up this package's own PackageInfo and returns an empty string when the
 * lookup fails.
 */
package com.ralranix.agri.operation.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits

object AppUtil {

    fun getAppVersion(context: Context): String {
        val pm: PackageManager = context.getPackageManager()
        try {
            val info: PackageInfo = pm.getPackageInfo(context.getPackageName(), 0)
            return info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    fun restartApp(activity: Activity?) {
        if (activity != null) {
            activity.finish()
            // The unit helpers are re-initialized with the application from KitUtil before
            // HomeActivity starts in a new task; a null activity only shows an error toast.
            AreaUnits.init(KitUtil.app)
            LengthUnits.init(KitUtil.app)
            VolumeUnits.init(KitUtil.app)
            SpeedUnits.init(KitUtil.app)
            val intent = Intent(activity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } else {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_46))
        }
    }
}

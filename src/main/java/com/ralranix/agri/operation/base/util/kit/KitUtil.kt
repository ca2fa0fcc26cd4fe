/*
 * Implements IKit as a singleton that must receive the Application through init before use. Every
 * string lookup, toast, dimension, density and version query goes through the app getter, which
 * throws if init was never called. Resource-id overloads resolve the string and delegate to the
 * text versions. Speech goes to the default TTSManager and sound effects to SoundEffectUtil.
 */
package com.ralranix.agri.operation.base.util.kit

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import com.ralranix.agri.operation.base.util.SoundEffectUtil
import com.dorravia.support.tts.TTSManager
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.Unit
import com.dorravia.support.unit.VolumeUnits
import es.dmoral.toasty.Toasty

object KitUtil : IKit {

    /**
     * Stays null until init sets it, so app throws until then.
     */
    private var application: Application? = null

    const val TAG = "KitUtil"

    fun init(app: Application) {
        application = app
    }

    override val app: Application
        get() = application ?: throw NullPointerException("KitUtil must preDeploy!")

    /**
     * Null messages are dropped silently; others are logged at debug level and passed to Toasty
     * with a duration value of 500, while errors use Toast.LENGTH_LONG.
     */
    override fun showToast(message: String?) {
        if (message == null) return
        Log.d(TAG, message)
        Toasty.normal(app, message, 500).show()
    }

    override fun showToast(stringResId: Int) {
        showToast(app.getString(stringResId))
    }

    override fun showSuccessToast(message: String?) {
        if (message == null) return
        Log.d(TAG, message)
        Toasty.success(app, message, 500).show()
    }

    override fun showSuccessToast(stringResId: Int) {
        showSuccessToast(app.getString(stringResId))
    }

    /**
     * Error messages are logged at error level and shown with the long toast duration, unlike the
     * other toasts.
     */
    override fun showErrorToast(message: String?) {
        if (message == null) return
        Log.e(TAG, message)
        Toasty.error(app, message, Toast.LENGTH_LONG).show()
    }

    override fun showErrorToast(stringResId: Int) {
        showErrorToast(app.getString(stringResId))
    }

    override fun speak(message: String) {
        TTSManager.getDefault().speak(message)
    }

    override fun speakAndSound(message: String, soundEffectId: Int) {
        speak(message)
        sound(soundEffectId)
    }

    override fun sound(soundEffectId: Int) {
        SoundEffectUtil.play(soundEffectId)
    }

    /**
     * The immediately flag is passed unchanged to the default TTSManager.
     */
    override fun speak(message: String, immediately: Boolean) {
        TTSManager.getDefault().speak(message, immediately)
    }

    override fun speak(stringResId: Int) {
        speak(app.getString(stringResId))
    }

    override fun speakAndSound(stringResId: Int, soundEffectId: Int) {
        speak(stringResId)
        sound(soundEffectId)
    }

    /**
     * Reads the version name from the package info of the app's own package; if that lookup throws
     * NameNotFoundException, the stack trace is printed and an empty string is returned.
     */
    override val version: String
        get() {
            val packageManager = app.packageManager
            var versionName = ""
            try {
                versionName = packageManager.getPackageInfo(app.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionName
        }

    /**
     * Same lookup as version but for the integer versionCode, with 0 returned when the package is
     * not found.
     */
    override val versionCode: Int
        get() {
            val packageManager = app.packageManager
            var versionCode = 0
            try {
                versionCode = packageManager.getPackageInfo(app.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionCode
        }

    /**
     * Returns the dimension already converted to pixels, as Resources.getDimension does.
     */
    override fun getDimens(resId: Int): Float {
        return app.resources.getDimension(resId)
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, so positive values round to the
     * nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    fun dp2px(dp: Float): Int {
        val scale = app.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Each unit method returns the getDefault() value of the matching units class, read again on
     * every call.
     */
    override fun areaUnit(): Unit {
        return AreaUnits.getDefault()
    }

    override fun lengthUnit(): Unit {
        return LengthUnits.getDefault()
    }

    override fun volumeUnit(): Unit {
        return VolumeUnits.getDefault()
    }

    override fun speedUnit(): Unit {
        return SpeedUnits.getDefault()
    }
}

/*
 * Declares the app-wide helper contract for user feedback and resources: toasts, spoken messages,
 * sound effects, app version data, dimensions and the current display units. Each toast, speak and
 * speakAndSound method has a matching string-resource overload.
 */
package com.ralranix.agri.operation.base.util.kit

import android.app.Application
import com.dorravia.support.unit.Unit

/**
 * Unit in the four unit methods is the imported measurement-unit type, not Kotlin's Unit, because
 * an explicit import takes precedence over the default one.
 */
interface IKit {

    val app: Application

    val version: String

    val versionCode: Int

    fun showToast(message: String?)

    fun showToast(stringResId: Int)

    fun showSuccessToast(message: String?)

    fun showSuccessToast(stringResId: Int)

    fun showErrorToast(message: String?)

    fun showErrorToast(stringResId: Int)

    fun speak(message: String)

    fun speak(message: String, immediately: Boolean)

    fun speak(stringResId: Int)

    fun speakAndSound(message: String, soundEffectId: Int)

    fun speakAndSound(stringResId: Int, soundEffectId: Int)

    fun sound(soundEffectId: Int)

    fun getDimens(resId: Int): Float

    /**
     * 仪表单位中的面积单位，用于显示面积数据
     */
    fun areaUnit(): Unit

    /**
     * 仪表单位中的长度单位，用于显示长度数据
     */
    fun lengthUnit(): Unit

    /**
     * 仪表单位中的农药单位，用于显示体积数据
     */
    fun volumeUnit(): Unit

    /**
     * 仪表单位中的速度单位，用于显示速度数据
     */
    fun speedUnit(): Unit

}

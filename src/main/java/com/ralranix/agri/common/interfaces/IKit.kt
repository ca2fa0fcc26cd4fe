package com.ralranix.agri.common.interfaces

import com.ralranix.agri.common.utils.UIHelper

/**
 * What a screen offers its code: toasts, speech, the main thread, logging and resources.
 */
interface IKit {
    val uiHelper: UIHelper

    fun showToast(message: String?)

    fun showToast(stringResId: Int)

    fun speak(message: String)

    fun runOnMainThread(runnable: Runnable)

    fun runDelay(runnable: Runnable, delay: Long)

    fun log(message: String)

    fun log(tag: String, message: String)
}

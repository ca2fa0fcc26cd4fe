/*
 * Factory shortcuts that each create a new loading, OK or Yes/No dialog with a status icon and a
 * message given as text or as a string resource. Each function chains setters on the new instance
 * and returns their result.
 */
package com.ralranix.agri.base.widget.dialog

import androidx.annotation.StringRes

import com.xa.xdk.R

object Dialogs {

    val IC_WARNING = R.drawable.base_ic_status_warning_large
    val IC_SUCCESS = R.drawable.base_ic_status_success_large
    val IC_ERROR = R.drawable.base_ic_status_error_large
    /**
     * Failure and error dialogs use the same drawable.
     */
    val IC_FAILURE = R.drawable.base_ic_status_error_large

    fun loading(message: String) = LoadingDialog().setMessage(message)
    /**
     * Called with no argument, this overload supplies the default loading string.
     */
    fun loading(@StringRes message: Int = R.string.base_dialog_loading) = LoadingDialog().setMessage(message)

    fun successOK(@StringRes message: Int) = OKDialog().setIcon(IC_SUCCESS).setMessage(message)
    /**
     * A no-argument successOK call resolves here, to an empty message, because the resource
     * overload has no default; the other no-argument OK and YesNo calls pick the resource overload
     * with 0.
     */
    fun successOK(message: String = "") = OKDialog().setIcon(IC_SUCCESS).setMessage(message)
    fun failureOK(@StringRes message: Int = 0) = OKDialog().setIcon(IC_FAILURE).setMessage(message)
    fun failureOK(message: String) = OKDialog().setIcon(IC_FAILURE).setMessage(message)
    fun errorOK(@StringRes message: Int = 0) = OKDialog().setIcon(IC_ERROR).setMessage(message)
    fun errorOK(message: String) = OKDialog().setIcon(IC_ERROR).setMessage(message)
    fun warningOK(@StringRes message: Int = 0) = OKDialog().setIcon(IC_WARNING).setMessage(message)
    fun warningOK(message: String) = OKDialog().setIcon(IC_WARNING).setMessage(message)

    fun warningYesNo(@StringRes message: Int = 0) = YesNoDialog().setIcon(IC_WARNING).setMessage(message)
    fun warningYesNo(message: String) = YesNoDialog().setIcon(IC_WARNING).setMessage(message)
}

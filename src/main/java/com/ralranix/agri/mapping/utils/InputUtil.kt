/*
 * Hides and shows the soft keyboard through the InputMethodManager system service; a missing
 * activity, focus target or service makes the call do nothing.
 */
package com.ralranix.agri.mapping.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputUtil {

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    fun hideSoftInputFromWindow(activity: Activity?) {
        activity ?: return
        // With nothing focused, the decor view's token is used; hiding goes by window token, so
        // any view of that window will do.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

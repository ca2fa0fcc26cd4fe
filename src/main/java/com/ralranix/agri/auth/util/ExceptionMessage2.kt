package com.ralranix.agri.auth.util

import android.content.Context
import com.ralranix.agri.common.exception.message.ExceptionMessage

/**
 * The text shown for a failed sign-in: the app's message for the error.
 */
object ExceptionMessage2 {
    fun getErrorMsg(context: Context, e: Throwable): String {
        return ExceptionMessage.getMessage(e)
    }
}

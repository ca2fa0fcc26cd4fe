/*
 * Checks how AuthErrorHandler splits errors: one carrying an AuthApiException, even nested as a
 * cause, opens a ReLoginDialogFragment instead of reaching the failure callback, and the dialog's
 * success or cancel then decides whether the retry runs or the first error is reported. Errors of
 * other kinds, or a handler given no fragment manager, go straight to the failure callback with no
 * dialog.
 */
package com.ralranix.agri.auth.util

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.auth.ui.ReLoginDialogFragment
import com.ralranix.agri.common.AppException
import com.ralranix.cloud.agri.exception.AuthApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthErrorHandlerTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Null when no dialog was added, which lets the second test assert that none appeared.
     */
    private fun reLoginDialog() = activity.supportFragmentManager.fragments.filterIsInstance<ReLoginDialogFragment>().firstOrNull()

    @Test
    fun aRejectedTokenAsksForThePasswordAndARetryFollowsTheReLogin() {
        val failures = mutableListOf<Throwable>()
        var retried = 0
        // the token error comes wrapped, as the battery unlock and the device list hand it on
        val error = AppException(1, "unlock failed", RuntimeException(AuthApiException(4302, "")))
        // The AuthApiException sits two causes deep, under a RuntimeException inside the
        // AppException, so the handler has to walk the cause chain to find it.
        AuthErrorHandler(activity.supportFragmentManager) { failures.add(it) }.reLoginSuccess { retried++ }.check(error)
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = reLoginDialog()!!
        // While the dialog is open nothing is reported as a failure.
        assertTrue(failures.isEmpty())
        dialog.onSuccess()
        assertEquals(1, retried)

        // a cancelled re-login reports the first error
        AuthErrorHandler(activity.supportFragmentManager) { failures.add(it) }.check(AuthApiException(4301, ""))
        shadowOf(Looper.getMainLooper()).idle()
        reLoginDialog()!!.reLoginCallBack!!.onCancelled()
        // Exactly one failure is expected: the cancelled handler's original error, code 4301.
        assertEquals(4301, (failures.single() as AuthApiException).code)
    }

    @Test
    fun anyOtherErrorGoesToTheFallbackWithoutADialog() {
        val failures = mutableListOf<Throwable>()
        val error = RuntimeException("no network")
        // The retry action throws, so the test would fail if the handler ran it for this plain
        // error.
        AuthErrorHandler(activity.supportFragmentManager) { failures.add(it) }.reLoginSuccess { throw AssertionError() }.check(error)
        // no fragment manager (the screen is gone): even a token error falls back
        AuthErrorHandler(null) { failures.add(it) }.check(AuthApiException(4303, ""))
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(reLoginDialog())
        // Failures arrive in the order of the check calls, so the first entry is the very object
        // passed in.
        assertSame(error, failures[0])
        assertEquals(2, failures.size)
    }
}

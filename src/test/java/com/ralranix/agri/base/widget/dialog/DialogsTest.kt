/*
 * Exercises four dialog fragments on a bare FragmentActivity: the OK dialog's message and action,
 * the yes/no dialog's no action on cancel and on the back key, the loading dialog's live message,
 * and the edit-text dialog handing its text to the listener. Each builder chain ends in show(),
 * which returns the fragment; the test then idles the main looper so the transaction commits and
 * requireView() works.
 */
package com.ralranix.agri.base.widget.dialog

import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.xa.xdk.R
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private fun activity(): FragmentActivity {
        // Res is initialised with the application on every call, before the activity and any
        // dialog are built.
        Res.init(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun okDialogShowsItsMessageAndRunsTheActionOnOk() {
        val activity = activity()
        var clicked = false
        val dialog = OKDialog().setIcon(R.drawable.base_ic_status_success_large).setMessage("saved").setOnOkClick { clicked = true }.show(activity.supportFragmentManager)
        // show() commits its transaction asynchronously, so without this idle the view would not
        // exist yet.
        ShadowLooper.idleMainLooper()
        val view = dialog.requireView()
        assertEquals("saved", view.requireViewById<TextView>(R.id.tv_message).text.toString())
        view.requireViewById<Button>(R.id.btn_yes).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(clicked)
        // Pressing OK both runs the action and removes the fragment.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun yesNoDialogRunsTheNoActionWhenCancelled() {
        val activity = activity()
        var no = false
        val dialog = YesNoDialog().setMessage("delete?").setOnNoClick { no = true }.show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        // as an outside tap does
        dialog.requireDialog().cancel()
        ShadowLooper.idleMainLooper()
        // Cancelling counts as pressing no: the no action runs and the fragment is removed.
        assertTrue(no)
        assertFalse(dialog.isAdded)
        // and as the back key does
        no = false
        // A new dialog is needed because the first one was dismissed and removed.
        val second = YesNoDialog().setMessage("delete?").setOnNoClick { no = true }.show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        // Only a key-down event is sent; the test expects that alone to cancel the dialog.
        second.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertTrue(no)
        assertFalse(second.isAdded)
    }

    @Test
    fun loadingDialogUpdatesItsMessageWhileShown() {
        val activity = activity()
        val dialog = LoadingDialog().setMessage("first").show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        // The new text is expected on screen at once, with no looper idle between setting it and
        // reading it.
        dialog.message = "42 %"
        assertEquals("42 %", dialog.requireView().requireViewById<TextView>(R.id.tv_message).text.toString())
        // A DialogFragment that is not cancelable ignores back and outside taps, so only code can
        // close it.
        assertFalse(dialog.isCancelable)
    }

    @Test
    fun editTextDialogHandsTheTypedTextToTheListener() {
        val activity = activity()
        var applied: String? = null
        val dialog = EditTextDialog().apply {
            title = "Altitude"
            text = "12.5"
        }.setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    applied = text
                }
            }).show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        dialog.requireView().requireViewById<Button>(R.id.btn_yes).performClick()
        // With nothing typed, the listener receives the preset text "12.5".
        assertEquals("12.5", applied)
    }
}

/*
 * Shows a one-page XHintBuilder dialog under the tag "hint", recreates the activity as a
 * configuration change would, and expects no fragment with that tag afterwards. Res is initialised
 * first. Idling the main looper after showing and after recreating lets the pending fragment
 * transactions run before the lookup.
 */
package com.xa.xdk.widget.hint

import androidx.fragment.app.FragmentActivity
import com.xa.xdk.common.Res
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class XHintDialogTest {

    @Test
    fun aHintShownWhileItsActivityIsRecreatedCloses() {
        Res.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        XHintBuilder().addPage(XHintPage()).dialog().show(controller.get().supportFragmentManager, "hint")
        ShadowLooper.idleMainLooper()
        // as on a rotation: the system makes the dialog again, without its builder
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("hint"))
    }
}

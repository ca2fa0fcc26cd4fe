/*
 * Builds a SlidingMenuFragment in a plain AppCompatActivity from the shared NavItemConfig maps
 * plus its own creation block, then checks what it lists and what taps do. NavItemConfig is
 * global, so clear runs both before and after each test. Items come from item, whose callback
 * records the tapped title in clicked. The fragment's close listener increments closed, so taps
 * that run no callback can still be counted.
 */
package com.ralranix.agri.navigation.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralranix.agri.app.R
import com.ralranix.agri.navigation.OnNavItemCallback
import com.ralranix.agri.navigation.config.NavItemConfig
import com.ralranix.agri.navigation.model.NavItem
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SlidingMenuFragmentTest {

    private val clicked = mutableListOf<String>()

    /**
     * generateViewId gives each item a fresh id, so setCurrentModule(home.id) matches only the
     * home item.
     */
    private fun item(title: String, popup: Boolean) = NavItem(View.generateViewId(), title, popup, object : OnNavItemCallback {
        override fun onClick(context: Context, navItem: NavItem) {
            clicked.add(navItem.title)
        }
    })

    @Before
    @After
    fun clear() {
        NavItemConfig.navItems.clear()
        NavItemConfig.secondNavItems.clear()
    }

    @Test
    fun listsTheConfiguredItemsAndRunsTheTappedOneExceptTheCurrentModule() {
        val home = item("Operation", false)
        NavItemConfig.navItems["home"] = home
        NavItemConfig.navItems["lands"] = item("Lands", false)
        NavItemConfig.secondNavItems["settings"] = item("Settings", true)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var closed = 0
        val menu = SlidingMenuFragment()
        menu.onCloseListener { closed++ }
        menu.onSlidingMenuCreate {
            setUserName("Ann")
            addSecondModule(item("Emulator", true))
            setCurrentModule(home.id)
        }
        menu.setOnCreateFooter { it.addView(NavVersionItemView.create(it.context)) }
        // commitNow attaches the fragment at once; the idle then runs work it posted while
        // creating its views.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, menu).commitNow()
        ShadowLooper.idleMainLooper()

        val view = menu.requireView()
        val modules = view.findViewById<LinearLayout>(R.id.navigation_vg_modules)!!
        val second = view.findViewById<LinearLayout>(R.id.navigation_vg_second_modules)!!
        // The expected order follows insertion into the maps, with the item added in
        // onSlidingMenuCreate placed after the configured second items.
        assertEquals(listOf("Operation", "Lands"), (0 until modules.childCount).map { (modules.getChildAt(it) as TextView).text.toString() })
        assertEquals(listOf("Settings", "Emulator"), (0 until second.childCount).map { (second.getChildAt(it) as TextView).text.toString() })
        assertEquals("Ann", view.findViewById<TextView>(R.id.navigation_tv_user_name)!!.text.toString())
        assertTrue(modules.getChildAt(0)!!.isSelected)
        // The one footer child is the version view added by setOnCreateFooter.
        assertEquals(1, view.findViewById<LinearLayout>(R.id.navigation_vg_footer)!!.childCount)

        // Tapping the current module runs no callback but still closes the menu: clicked gets only
        // Lands and Settings, while closed reaches 3 for three taps.
        modules.getChildAt(0).performClick()
        modules.getChildAt(1).performClick()
        second.getChildAt(0).performClick()
        assertEquals(listOf("Lands", "Settings"), clicked)
        assertEquals(3, closed)
    }
}

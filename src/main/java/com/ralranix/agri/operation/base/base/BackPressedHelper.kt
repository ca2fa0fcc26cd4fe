/*
 * Routes a back press down a fragment tree and detects a quick second press. handle offers the
 * press to a manager's fragments from last to first, where a visible IHandleBackPressed may
 * consume it, then pops the back stack, returning false if nothing took it.
 */
package com.ralranix.agri.operation.base.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class BackPressedHelper {
    companion object {
        var lastBackPressedTime: Long = 0L
        var doubleBackPressedTimeout = 2000

        fun handle(activity: FragmentActivity): Boolean {
            return handle(activity.supportFragmentManager)
        }

        fun handle(fragment: Fragment): Boolean {
            return handle(fragment.childFragmentManager)
        }

        fun handle(fm: FragmentManager): Boolean {
            if (fm.fragments.isEmpty()) {
                return false
            }
            fm.fragments.reversed().forEach { fragment ->
                if (isHandleBackPressed(fragment)) {
                    return true
                }
            }
            if (fm.backStackEntryCount > 0) {
                fm.popBackStack()
                return true
            }
            return false
        }

        private fun isHandleBackPressed(it: Fragment) =
                it.isVisible && it is IHandleBackPressed && it.onBackPressed()


        fun handleDoubleBackPressed(): Boolean {
            val now = System.currentTimeMillis()
            // A press more than doubleBackPressedTimeout ms after the recorded one records the
            // time and returns false. For example, presses 1500 ms apart return true and 2500 ms
            // apart false; a true result keeps the old time.
            return if ((now - lastBackPressedTime) > doubleBackPressedTimeout) {
                lastBackPressedTime = System.currentTimeMillis()
                false
            } else {
                true
            }
        }
    }
}

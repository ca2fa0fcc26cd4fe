/*
 * Handles a failed save-to-personal request by running an auth error check, then queueing the
 * save-failed toast through safeUI.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.auth.util.AuthErrorHandler

internal class SyncLandsErrorHandler(val outer: LandMenuItemClickListener) :
    (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // outer.outer.outer walks from the menu click listener to LandListFragmentV2, and
        // SyncLandsFallbackError serves as the fallback.
        AuthErrorHandler(outer.outer.outer.fragmentManager, SyncLandsFallbackError(this)).check(it)

        outer.outer.outer.safeUI(SyncLandsErrorToast(it))
    }
}

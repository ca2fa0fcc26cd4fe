/*
 * Checks that KeyIdentifier.ifCustomKey gives each handset model, set through ShadowBuild, its own
 * set of key codes, so a code that counts on one model does not count on another.
 */
package com.ralranix.agri.operation.app.home

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class KeyIdentifierTest {

    @Test
    fun eachHandsetModelHasItsOwnCustomKeys() {
        // Each ifCustomKey call here sees the model set just before it.
        ShadowBuild.setModel("A3")
        assertTrue(KeyIdentifier.ifCustomKey(504))
        assertTrue(KeyIdentifier.ifCustomKey(505))
        assertFalse(KeyIdentifier.ifCustomKey(227))

        ShadowBuild.setModel("A2-MTK")
        assertTrue(KeyIdentifier.ifCustomKey(80))
        assertFalse(KeyIdentifier.ifCustomKey(504))

        ShadowBuild.setModel("A2")
        assertTrue(KeyIdentifier.ifCustomKey(227))

        // Models are matched exactly: another phone has no custom key.
        ShadowBuild.setModel("a2")
        assertFalse(KeyIdentifier.ifCustomKey(227))
    }
}

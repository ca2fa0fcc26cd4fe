/*
 * Checks that ModuleInitializer starts a registered package's handler once, and that
 * ExceptionMessage takes text from the first source that answers.
 */
package com.ralranix.agri.common

import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.probe.AppModuleHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModuleInitializerTest {

    @Test
    fun startsTheHandlerOfEachRegisteredPackageOnceAndSkipsPackagesWithout() {
        // The counter is shared companion state, so it is reset before counting.
        AppModuleHandler.inits = 0
        val initializer = ModuleInitializer()
        initializer.register("com.ralranix.agri.common.probe")
        // A duplicate registration must still give one start, and a package with no handler is
        // skipped: expected count 1.
        initializer.register("com.ralranix.agri.common.probe")
        initializer.register("com.ralranix.agri.nothing.here")
        initializer.dispatchInit(RuntimeEnvironment.getApplication())
        assertEquals(1, AppModuleHandler.inits)
    }

    @Test
    fun errorTextComesFromTheFirstSourceThatKnowsTheError() {
        ExceptionMessage.add { e -> if (e is AppException) "app error ${e.errorCode}" else null }
        assertEquals("app error 4000", ExceptionMessage.getMessage(AppException(4000)))
        // The added source returns null here, so the text falls back to the exception's message.
        assertEquals("disk full", ExceptionMessage.getMessage(IllegalStateException("disk full")))
    }
}

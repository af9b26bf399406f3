/*
 * Robolectric's ShadowLog captures android.util.Log calls. Each test clears it first and then
 * reads back only the entries under AppLogger's tags.
 */
package com.zenvaria.tv.util

import android.app.Application
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** What a crash-report line says and at which level a breadcrumb is logged. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLoggerTest {
    @Before
    fun clear() = ShadowLog.clear()

    @Test
    fun anExceptionIsLoggedWithItsContextSortedByKeyOrItsClassWithoutContext() {
        val error = IllegalStateException("boom")
        // Context keys come out sorted and joined by spaces. Without context, the message is the
        // exception's simple class name. Both calls log at ERROR with the throwable attached.
        AppLogger.recordException(error, mapOf("screen" to "home", "action" to "play", "id" to "7"))
        AppLogger.recordException(error)
        val logs = ShadowLog.getLogsForTag("AppException")
        assertEquals(listOf("action=play id=7 screen=home", "IllegalStateException"), logs.map { it.msg })
        assertEquals(listOf(Log.ERROR, Log.ERROR), logs.map { it.type })
        assertEquals(error, logs.first().throwable)
    }

    @Test
    fun breadcrumbLevelsMapToLogPrioritiesAndUnknownLevelsCountAsInfo() {
        // Levels match without regard to case, WARNING maps to WARN, and the unrecognised verbose
        // falls back to INFO. The message reads [tag] text.
        for (level in listOf("debug", "WARNING", "error", "info", "verbose")) AppLogger.breadcrumb("player", level, level)
        val logs = ShadowLog.getLogsForTag("AppBreadcrumb")
        assertEquals(listOf(Log.DEBUG, Log.WARN, Log.ERROR, Log.INFO, Log.INFO), logs.map { it.type })
        assertEquals("[player] debug", logs.first().msg)
    }
}

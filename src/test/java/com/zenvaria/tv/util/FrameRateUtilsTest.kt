/*
 * Checks frame-rate matching on a Robolectric activity whose default display is given chosen
 * modes. A video rate asks the window for the lowest mode of the current resolution whose refresh
 * rate fits it, such as 24 Hz for 24 fps or 60 Hz for 30 fps. Restoring gives the earlier
 * preference back, and a current mode that already fits, or no fitting mode, asks for nothing.
 * matchFrameRateAndWait runs in a GlobalScope coroutine on Dispatchers.IO, so it can wait while
 * the test thread pumps the main looper through idleUntil.
 */
package com.zenvaria.tv.util

import android.app.Activity
import android.os.Looper
import android.view.Display
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class FrameRateUtilsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Read before any test offers modes, so its id and resolution are the display's starting ones,
     * and offerModes reuses them.
     */
    private val current = activity.windowManager.defaultDisplay.mode

    /**
     * A Deferred lets a test poll isCompleted and read the result without blocking the thread that
     * drives the main looper.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun match(frameRate: Float): Deferred<Boolean> =
        GlobalScope.async(Dispatchers.IO) { FrameRateUtils.matchFrameRateAndWait(activity, frameRate) }

    /**
     * Polls for at most 5 s and returns quietly on timeout; the assertions that follow are what
     * fail when the state never arrives.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000L
        while (!done() && System.currentTimeMillis() < deadline) {
            // Runs queued main-thread work, such as the window attribute change, then sleeps so
            // the IO coroutine can move on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * 0 is Android's value for no preferred display mode.
     */
    private fun preferredMode() = activity.window.attributes.preferredDisplayModeId

    private fun offerModes(vararg rates: Pair<Int, Float>) {
        val modes = rates.map { (id, rate) -> Display.Mode(id, current.physicalWidth, current.physicalHeight, rate) } +
            // A 24 Hz mode of another resolution is never chosen.
            Display.Mode(98, current.physicalWidth * 2, current.physicalHeight * 2, 24f)
        // Replaces the display's supported modes, so only the given ones and mode 98 can be
        // picked.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, *modes.toTypedArray())
    }

    @Test
    fun playbackAsksForTheMatchingModeAndGivesTheOldPreferenceBack() {
        // 24 fps fits both 24 Hz (99) and 48 Hz (97); mode 98 is also 24 Hz but at double size.
        offerModes(current.modeId to current.refreshRate, 99 to 24f, 97 to 48f)
        val request = match(24f)
        idleUntil { preferredMode() == 99 }
        // The lowest matching rate of the same resolution is asked for.
        assertEquals(99, preferredMode())
        // Stops the waiting call before the preference is restored.
        request.cancel()
        FrameRateUtils.restoreOriginalMode(activity)
        // The window had no preference before the match, so restoring gives 0 back.
        assertEquals(0, preferredMode())
    }

    @Test
    fun aMatchingCurrentModeNeedsNoSwitchAndNoMatchAsksForNothing() {
        // The current mode is offered again but labelled 60 Hz, so 30 fps already fits it.
        offerModes(current.modeId to 60f, 99 to 24f)
        // 30 fps plays judder-free at 60 Hz.
        val already = match(30f)
        idleUntil { already.isCompleted }
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        assertTrue(already.getCompleted())
        // 23.976 fps matches neither 24 Hz nor 60 Hz.
        val none = match(23.976f)
        idleUntil { none.isCompleted }
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        assertFalse(none.getCompleted())
        // Neither call changed the window's preference.
        assertEquals(0, preferredMode())
    }
}

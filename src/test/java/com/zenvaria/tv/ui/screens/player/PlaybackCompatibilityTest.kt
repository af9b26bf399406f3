/*
 * Runs the frame-rate step on the main dispatcher while the test thread turns the main looper,
 * then reads the compatibility report for the activity. The step is called three times: once
 * normally, once after the released flag is set, and once with NaN. The report must end with only
 * the first rate, 23.976. The Session and released state are created here and handed to the step,
 * and the report is read through PlaybackCompatibility.report with the same activity.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity
import android.view.Surface
import androidx.compose.runtime.mutableStateOf
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import com.zenvaria.tv.flushDataStores
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackCompatibilityTest {

    /**
     * DataStore writes are flushed after each test.
     */
    @After
    fun end() = flushDataStores()

    @Test
    fun theFrameRateStepRecordsItsRequestForTheCompatibilityReport() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val session = PlaybackCompatibility.Session()
        val released = mutableStateOf(false)
        // The step runs on the main thread, as in the player, while the test turns the main looper.
        val done = CoroutineScope(Dispatchers.Main).async {
            // The step gets the activity, the session, the released flag, an empty surface state
            // and the async block's own scope.
            val step = PlayerScreenPlayerScreenContentClosure53x1x1(controller.get(), session, released, mutableStateOf<Surface?>(null), this)
            step(23.976f)
            // Nothing is asked once the player is gone, nor for a rate that is no rate.
            released.value = true
            step(50f)
            released.value = false
            step(Float.NaN)
        }
        val deadline = System.currentTimeMillis() + 10_000
        // The step can only make progress while the main looper is idled, so the test idles it
        // every 5 ms for up to 10 seconds.
        while (!done.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("the frame-rate step to end", done.isCompleted)
        // The report is read before the activity is destroyed, since it is built from that
        // activity.
        val report = runBlocking { PlaybackCompatibility.report(controller.get()) }
        controller.pause().stop().destroy()
        assertTrue(report, report.lines().first().startsWith("Device: "))
        assertTrue(report, report.lines().any { it.startsWith("H.264: ") })
        assertTrue(report, report.contains("Refresh rates: "))
        // Ending with 23.976 alone shows that neither the 50 asked for after release nor the NaN
        // was recorded.
        assertTrue(report, report.endsWith("Last playback frame rates: 23.976"))
    }
}

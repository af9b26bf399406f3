/*
 * Runs PlaybackFormatCheck.run on an IO coroutine under Robolectric and checks the text report it
 * returns. While the check runs, the test thread keeps advancing Robolectric's main looper, so any
 * work the check posts to the main thread gets run.
 */
package com.zenvaria.tv.ui.screens.player

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackFormatCheckTest {

    @Test
    fun eachTestFileThatCannotBeOpenedReportsThePlayersErrorCode() {
        // Called off the main thread, as the settings dialog does, while the main looper runs.
        val report = GlobalScope.async(Dispatchers.IO) { PlaybackFormatCheck.run(RuntimeEnvironment.getApplication()) }
        // A 30-second limit turns a hang into a failed check instead of a stuck build.
        val deadline = System.currentTimeMillis() + 30_000
        while (!report.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "the playback check kept running" }
            // Each pass runs the main-looper tasks due within the next 20 ms of looper time, then
            // sleeps 5 ms of real time so the IO thread can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        // The app ships no playback-check media here: each check fails with the player's
        // file-not-found code (2005) instead of waiting out its time-out, and both lines are reported.
        assertEquals(
            "H.264 + AAC stereo: failed (code 2005)\nH.264 + Dolby Digital 5.1: failed (code 2005)",
            runBlocking { report.await() },
        )
    }
}

/*
 * Covers both halves of live recording. LiveRecordingScheduler.add stores a recording and either
 * enqueues the unique "live-recording-wake" work for a later start or starts LiveRecordingService
 * for one due soon; cancel marks a stored recording. LiveStreamRecorder.record fetches a URL until
 * a deadline on its own clock, appending a plain stream across reconnects or fetching an HLS
 * playlist's segments, and reports a RecordOutcome. The clock and pause are injected, so deadlines
 * and retry waits pass without real time.
 */
package com.zenvaria.tv.recording

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.IptvChannel
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Recording: the scheduler with the app's WorkManager and service, and the recorder against a
 * local server serving a live stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class LiveRecordingTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.shutdown()

    @Test
    fun theSchedulerWakesBeforeALaterRecordingAndStartsTheServiceForOneDueNow() {
        val now = System.currentTimeMillis()
        val channel = IptvChannel("p1:1", "One", "http://127.0.0.1/one.ts")
        val later = LiveRecording(LiveRecordingScheduler.newId(), "Late Film", listOf(channel), now + 6 * 3_600_000L, now + 8 * 3_600_000L)
        LiveRecordingScheduler.add(app, later)

        // Six hours ahead: nothing starts now, one wake-up waits for it.
        assertNull(shadowOf(app).nextStartedService)
        // single() fails unless exactly one wake-up is queued under that unique name.
        val wake = WorkManager.getInstance(app).getWorkInfosForUniqueWork("live-recording-wake").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, wake.state)

        val soon = LiveRecording(LiveRecordingScheduler.newId(), "News", listOf(channel), now + 60_000L, now + 1_800_000L)
        LiveRecordingScheduler.add(app, soon)
        // A start one minute away counts as due, so the service is started at once with no wake-up
        // needed.
        assertEquals(LiveRecordingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // A recording not yet running is cancelled in the store; the list keeps it, newest first.
        LiveRecordingScheduler.cancel(app, later.id)
        val stored = LiveRecordingStore.snapshot(app)
        assertEquals(listOf(later.id, soon.id), stored.map { it.id })
        assertEquals("cancelled", stored.first().status)
    }

    @Test
    fun aLiveStreamIsRecordedAcrossDropsAndAnHlsPlaylistSegmentBySegment() = runBlocking {
        var part = 0
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                // Each answer ends after a few bytes, as a dropping live stream does.
                "/live.ts" -> MockResponse().setBody("part-${++part}|")
                "/index.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg1.ts\n#EXTINF:2,\nseg2.ts\n#EXT-X-ENDLIST\n")
                "/seg1.ts" -> MockResponse().setBody("AAAA")
                "/seg2.ts" -> MockResponse().setBody("BBBB")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        var time = 0L
        // The clock moves 100 ms on each read, so reaching until = 2 000 takes about twenty reads
        // and the loop ends on its own; pause does nothing, so retry waits are instant.
        val recorder = LiveStreamRecorder(OkHttpClient(), mapOf("User-Agent" to "VLC"), clock = { time += 100; time }, pause = {})
        // Cleared and recreated so a file from an earlier run cannot satisfy the content checks.
        val dir = File(app.cacheDir, "recordings").apply { deleteRecursively(); mkdirs() }

        val ts = File(dir, "live.ts")
        // output is given a file extension and returns the file to write; this one ignores the
        // extension.
        val outcome = recorder.record(server.url("/live.ts").toString(), until = 2_000L, output = { ts })
        assertTrue(outcome is RecordOutcome.Completed)
        // Each response ends after a few bytes, so finding part-1 then part-2 shows the recorder
        // reconnected and appended instead of overwriting.
        assertTrue(ts.readText(), ts.readText().startsWith("part-1|part-2|"))
        assertEquals(ts.length(), outcome.bytes)
        // takeRequest returns the first request received, so the header went out on the very first
        // connection.
        assertEquals("VLC", server.takeRequest().getHeader("User-Agent"))

        // Resetting the clock gives the HLS run its own window of 60 000 ms.
        time = 0L
        var extension = ""
        val hls = recorder.record(server.url("/index.m3u8").toString(), until = 60_000L, output = { File(dir, "hls.$it").also { _ -> extension = it } })
        // The count is segment bytes only, 4 + 4 = 8, not the playlist text.
        assertEquals(RecordOutcome.Completed(8L), hls)
        assertEquals("AAAABBBB", File(dir, "hls.$extension").readText())
    }

    @Test
    fun aStreamThatKeepsFailingEndsTheRecordingAfterTheRetryLimit() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
        }
        server.start()
        // The clock never leaves 0, so the 1 000 ms deadline never passes and only the failure
        // limit can end this run.
        val recorder = LiveStreamRecorder(OkHttpClient(), emptyMap(), clock = { 0L }, pause = {})
        val file = File(app.cacheDir, "failed.ts").apply { delete() }

        val outcome = recorder.record(server.url("/live.ts").toString(), until = 1_000L, output = { file })
        assertEquals(RecordOutcome.StreamFailed("HTTP 500", 0L), outcome)
        // With a limit of N, N + 1 requests are made before the recorder gives up.
        assertEquals(LiveStreamRecorder.MAX_CONSECUTIVE_FAILURES + 1, server.requestCount)
        // Nothing was received, so no file was made.
        assertTrue(!file.exists())
    }
}

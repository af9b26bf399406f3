/*
 * Drives DLNA casting end to end against a LoopbackRenderer. SSDP discovery fills the chooser's
 * list, a click through CastClickAction connects CastManager, and the renderer's recorded SOAP
 * actions and bodies show what was sent. Each test builds its own renderer and CastManager, and
 * tearDown ends any session before the renderer's server shuts down. Requests go out from
 * background work, so tests wait on the recorded action list instead of assuming when calls
 * complete.
 */
package com.zenvaria.tv.cast

import android.os.Looper
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import org.robolectric.RuntimeEnvironment
import com.zenvaria.tv.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DlnaCastTest {
    private val context = RuntimeEnvironment.getApplication()
    private val renderer = LoopbackRenderer()
    private val castManager = CastManager(context)
    /**
     * Counts calls to the dismiss callback handed to CastClickAction, so a test can see the
     * chooser was closed exactly once.
     */
    private var dismissed = 0

    @After
    fun tearDown() {
        castManager.stopCasting()
        renderer.close()
    }

    /**
     * A LazyItemScope whose modifiers return themselves, enough to build a CastClickAction outside
     * composition.
     */
    private val itemScope = object : LazyItemScope {
        override fun Modifier.fillParentMaxSize(fraction: Float) = this
        override fun Modifier.fillParentMaxWidth(fraction: Float) = this
        override fun Modifier.fillParentMaxHeight(fraction: Float) = this
    }

    /**
     * Builds a CastClickAction with canCast read from castManager and invokes it immediately.
     */
    private fun click(target: CastTarget) =
        CastClickAction(castManager::canCast, castManager, { dismissed++ }, target, itemScope, context).invoke()

    /**
     * Parses the renderer's own description directly, giving a DlnaDevice without SSDP; the !!
     * fails the test if parsing returns null.
     */
    private fun device() = DlnaDiscovery.parseDescription(renderer.location, LoopbackRenderer.DESCRIPTION)!!

    /**
     * Polls every 20 ms until all named actions are recorded or 15 seconds pass; on timeout it
     * returns silently and leaves the following assertions to fail.
     */
    private fun awaitActions(vararg names: String) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!renderer.actions.containsAll(names.toList()) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun chooserFindsLoopbackRendererAndCastsToIt() {
        // answerSearches returns false when the multicast group can't be joined, which fails the
        // test here rather than leaving it to time out on an empty list.
        assertTrue("the renderer joins the SSDP group", renderer.answerSearches())
        val found = mutableStateListOf<CastTarget.Dlna>()
        // The discovery closure runs to completion inside runBlocking and adds found renderers to
        // the list; the key is the device UDN prefixed with "dlna:".
        runBlocking { CastDeviceChooserCastDeviceChooserDialogClosure3x1x1(context, found).invoke(this) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("dlna:uuid:test-renderer"), found.map { it.key })

        castManager.setMedia("http://media.test/movie.mp4", "Movie & more", "video/mp4", 0L)
        click(found.single())
        // GetTransportInfo is awaited too, so the session has polled the renderer at least once
        // before its state is checked.
        awaitActions("SetAVTransportURI", "Play", "GetTransportInfo")

        assertEquals(1, dismissed)
        assertTrue(castManager.isCasting.value)
        assertEquals("Test Renderer", castManager.deviceName.value)
        // SetAVTransportURI must reach the renderer before Play.
        assertEquals(listOf("SetAVTransportURI", "Play"), renderer.actions.take(2))
        assertTrue(renderer.bodies.first().contains("<CurrentURI>http://media.test/movie.mp4</CurrentURI>"))
        // The title's ampersand arrives escaped twice in the SOAP body.
        assertTrue(renderer.bodies.first().contains("Movie &amp;amp; more"))

        castManager.pause()
        // 65,000 ms becomes the Seek target 0:01:05 in H:MM:SS form.
        castManager.seekTo(65_000L)
        awaitActions("Pause", "Seek")
        assertTrue(renderer.bodies.any { it.contains("<Target>0:01:05</Target>") })
        castManager.disconnectDlna()
        awaitActions("Stop")
        assertFalse(castManager.isCasting.value)
    }

    @Test
    fun discoveryDropsBadDescriptionsAndRepeatsAndHonoursStop() = runBlocking {
        assertTrue("the renderer joins the SSDP group", renderer.answerSearches(
            listOf(renderer.server.url("/missing.xml").toString(), renderer.location)
        ))
        val found = mutableListOf<DlnaDevice>()
        DlnaDiscovery.discover(context, 1_500L) { found += it }
        // The missing description drops only its device; resends and repeats report it once.
        assertEquals(listOf("uuid:test-renderer"), found.map { it.id })

        // With shouldStop returning true, discovery ends without fetching anything, so both the
        // request count and the found list stay unchanged.
        val requestsBefore = renderer.server.requestCount
        DlnaDiscovery.discover(context, 1_500L, shouldStop = { true }) { found += it }
        assertEquals(1, found.size)
        assertEquals(requestsBefore, renderer.server.requestCount)
    }

    @Test
    fun localSourceIsReportedInsteadOfCast() {
        // The click still dismisses the chooser but sets the local-source error and sends no SOAP
        // action.
        castManager.setMedia("http://127.0.0.1:8080/stream", "Local", null, 0L)
        click(CastTarget.Dlna(device()))
        assertEquals(1, dismissed)
        assertEquals(R.string.cast_error_local_source, castManager.errorMessage.value)
        assertFalse(castManager.isCasting.value)
        // The pause gives any stray background request time to reach the renderer before asserting
        // that none arrived.
        Thread.sleep(200)
        assertTrue(renderer.actions.isEmpty())
    }

    @Test
    fun rejectedUriEndsTheSessionWithoutPlay() {
        // SetAVTransportURI is answered with HTTP 500, so the session ends with the format error
        // and Play is never sent.
        renderer.refused += "SetAVTransportURI"
        castManager.setMedia("http://media.test/movie.mkv", "Movie", "video/x-matroska", 0L)
        castManager.connectDlna(device())
        val deadline = System.currentTimeMillis() + 15_000
        // Waits up to 15 seconds for the session to end on its own.
        while (castManager.isCasting.value && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(castManager.isCasting.value)
        assertEquals(R.string.cast_error_format_refused, castManager.errorMessage.value)
        assertEquals(listOf("SetAVTransportURI"), renderer.actions.toList())
    }

    @Test
    fun loadClassifiesRejectedPlayAndFailedQueries() = runBlocking {
        // Calls DlnaController directly to check how load outcomes are classified and how failed
        // queries come back as null or false.
        val controller = DlnaController(device())
        renderer.refused += "Play"
        assertEquals(DlnaLoadOutcome.PlayRejected, controller.load("http://media.test/a.mp4", "A", null))
        renderer.refused.clear()
        assertEquals(DlnaLoadOutcome.Ok, controller.load("http://media.test/a.mp4", "A", null))
        // 5,000 comes from the RelTime 0:00:05 in the renderer's GetPositionInfo reply.
        assertEquals(5_000L, controller.positionMs())

        renderer.refused += "GetTransportInfo"
        assertNull(controller.transportState())
        // Once the server is shut down, requests fail at connection, and the controller reports a
        // null position and a false stop.
        renderer.close()
        assertNull(controller.positionMs())
        assertFalse(controller.stop())
    }
}

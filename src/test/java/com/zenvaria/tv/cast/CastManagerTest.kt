/*
 * Checks CastManager on a Robolectric device where Google cast routes are never offered. The route
 * selector stays null and no Google targets appear. Play, pause, seek and stop change nothing, and
 * canCast accepts only a media URL that points off this device.
 */
package com.zenvaria.tv.cast

import android.os.Looper
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateListOf
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CastManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutPlayServicesTheChooserOffersNoGoogleRoutesAndDisposesCleanly() {
        val castManager = CastManager(context)
        // Idling the main looper runs anything CastManager posted during construction before the
        // assertions read its state.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(castManager.routeSelector())
        assertFalse(castManager.isCasting.value)

        val googleTargets = mutableStateListOf<CastTarget.Google>()
        // The effect gets a fresh scope and is disposed at once, so registering and unregistering
        // the route callback must both complete with no Google routes present.
        val effect = registerRouteCallback(castManager, context, googleTargets, DisposableEffectScope())
        assertTrue(googleTargets.isEmpty())
        effect.dispose()
        // Play, pause and seek with nothing connected are no-ops rather than failures.
        castManager.play()
        castManager.pause()
        castManager.seekTo(1_000L)
        castManager.stopCasting()
        assertFalse(castManager.isCasting.value)
    }

    @Test
    fun canCastOnlyRemoteMedia() {
        val castManager = CastManager(context)
        assertFalse(castManager.canCast())
        // A localhost source keeps canCast false even though media is set; the https URL below
        // turns it true.
        castManager.setMedia("http://localhost:9000/live.m3u8", "Live", null, 0L)
        assertFalse(castManager.canCast())
        castManager.setMedia("https://cdn.example.org/movie.mp4", "Movie", "video/mp4", 0L)
        assertTrue(castManager.canCast())
    }
}

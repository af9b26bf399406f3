package com.zenvaria.tv.music

import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.zenvaria.tv.ZenvariaApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The music playback service as the app declares it, started with the real application and Hilt graph. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class MusicPlaybackServiceTest {

    @Test
    fun `the declared media session service serves the music session and stops when nothing plays`() {
        val app = RuntimeEnvironment.getApplication()
        val declared = app.packageManager
            .queryIntentServices(Intent(MediaSessionService.SERVICE_INTERFACE).setPackage(app.packageName), 0)
            .map { it.serviceInfo.name }
        val controller = Robolectric.buildService(MusicPlaybackService::class.java).create()
        val info = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
            app.packageName, 0, Process.myUid(), 0, 0, false, Bundle.EMPTY
        )
        val session = controller.get().onGetSession(info)

        assertEquals(listOf(MusicPlaybackService::class.java.name), declared)
        assertEquals("arvio_music", session?.id)
        assertTrue(session?.player is ExoPlayer)
        assertNotNull(session?.sessionActivity)

        controller.get().onTaskRemoved(null)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }
}

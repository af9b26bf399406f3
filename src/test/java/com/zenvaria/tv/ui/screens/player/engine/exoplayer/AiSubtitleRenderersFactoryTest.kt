package com.zenvaria.tv.ui.screens.player.engine.exoplayer

import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationService
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiSubtitleRenderersFactoryTest {

    /** One second of 16-bit mono silence at 8 kHz as a WAV file. */
    private fun wav(): File {
        val pcm = 8_000 * 2
        val bytes = ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN)
        bytes.put("RIFF".toByteArray()).putInt(36 + pcm).put("WAVE".toByteArray())
        bytes.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000)
            .putShort(2).putShort(16)
        bytes.put("data".toByteArray()).putInt(pcm)
        return File.createTempFile("capture", ".wav").apply { writeBytes(bytes.array()); deleteOnExit() }
    }

    @Test
    fun thePlayersAudioReachesTheCaptureCallbackWithItsOffset() {
        val context = RuntimeEnvironment.getApplication()
        val scope = CoroutineScope(SupervisorJob())
        val manager = SubtitleTranslationManager(SubtitleTranslationService({ "" }), "English", scope)
        val factory = AiSubtitleRenderersFactory(context, manager, scope)
        val player = ExoPlayer.Builder(context, factory).build()
        val offsets = CopyOnWriteArrayList<Long>()
        try {
            // The processor comes with the player's renderers; nothing is captured before a callback is set.
            val processor = factory.audioCaptureProcessor!!
            processor.onChunk = { chunk, offsetMs -> if (chunk.isNotEmpty()) offsets.add(offsetMs) }
            player.setMediaItem(MediaItem.fromUri(wav().toURI().toString()))
            player.prepare()
            player.play()
            val deadline = System.currentTimeMillis() + 30_000
            while (offsets.size < 2) {
                check(System.currentTimeMillis() < deadline) { "no audio reached the capture callback" }
                // The looper clock moves on, so the player's scheduled work comes due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(5)
            }
            assertEquals(0L, offsets.first())
            assertTrue(offsets.zipWithNext().all { (a, b) -> b > a })
            // No text was shown, so the reference buffers are empty, and an unknown renderer has none.
            assertEquals(emptyList<String>(), factory.extractBufferedCueTexts(0))
            assertEquals(emptyList<LongRange>(), factory.extractBufferedReferenceIntervals(5))
        } finally {
            player.release()
            scope.cancel()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

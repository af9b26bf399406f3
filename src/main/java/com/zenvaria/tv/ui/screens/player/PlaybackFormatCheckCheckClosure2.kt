/*
 * Plays one bundled asset through an ExoPlayer built with the app's own renderers factory, drawing
 * video into an offscreen SurfaceTexture, and returns a text verdict. Two listener objects share
 * the audio and video flags, the output summary and the result deferred, and finishIfReady
 * completes the deferred once both flags are true. The caller waits at most four seconds for a
 * result. Whatever the outcome, the renderer scope is cancelled and the player, surface and
 * texture are released.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import android.view.Surface

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationService

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeoutOrNull

internal class PlaybackFormatCheckCheckClosure2(
    private val context: Context,
    private val file: String,
) : suspend (CoroutineScope) -> String {
    override suspend operator fun invoke(scope: CoroutineScope): String {
        val output = CompletableDeferred<String>()
        // From API 26 the boolean constructor is available. Older releases fall back to the
        // deprecated texture-name constructor.
        val surfaceTexture = if (Build.VERSION.SDK_INT >= 26) {
            SurfaceTexture(false)
        } else {
            @Suppress("DEPRECATION")
            SurfaceTexture(0)
        }
        val surface = Surface(surfaceTexture)
        // If the caller's scope carries no Job this is null, and the supervisor then has no
        // parent. Otherwise cancelling the caller also cancels the renderers, while a failing
        // child does not cancel its siblings.
        val scopeJob = scope.coroutineContext[Job]
        // Child scope for the renderers; cancelled once the check is done
        val rendererScope = CoroutineScope(scope.coroutineContext + SupervisorJob(scopeJob))
        var player: ExoPlayer? = null
        try {
            // A small 320x180 buffer is enough for video frames to be rendered into the offscreen
            // surface.
            surfaceTexture.setDefaultBufferSize(320, 180)
            // The translation manager runs in the renderer scope, so any work it launches ends
            // with the check.
            val translationManager = SubtitleTranslationManager(
                translationService = SubtitleTranslationService({ "" }),
                preferredTranslationLanguage = "English",
                appScope = rendererScope,
            )
            player = ExoPlayer.Builder(
                context,
                AiSubtitleRenderersFactory(context, translationManager, rendererScope),
            ).build()
            // The flags are nullable but start as false. finishIfReady only accepts true, so null
            // counts as not ready.
            val audioDecoded = AtomicReference<Boolean?>(false)
            val videoRendered = AtomicReference<Boolean?>(false)
            val outputSummary = AtomicReference<String?>("unknown output")
            player.addAnalyticsListener(
                PlaybackFormatCheckCheckClosure2x1(
                    outputSummary,
                    videoRendered,
                    audioDecoded,
                    output,
                ),
            )
            player.addListener(
                PlaybackFormatCheckCheckClosure2x2(
                    audioDecoded,
                    videoRendered,
                    output,
                    outputSummary,
                ),
            )
            player.setVideoSurface(surface)
            player.setMediaItem(MediaItem.fromUri("asset:///playback-check/$file"))
            player.prepare()
            player.play()
            // After 4,000 ms the block is abandoned and yields null, and the fixed timeout message
            // is returned instead.
            return withTimeoutOrNull(4_000, PlaybackFormatCheckCheckClosure2x3(output)) ?: "no decoded audio and video before timeout"
        } finally {
            // This runs on return, timeout or cancellation. The player is null here if building it
            // threw.
            rendererScope.cancel()
            player?.release()
            surface.release()
            surfaceTexture.release()
        }
    }

    companion object {
        internal fun finishIfReady(
            audioDecoded: AtomicReference<Boolean?>,
            videoRendered: AtomicReference<Boolean?>,
            result: CompletableDeferred<String>,
            outputSummary: AtomicReference<String?>,
        ) {
            // Both flags must be exactly true; for example, audio true with video false completes
            // nothing. complete has no effect on an already completed deferred, so the first
            // summary wins.
            if (audioDecoded.get() == true && videoRendered.get() == true) {
                result.complete("played; ${outputSummary.get()}")
            }
        }
    }
}

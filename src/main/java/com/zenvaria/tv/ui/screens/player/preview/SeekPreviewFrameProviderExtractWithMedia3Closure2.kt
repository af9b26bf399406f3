/*
 * Decodes one seek-preview image through the provider's shared decoder session under a six-second
 * timeout. The session's factory callback builds a software-preferring FrameExtractor wrapped in
 * Media3FrameDecoder, so range-proxy accounting applies, and decoded frames are handed back to
 * retainDecodedFrame. Errors are translated: a failed proxy allocation becomes OutOfMemoryError,
 * and code 4005 disables the source's decoder.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.effect.Presentation
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.zenvaria.tv.player.previewmedia3.FrameExtractor
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

internal class SeekPreviewFrameProviderExtractWithMedia3Closure2(
    private val provider: SeekPreviewFrameProvider,
    private val source: SeekPreviewFrameProvider.ActiveSource,
    private val target: Long,
    private val uri: Uri
) : suspend (CoroutineScope) -> SeekPreviewImage {
    override suspend fun invoke(scope: CoroutineScope): SeekPreviewImage {
        coroutineContext.ensureActive()
        // Identity check against active: a closed provider or a replaced source turns into
        // cancellation before any decoder work starts.
        if (provider.closed || provider.active !== source) throw CancellationException("Source replaced")
        try {
            val frame = withTimeout(6_000L) {
                val session = provider.decoderSession
                val identity = source.identity
                val position = provider.decodePosition(source, target)
                session.frameAt(identity, position, {
                    // Output is scaled to fit maxWidthPx wide by a 16:9 height, e.g. 1280 gives
                    // 720; seeks may snap up to five seconds either side.
                    FrameExtractor.Builder(provider.appContext, MediaItem.fromUri(uri))
                        .setSeekParameters(SeekParameters(5_000_000L, 5_000_000L))
                        .setMediaCodecSelector(MediaCodecSelector.PREFER_SOFTWARE)
                        .setEffects(listOf(Presentation.createForWidthAndHeight(source.source.maxWidthPx, source.source.maxWidthPx * 9 / 16, Presentation.LAYOUT_SCALE_TO_FIT)))
                        .build().let { Media3FrameDecoder(source.proxy, source, it) }
                }, { provider.retainDecodedFrame(source, target, it) })
            }
            return SeekPreviewImage(frame.bitmap, frame.presentationTimeMs)
        } catch (e: Exception) {
            // Checked first, so a proxy memory failure outranks any codec error in the cause
            // chain.
            if (source.proxy?.memoryFailed == true) throw OutOfMemoryError("Preview range allocation failed")
            // A playback error with code 4005 anywhere in the cause chain disables the decoder for this source.
            generateSequence<Throwable>(e) { it.cause }.filterIsInstance<PlaybackException>().forEach {
                if (it.errorCode == 4005) { source.decoderDisabled = true; throw UnsupportedPreviewException("Unsupported preview codec") }
            }; throw e
        }
    }
}

// Stand-in for the app's copy of media3's frame extractor (media3-inspector's FrameExtractor, which
// no registry here serves): only the members the seek preview calls. It does the work over the
// platform's MediaMetadataRetriever, one frame at a time on its own thread, snapping to a sync
// frame when the seek parameters allow it and scaling to the size a Presentation effect asks for.
package com.zenvaria.tv.player.previewmedia3

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.effect.Presentation
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.io.Closeable
import java.util.concurrent.Executors

/** Decodes single video frames of one media item. */
class FrameExtractor private constructor(
    private val context: Context,
    private val mediaItem: MediaItem,
    private val seekParameters: SeekParameters,
    private val effects: List<Effect>,
) : Closeable {
    /** A decoded frame and its position (the position asked for: the retriever does not tell a sync frame's own time). */
    class Frame(val presentationTimeMs: Long, val bitmap: Bitmap)

    class Builder(private val context: Context, private val mediaItem: MediaItem) {
        private var seekParameters: SeekParameters = SeekParameters.DEFAULT
        private var effects: List<Effect> = emptyList()

        fun setSeekParameters(seekParameters: SeekParameters): Builder = apply { this.seekParameters = seekParameters }

        /** The retriever chooses its own decoder; the selector is taken and left unused. */
        @Suppress("UNUSED_PARAMETER")
        fun setMediaCodecSelector(selector: MediaCodecSelector): Builder = this

        /**
         * Effects other than Presentation are kept but never applied, whereas media3's
         * FrameExtractor runs every effect on each frame.
         */
        fun setEffects(effects: List<Effect>): Builder = apply { this.effects = effects }

        fun build(): FrameExtractor = FrameExtractor(context, mediaItem, seekParameters, effects)
    }

    private val executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor())
    private var retriever: MediaMetadataRetriever? = null

    /** The frame at [positionMs] (a nearby sync frame where the seek parameters allow). */
    fun getFrame(positionMs: Long): ListenableFuture<Frame> = executor.submit<Frame> {
        val opened = retriever ?: open().also { retriever = it }
        if (opened.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "no") {
            throw PlaybackException("No video track", null, PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED)
        }
        // Any nonzero tolerance snaps to the closest sync frame, however far away it is. media3
        // takes a sync frame only inside the tolerance window and otherwise decodes the exact
        // position.
        val snaps = seekParameters.toleranceBeforeUs > 0L || seekParameters.toleranceAfterUs > 0L
        val option = if (snaps) MediaMetadataRetriever.OPTION_CLOSEST_SYNC else MediaMetadataRetriever.OPTION_CLOSEST
        val bitmap = opened.getFrameAtTime(positionMs * 1_000L, option)
            ?: throw PlaybackException("No frame at $positionMs ms", null, PlaybackException.ERROR_CODE_DECODING_FAILED)
        Frame(positionMs, present(bitmap))
    }

    private fun open(): MediaMetadataRetriever {
        val uri = mediaItem.localConfiguration?.uri
            ?: throw PlaybackException("No media address", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        return MediaMetadataRetriever().apply {
            try {
                if (uri.scheme == "http" || uri.scheme == "https") setDataSource(uri.toString(), emptyMap()) else setDataSource(context, uri)
            } catch (e: RuntimeException) {
                release()
                throw PlaybackException("Media could not be opened", e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }
        }
    }

    /** [bitmap] scaled to fit the size each Presentation effect gives it. */
    private fun present(bitmap: Bitmap): Bitmap = effects.filterIsInstance<Presentation>().fold(bitmap) { frame, presentation ->
        val size = presentation.configure(frame.width, frame.height)
        val scale = minOf(size.width.toFloat() / frame.width, size.height.toFloat() / frame.height)
        val width = (frame.width * scale).toInt().coerceAtLeast(1)
        val height = (frame.height * scale).toInt().coerceAtLeast(1)
        if (width == frame.width && height == frame.height) frame else Bitmap.createScaledBitmap(frame, width, height, true)
    }

    override fun close() {
        executor.execute { retriever?.release(); retriever = null }
        executor.shutdown()
    }
}

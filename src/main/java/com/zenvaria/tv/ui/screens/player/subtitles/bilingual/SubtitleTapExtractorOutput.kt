package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.media3.common.C
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import java.util.HashMap

/**
 * Wraps an [ExtractorOutput]: forwards everything to [delegate] (the real
 * decode path is untouched) and wraps each *text* track in a
 * [SubtitleTapTrackOutput] so its samples are tapped on the way into the real
 * track output. Audio/video tracks bind [sourceKey] to [extractorGeneration]
 * in [store] as soon as they appear; at [endTracks] the source is bound as
 * well, unless only text tracks were seen and [sourceKey] looks like a cached
 * subtitle sidecar.
 */
class SubtitleTapExtractorOutput(
    private val delegate: ExtractorOutput,
    private val store: EmbeddedSubtitleStore,
    private val sourceKey: String?,
    private val extractorGeneration: Long = -1L,
) : ExtractorOutput by delegate {

    private val outputs = HashMap<Int, TrackOutput>()
    private var hasTextTrack = false
    private var hasAVTrack = false

    /** Whether [uri] looks like a cached subtitle sidecar: a `/matched_subs/`
     *  path or a subtitle file extension (query and fragment ignored). */
    private fun isLikelySidecarCacheUri(uri: String): Boolean {
        val lower = uri.lowercase()
        // A "/matched_subs/" path counts wherever it appears, query included.
        if ("/matched_subs/" in lower) return true
        // Query and fragment are removed first, so "a.srt?x=1" still counts as a subtitle file.
        val path = lower.substringBefore('?').substringBefore('#')
        return path.endsWith(".srt") || path.endsWith(".vtt") ||
            path.endsWith(".ass") || path.endsWith(".ssa")
    }

    override fun endTracks() {
        // Nothing is bound when no audio, video or text track was seen, or when there is no source
        // key.
        if ((hasAVTrack || hasTextTrack) && sourceKey != null) {
            // Text-only inputs that look like sidecar cache files stay unbound.
            if (hasAVTrack || !isLikelySidecarCacheUri(sourceKey)) {
                store.bindExtractorSource(extractorGeneration, sourceKey)
            }
        }
        delegate.endTracks()
    }

    override fun seekMap(seekMap: SeekMap) = delegate.seekMap(seekMap)

    override fun track(id: Int, type: Int): TrackOutput {
        // The real track is always created first, so playback gets its output whether or not the
        // track is tapped.
        val real = delegate.track(id, type)
        return when (type) {
            C.TRACK_TYPE_TEXT -> {
                hasTextTrack = true
                // One wrapper per track id.
                outputs.getOrPut(id) {
                    SubtitleTapTrackOutput(
                        delegate = real,
                        trackId = id,
                        store = store,
                        sourceKey = sourceKey,
                    )
                }
            }
            C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_VIDEO -> {
                // An audio/video track binds the source key right away.
                hasAVTrack = true
                // Binding here can run once per audio or video track, and again at endTracks, with
                // the same generation and key; a null key is passed as is.
                store.bindExtractorSource(extractorGeneration, sourceKey)
                real
            }
            else -> real
        }
    }
}

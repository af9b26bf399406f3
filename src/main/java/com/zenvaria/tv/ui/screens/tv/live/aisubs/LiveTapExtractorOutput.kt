package com.zenvaria.tv.ui.screens.tv.live.aisubs

import androidx.media3.common.C
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput

import com.zenvaria.tv.ui.screens.player.audiosync.AudioTapTrackOutput

/**
 * Wraps the real [ExtractorOutput] so the extractor runs unchanged: seek map and track creation stay
 * the delegate's; only the audio and text track outputs are wrapped to copy their samples into the
 * tap sinks. Every other track is returned as created.
 */
class LiveTapExtractorOutput(
    private val delegate: ExtractorOutput,
    private val sinks: LiveTapSinks,
) : ExtractorOutput {

    /** trackId -> the wrapping output, cached so a track is wrapped only once. */
    private val outputs = HashMap<Int, TrackOutput>()

    override fun track(id: Int, type: Int): TrackOutput {
        val real = delegate.track(id, type)
        return when (type) {
            // The delegate's track is fetched on every call, but the wrapper is built only on the
            // first call for an id and keeps the first real output.
            C.TRACK_TYPE_AUDIO -> outputs.getOrPut(id) { AudioTapTrackOutput(real, sinks.audio) }
            // Text tracks reuse the audio wrapper type, so caption samples reach the captions sink
            // through the same copying path.
            C.TRACK_TYPE_TEXT -> outputs.getOrPut(id) { AudioTapTrackOutput(real, sinks.captions) }
            else -> real
        }
    }

    /**
     * Passed through untouched so the player sees track completion exactly as the delegate reports
     * it.
     */
    override fun endTracks() = delegate.endTracks()
    override fun seekMap(seekMap: SeekMap) = delegate.seekMap(seekMap)
}

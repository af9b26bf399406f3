// Stand-in for the on-device speech recognition engine that audio subtitle sync listens with (a
// native speech model), which no registry serves for the JVM. It reports itself unavailable and
// hears nothing, so the sync's speech task ends without an offset. Only the members the app calls.
package com.zenvaria.tv.ui.screens.player.audiosync.asr

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher

/** Turns the playing audio into timed lines of speech. */
class AsrSyncEngine {
    /** Whether a speech model is loaded and can listen; never here. */
    val isAvailable: Boolean
        get() = false

    /** The lines recognised since the last call, each with the playback position it arrived at. */
    fun drainSpokenSamples(): List<SubtitleSyncMatcher.SpokenSample> = emptyList()
}

package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.flow.FlowCollector

/** Collects recognised speech lines together with the playback position at which each arrived. */
internal class PlayerViewModelScoreAgainstHearingCollectorClosure1x1(
    private val samples: MutableList<SubtitleSyncMatcher.SpokenSample>,
    private val vm: PlayerViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val text = value.trim()
        // Lines shorter than two characters after trimming are dropped as too short to match
        // against cues.
        if (text.length >= 2) {
            // The position is read when the line arrives, not when it was spoken, so recognition
            // delay shows up in the sample.
            samples += SubtitleSyncMatcher.SpokenSample(text, vm.lastKnownPositionMs)
        }
    }
}

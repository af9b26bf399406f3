/*
 * Suspend block that parses raw subtitle text into timed cues with SubtitleSyncMatcher.parseCues;
 * it ignores its scope and does not switch dispatcher itself.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelSwitchToAudioSyncedSubtitleCuesClosure1x1(
    private val raw: String
) : suspend (CoroutineScope) -> List<SubtitleSyncMatcher.TimedCue> {
    override suspend fun invoke(scope: CoroutineScope): List<SubtitleSyncMatcher.TimedCue> {
        return SubtitleSyncMatcher.parseCues(raw)
    }
}

/*
 * Comparator that puts cues in ascending startMs order; each element is cast to
 * SubtitleSyncMatcher.TimedCue, so any other element type fails inside compare.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.util.Comparator

class PlayerViewModelCollectInPlayerReferenceCuesInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as SubtitleSyncMatcher.TimedCue).startMs, (b as SubtitleSyncMatcher.TimedCue).startMs)
}

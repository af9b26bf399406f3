/*
 * Sorts elements by ascending startMs after casting each one to SubtitleSyncMatcher.TimedCue; a
 * non-cue element throws ClassCastException during sorting.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.util.Comparator

class PlayerViewModelCollectInPlayerReferenceCuesInlinedSortedByClosure2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as SubtitleSyncMatcher.TimedCue).startMs, (b as SubtitleSyncMatcher.TimedCue).startMs)
}

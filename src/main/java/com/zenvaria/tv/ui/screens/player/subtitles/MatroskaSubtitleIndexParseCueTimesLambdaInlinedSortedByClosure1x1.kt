/*
 * Orders timed cues by ascending startMs, so cues starting at 900 and 300 come out 300 then 900.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.util.Comparator

class MatroskaSubtitleIndexParseCueTimesLambdaInlinedSortedByClosure1x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
            compareValues((a as SubtitleSyncMatcher.TimedCue).startMs, (b as SubtitleSyncMatcher.TimedCue).startMs)
}

/*
 * Sorts timed cues by ascending startMs; elements that are not TimedCue fail the cast when they
 * are compared.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.util.Comparator

class Mp4SubtitleIndexBuildMp4TrackInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
            compareValues((a as SubtitleSyncMatcher.TimedCue).startMs, (b as SubtitleSyncMatcher.TimedCue).startMs)
}

/*
 * Click handler that seeks to a lyric line by passing its timeMs to onSeek.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.LyricLine

internal class MusicExtrasSyncedLyricsClosure3x1x2x3x1(private val onSeek: (Long) -> Unit, private val line: LyricLine) : () -> Unit {
    override fun invoke() {
        onSeek(line.timeMs)
    }
}

/*
 * Turns a list index into the key that the supplied function gives for the pin at that position.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPin

/** Key provider for speed-dial items. */
class TvMusicScreenTvSpeedDialSW7UJKQLambdaInlinedItemsDefaultClosure0x0x2(
    private val key: (MusicPin) -> Any,
    private val items: List<MusicPin>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Turns a list index into the content type that the supplied function gives for that pin. A null
 * result is returned as is.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPin

/** Content-type provider for speed-dial items. */
class TvMusicScreenTvSpeedDialSW7UJKQLambdaInlinedItemsDefaultClosure0x0x3(
    private val contentType: (MusicPin) -> Any?,
    private val items: List<MusicPin>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Keyed click callback for a speed-dial pin: each call passes the stored key and a freshly built
 * OpenPinAction to open.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPin

internal class TvMusicScreenTvSpeedDialClosure1x1x4x1x1(
    private val open: (String, () -> Unit) -> Unit,
    private val key: String,
    private val viewModel: MusicActions,
    private val pin: MusicPin,
) : () -> Unit {
    override fun invoke() = open(key, OpenPinAction(viewModel, pin))
}

/*
 * Wraps a MusicActions call as a no-argument callback that opens the stored pin when invoked.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicPin

internal class OpenPinAction(
    private val viewModel: MusicActions,
    private val pin: MusicPin,
) : () -> Unit {
    override fun invoke() = viewModel.openPin(pin)
}

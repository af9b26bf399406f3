/*
 * Click handler that passes its captured audio track to onSelectAudio each time it is invoked.
 */
package com.zenvaria.tv.ui.screens.player

internal class PlayerScreenSubtitleMenuClosure8x2x2x2x1x2x2x1(
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
    private val track: AudioTrackInfo,
) : kotlin.Function0<Unit> {
    override fun invoke() {
        onSelectAudio(track)
    }
}

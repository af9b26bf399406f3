package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.ui.screens.player.AudioTrackInfo

/**
 * Picks the audio track, then closes the sheet.
 */
internal class AudioTrackSelectAndClose(
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
    private val track: AudioTrackInfo,
    private val onClose: () -> Unit,
) : () -> Unit {
    /**
     * Selection runs before close, so the choice is applied while the sheet is still open.
     */
    override fun invoke() {
        onSelectAudio(track)
        onClose()
    }
}

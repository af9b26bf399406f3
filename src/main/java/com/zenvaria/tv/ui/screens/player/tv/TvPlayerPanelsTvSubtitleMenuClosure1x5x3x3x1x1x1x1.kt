/*
 * Binds one audio track to the select callback, giving a no-argument click action that passes that
 * exact track on.
 */
package com.zenvaria.tv.ui.screens.player.tv

import com.zenvaria.tv.ui.screens.player.AudioTrackInfo

/** Audio-select action: commits [track] via [onSelectAudio]. */
internal class TvPlayerPanelsTvSubtitleMenuClosure1x5x3x3x1x1x1x1(
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
    private val track: AudioTrackInfo
) : () -> Unit {
    override operator fun invoke() = onSelectAudio(track)
}

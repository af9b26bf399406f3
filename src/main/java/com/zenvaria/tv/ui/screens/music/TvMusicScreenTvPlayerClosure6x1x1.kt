/*
 * Maps TV remote media keys to playback commands on the shared MusicActions: play, pause and
 * play/pause toggle, next and fast-forward advance, previous and rewind go back.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Media keys of a TV remote drive playback; they are consumed on both key down and key up. */
internal class TvMusicScreenTvPlayerClosure6x1x1(
    private val viewModel: MusicActions,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.key
        // Commands fire only on KeyDown so a press acts once; any other key returns false and
        // passes on to other handlers.
        return if (key == Key.MediaPlayPause || key == Key.MediaPlay || key == Key.MediaPause) {
            if (event.type == KeyEventType.KeyDown) viewModel.togglePlay()
            true
        } else if (key == Key.MediaNext || key == Key.MediaFastForward) {
            if (event.type == KeyEventType.KeyDown) viewModel.next()
            true
        } else if (key == Key.MediaPrevious || key == Key.MediaRewind) {
            if (event.type == KeyEventType.KeyDown) viewModel.previous()
            true
        } else false
    }
}

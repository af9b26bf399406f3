package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicNowPlaying
import kotlinx.coroutines.flow.FlowCollector

/**
 * Opens the full-screen player only when a [MusicNowPlaying] pulse comes with a pending
 * open-player request.
 */
internal class MusicViewModelClosure3x1(private val model: MusicViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // takeOpenPlayerRequest is only checked on a true pulse; a false value leaves any pending
        // request untouched.
        if (value && MusicNowPlaying.takeOpenPlayerRequest()) model.setPlayerOpen(true)
    }
}

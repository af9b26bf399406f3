/*
 * Player listener that copies the focused collection id into the finished-id state when playback
 * reaches the ended state. When no collection is focused, it leaves that state unchanged.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player

class HomeScreenHomeScreenListenerClosure32x1x1(
    private val latestFocusedCollectionId: State<Int?>,
    private val collectionVideoFinishedId: MutableState<Int?>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) latestFocusedCollectionId.value?.let { collectionVideoFinishedId.value = it }
    }
}

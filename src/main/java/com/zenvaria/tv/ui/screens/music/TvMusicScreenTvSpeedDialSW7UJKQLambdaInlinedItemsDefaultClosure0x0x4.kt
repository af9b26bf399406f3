/*
 * Draws the speed-dial tile for the pin at one list index. Its title, cover, icon and circular
 * shape come from the pin's type and from whether it is the liked playlist. The tile also gets a
 * pin-based key, the shared focus-requester map and a remembered open closure.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

import com.zenvaria.tv.music.MusicPin
import com.zenvaria.tv.music.MusicPinType

/**
 * Speed-dial item body: one tile per pinned artist, album or playlist.
 */
class TvMusicScreenTvSpeedDialSW7UJKQLambdaInlinedItemsDefaultClosure0x0x4(
    private val items: List<MusicPin>,
    private val likedName: String,
    private val accent: Color,
    private val cardFocus: Map<String, FocusRequester>,
    private val onOpen: (String, () -> Unit) -> Unit,
    private val viewModel: MusicActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemReceiver: LazyItemScope, index: Int) {
        val pin = items[index]
        // The pinned "liked" playlist shows the localized name and a heart instead of its own metadata.
        val isLikedDial = pin.type == MusicPinType.PLAYLIST && pin.id == "liked"
        val key = "dial/" + pin.type + "/" + pin.id
        TvDialTile(
            if (isLikedDial) likedName else pin.name,
            if (isLikedDial) null else pin.coverUrl,
            when {
                // The liked check must come first, or that playlist would hit the PLAYLIST branch
                // below and get the queue icon.
                isLikedDial -> Icons.Default.Favorite
                pin.type == MusicPinType.ARTIST -> Icons.Default.Person
                // Pins of any other type get the album icon.
                pin.type == MusicPinType.PLAYLIST -> Icons.AutoMirrored.Filled.QueueMusic
                else -> Icons.Default.Album
            },
            accent,
            // Artist dials render circular.
            pin.type == MusicPinType.ARTIST,
            key,
            cardFocus,
            remember(onOpen, key, viewModel, pin) {
                // Keyed on all four inputs, the closure is rebuilt only when one of them changes
                // and is otherwise reused across recompositions.
                TvMusicScreenTvSpeedDialClosure1x1x4x1x1(onOpen, key, viewModel, pin)
            },
        )
    }
}

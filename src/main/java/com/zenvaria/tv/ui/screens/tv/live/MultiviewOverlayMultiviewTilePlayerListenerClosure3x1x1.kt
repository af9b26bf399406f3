package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.zenvaria.tv.data.model.IptvChannel

/** On a playback error the tile switches to its next untried channel;
 *  when none is left the tile is marked as failed. */
internal class MultiviewOverlayMultiviewTilePlayerListenerClosure3x1x1(
    private val status: MutableState<TileStatus>,
    private val tried: HashSet<String>,
    private val tile: MultiviewTile,
    private val channel: MutableState<IptvChannel>,
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) status.value = TileStatus.Playing
    }

    override fun onPlayerError(error: PlaybackException) {
        val failed = channel.value
        // Recording the failed id first keeps nextChannelAfter from offering it again, so repeated
        // errors cannot loop between the same channels.
        tried.add(failed.id)
        val fallback = tile.nextChannelAfter(failed.id, tried)
        if (fallback != null) {
            // Changing the channel state is what makes the tile try the fallback stream.
            channel.value = fallback
        } else {
            status.value = TileStatus.Failed(error.errorCodeName)
        }
    }
}

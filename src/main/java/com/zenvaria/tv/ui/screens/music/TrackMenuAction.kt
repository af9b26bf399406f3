/*
 * Callback that reports the stored track to onTrackMenu along with an empty list of TvChoice
 * entries.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

internal class TrackMenuAction(
    private val onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onTrackMenu(track, emptyList())
    }
}

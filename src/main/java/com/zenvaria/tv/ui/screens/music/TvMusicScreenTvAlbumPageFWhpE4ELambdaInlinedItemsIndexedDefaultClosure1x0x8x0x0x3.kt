/*
 * Draws one track row of an album list. It reads the track at the index, works out whether that
 * track is playing, which number to show and whether to show its artist, then passes remembered
 * menu and play callbacks to TvTrackRow. Each callback is rebuilt only when a value it captures
 * changes.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicTrack

// androidx.compose.foundation.lazy.itemsIndexed
class TvMusicScreenTvAlbumPageFWhpE4ELambdaInlinedItemsIndexedDefaultClosure1x0x8x0x0x3(private val items: List<MusicTrack>, private val playback: MusicPlaybackState, private val accent: Color, private val album: MusicAlbum, private val onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit, private val viewModel: MusicActions, private val page: MusicPage.Album) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        var dirty = flags
        // Change bits for scope and index are worked out only when the caller did not already pass
        // them in the flags.
        if (flags and 6 == 0) dirty = dirty or if (composer.changed(scope)) 4 else 2
        if (flags and 48 == 0) dirty = dirty or if (composer.changed(index)) 32 else 16

        // When neither scope nor index changed, the row is skipped and its previous output is
        // kept.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {


            if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")


            val track = items[index]
            composer.startReplaceGroup(-1210655413)
            // With no track number the one-based position is used, so index 0 shows 1. The artist
            // shows only when it is set and differs from the album artist.
            val isCurrent = playback.current?.id == track.id; val isPlaying = playback.isPlaying; val trackAccent = accent; val number = track.trackNumber ?: (index + 1); val showArtist = track.artist.isNotBlank() && track.artist != album.artist
            val menuChanged = composer.changed(onTrackMenu) or composer.changed(track); var onMenu = composer.rememberedValue(); if (menuChanged || onMenu === Composer.Empty) { onMenu = { onTrackMenu(track, emptyList()) }; composer.updateRememberedValue(onMenu) }
            // Play starts page.tracks at this index, so the callback is rebuilt when the index,
            // view model or page changes.
            val playChanged = composer.changedInstance(viewModel) or composer.changed(page) or (dirty and 112 xor 48 > 32 && composer.changed(index) || dirty and 48 == 32); var onPlay = composer.rememberedValue(); if (playChanged || onPlay === Composer.Empty) { onPlay = { viewModel.play(page.tracks, index) }; composer.updateRememberedValue(onPlay) }
            TvTrackRow(track, isCurrent, isPlaying, trackAccent, null, null, number, false, showArtist, null, null, onMenu as () -> Unit, onPlay as () -> Unit, composer, 0, 0, 1712)
            composer.endReplaceGroup()

            if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventEnd()


        } else composer.skipToGroupEnd()
    }
}

/*
 * Composes one track row on an album page and serves as the item-content function for an indexed
 * lazy list. After updating the scope and index bits and letting the composer skip when allowed,
 * it derives the row's state from the track, the playback state and the album. It builds the
 * track's actions with trackActions and caches an AlbumPagePlayAction, so a click plays the page's
 * tracks from this index. TrackRow receives all of these with artwork hidden.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicTrack

class MusicScreenAlbumPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure0x0x3(
    private val items: List<MusicTrack>,
    private val playback: MusicPlaybackState,
    private val accent: Long,
    private val album: MusicAlbum,
    private val collections: MusicCollections,
    private val viewModel: MusicActions,
    private val page: MusicPage.Album,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("NAME_SHADOWING") var changed = changed

        if (changed and 0b0110 == 0) changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010

        if (changed and 0b00110000 == 0) changed = changed or if (composer.changed(index)) 0b0000_0010_0000 else 0b0000_0001_0000

        if (composer.shouldExecute(changed and 0b1001_0011 != 0b1001_0010, changed and 0b0001)) {
            if (isTraceInProgress()) traceEventStart(2039820996, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")

            val track = items[index]
            composer.startReplaceGroup(-662307199)
            // The row is marked when the current track's id matches; with nothing current this is
            // false unless track.id is itself null.
            val selected = playback.current?.id == track.id
            // Without a stored number the row falls back to its 1-based list position, so an
            // unnumbered track at index 0 shows 1.
            val trackNumber = track.trackNumber ?: (index + 1)
            // The artist is shown only when it is non-blank and differs from the album artist; a
            // null or blank artist hides it.
            val multiArtist = !track.artist.isNullOrBlank() && track.artist != album.artist
            val trackActions = trackActions(
                track = track,
                collections = collections,
                viewModel = viewModel,
                composer = composer,
                changed = 0,
            )
            // The index term asks the composer only when the index slot is uncertain or has bit 6
            // set. A slot of 0b0010_0000 (different) makes the callback invalid at once, while
            // 0b0001_0000 (same) adds nothing. The Boolean `or` does not short-circuit, so
            // changedInstance and changed(page) always run.
            val invalid = composer.changedInstance(viewModel) or (composer.changed(page) or ((changed and 0b0111_0000 xor 0b0011_0000) > 0b0010_0000 && composer.changed(index) || changed and 0b0011_0000 == 0b0010_0000))
            return composer.rememberedValue().let {
                if (invalid || it === Composer.Companion.Empty) {
                    val value = AlbumPagePlayAction(viewModel, page, index)
                    composer.updateRememberedValue(value)
                    value
                } else
                    it
            }.let {
                @Suppress("UNCHECKED_CAST")
                TrackRow(
                    track = track,
                    playing = selected,
                    accent = Color(accent.toULong()),
                    actions = trackActions,
                    onClick = it as Function0<Unit>,
                    showArtwork = false,
                    showArtist = multiArtist,
                    index = trackNumber,
                    composer = composer,
                    changed = 0,
                    default = 16,
                )
                composer.endReplaceGroup()
                if (isTraceInProgress()) traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
            return
        }
    }
}

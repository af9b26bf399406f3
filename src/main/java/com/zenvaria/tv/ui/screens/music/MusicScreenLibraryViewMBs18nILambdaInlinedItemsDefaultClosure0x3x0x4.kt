/*
 * Draws the artist at a given index as an artist row in a lazy list. Its click callback is a
 * LibraryViewArtistAction that opens that artist, and it is remembered, so it is rebuilt only when
 * the actions or the artist change.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zenvaria.tv.music.MusicArtist

class MusicScreenLibraryViewMBs18nILambdaInlinedItemsDefaultClosure0x3x0x4(
    private val items: List<MusicArtist>,
    private val viewModel: MusicActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val artist = this.items[index]

        val onClick = remember(this.viewModel, artist) {
            LibraryViewArtistAction(this.viewModel, artist)
        }
        ArtistRow(artist, onClick)
    }
}

/*
 * Draws the album at a given index as a card 144 dp wide in a lazy row. Its click callback is
 * built from the actions and that album, and it is remembered, so recompositions reuse the same
 * instance until the actions or the album change.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.music.MusicAlbum

class MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x2x0x0x4(
    private val items: List<MusicAlbum>,
    private val viewModel: MusicActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val album = this.items[index]

        val it = Modifier.width(144.dp)
        val onClick = remember(this.viewModel, album) {
            MusicScreenHomeShelvesClosure2x1x3x1x1x2x1x1(this.viewModel, album)
        }
        AlbumCard(album, it, onClick)
    }
}

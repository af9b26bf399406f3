/*
 * Draws one home-screen shelf as a bold white title above a horizontal row of its albums. The item
 * at the index is cast to MusicShelf, so an element of any other type throws a ClassCastException.
 * The four known shelf kinds take their titles from string resources, and every other kind uses
 * the shelf's own title. The row's content is remembered per album list and actions, so it is
 * rebuilt only when one of them changes.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.music.AlbumShelf
import com.zenvaria.tv.music.MusicShelf

class MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x4(
    private val items: List<Any?>,
    private val viewModel: MusicActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val shelf = this.items[index] as MusicShelf

        // For other kinds a null shelf title gives an empty heading instead of failing.
        val title = when (shelf.kind) {
            AlbumShelf.NEWEST -> stringResource(R.string.music_shelf_newest)

            AlbumShelf.RECENT -> stringResource(R.string.music_shelf_recent)

            AlbumShelf.FREQUENT -> stringResource(R.string.music_shelf_frequent)

            AlbumShelf.RANDOM -> stringResource(R.string.music_shelf_random)

            else -> shelf.title.orEmpty()
        }
        val albums = shelf.albums
        Text(
            text = title,
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 10.dp),
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(albums, viewModel) {
                MusicScreenHomeShelvesClosure2x1x5x1x1(albums, viewModel)
            },
        )
    }
}

/*
 * Renders one artist card in the search results' lazy list. The artist at the given index becomes
 * a TvCoverCard with a person icon as fallback and a fixed 150 dp width. Its item id is
 * "search-artist/" followed by the artist id. On click, that same id is the key handed to open
 * together with an OpenArtistAction for the artist. cardFocus is passed through to the card
 * unchanged.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.music.MusicArtist


class TvMusicScreenTvSearchFU0evQELambdaInlinedItemsDefaultClosure1x2x0x0x0x0x0x4(
    private val items: List<MusicArtist>,
    private val cardFocus: Map<String, FocusRequester>,
    private val open: (String, () -> Unit) -> Unit,
    private val viewModel: MusicActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val artist = items.get(index)
        // For example, artist id 42 gives "search-artist/42". The same string serves as the card's
        // itemId and as the key passed to open.
        val combine = "search-artist/" + artist.id
        val name = artist.name
        val coverUrl = artist.coverUrl
        val person = Icons.Default.Person
        val dp = 150.dp
        // Remembered on all four inputs, so the click handler is recreated only when one of them
        // changes.
        val onClick = remember(open, combine, viewModel, artist) {
            OpenArtistWithKeyAction(open, combine, viewModel, artist)
        }
        TvCoverCard(
            title = name,
            subtitle = null,
            coverUrl = coverUrl,
            fallbackIcon = person,
            itemId = combine,
            focusRequesters = cardFocus,
            cardWidth = dp,
            type = true,
            onClick = onClick,
        )
    }
}

/*
 * Draws one album cover card of a lazy row. It builds a key from keyPrefix and the album id, then
 * passes the name, artist, cover, a fixed width and the shared focus map to TvCoverCard. A click
 * calls open with that key and an action that asks the view model to open the album. The click
 * callback is remembered and rebuilt only when one of its inputs changes.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.music.MusicAlbum

// androidx.compose.foundation.lazy.items
class TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x4(private val items: List<MusicAlbum>, private val keyPrefix: String, private val cardFocus: Map<String, FocusRequester>, private val open: (String, () -> Unit) -> Unit, private val viewModel: MusicActions) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        var dirty = flags
        // Change bits for scope and index are added only when the caller did not already supply
        // them.
        if (flags and 6 == 0) dirty = dirty or if (composer.changed(scope)) 4 else 2
        if (flags and 48 == 0) dirty = dirty or if (composer.changed(index)) 32 else 16

        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {


            if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")


            val album = items[index]
            composer.startReplaceGroup(202048216)
            // With prefix "recent" and album id 7 the key is "recent/7"; the card and the open
            // call share that key.
            val key = "$keyPrefix/${album.id}"; val name = album.name; val artist = album.artist; val coverUrl = album.coverUrl; val icon = Icons.Default.Album; val focus = cardFocus; val width = 170.dp
            val openChanged = composer.changed(open) or composer.changed(key) or composer.changedInstance(viewModel) or composer.changed(album); var onClick = composer.rememberedValue(); if (openChanged || onClick === Composer.Empty) { onClick = { open(key) { viewModel.openAlbum(album) } }; composer.updateRememberedValue(onClick) }
            TvCoverCard(name, artist, coverUrl, icon, key, focus, width, false, null, onClick as () -> Unit, composer, 1572864, 384)
            composer.endReplaceGroup()

            if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventEnd()


        } else composer.skipToGroupEnd()
    }
}

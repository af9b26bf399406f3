/*
 * Fills one home shelf row by registering one item per album in the given LazyListScope. Items are
 * keyed by album id through HomeShelvesKeyFunction, get a null content type from HomeShelvesNoKey,
 * and are drawn by HomeShelvesItemContent.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.music.MusicAlbum

internal class MusicScreenHomeShelvesClosure2x1x5x1x1(
    private val albums: List<MusicAlbum>,
    private val viewModel: MusicActions,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val items = albums
        val key = HomeShelvesAlbumKey
        val itemContent = HomeShelvesItemContent(items, viewModel)
        val contentType = HomeShelvesNoKey
        @Suppress("UNCHECKED_CAST")
        scope.items(items.size, HomeShelvesKeyFunction(key, items), HomeShelvesContentTypeFunction(contentType, items), itemContent as @Composable LazyItemScope.(Int) -> Unit)
    }
}

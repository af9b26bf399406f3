/*
 * Adapts a per-album span function, written as an extension on LazyGridItemSpanScope, to the
 * grid's (scope, index) form by passing the scope as receiver together with items[index].
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.zenvaria.tv.music.MusicAlbum

class MusicScreenAlbumGridDzVHIIcLambdaInlinedItemsDefaultClosure0x0x3(
    private val span: LazyGridItemSpanScope.(MusicAlbum) -> GridItemSpan,
    private val items: List<MusicAlbum>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}

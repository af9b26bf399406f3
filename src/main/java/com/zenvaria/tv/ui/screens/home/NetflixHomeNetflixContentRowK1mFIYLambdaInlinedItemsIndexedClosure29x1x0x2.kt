package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

/** Content type of each row item, so placeholders and media cards are recycled apart. */
class NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x2(
    private val items: List<MediaItem>,
) : (Int) -> Any {
    /**
     * The two keys keep placeholder and media card compositions in separate reuse pools; index
     * must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any =
        if (items[index].isPlaceholder) "placeholder_card" else "netflix_media_card"
}

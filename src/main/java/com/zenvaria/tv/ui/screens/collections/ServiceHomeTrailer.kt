/*
 * Ties a trailer key to one media item; isFor needs matching type and id, false for null.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

data class ServiceHomeTrailer(
    val mediaType: MediaType,
    val id: Int,
    val youtubeKey: String?,
) {
    fun isFor(item: MediaItem?): Boolean =
        item != null && item.mediaType == mediaType && item.id == id
}

package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.model.MediaItem

/**
 * Reduces the combined calendar inputs to the distinct "mediaType:id" keys of
 * the items, paired with the source key and the language.
 */
internal class ReleaseCalendarViewModelClosure2x1x2 :
    suspend (List<MediaItem>, String, String) -> Triple<List<String>, String, String> {
    override suspend operator fun invoke(
        items: List<MediaItem>,
        sourceKey: String,
        language: String
    ): Triple<List<String>, String, String> {
        val collection = items
        val list = collection
            .map { item -> "${item.mediaType}:${item.id}" }
            .distinct()
        return Triple(list, sourceKey, language)
    }
}

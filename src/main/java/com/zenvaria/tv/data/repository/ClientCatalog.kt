/*
 * Turns a loose media-type string into MediaType and builds one filtered page by calling a fetch
 * callback repeatedly; the returned offset lets the next call resume where this one stopped.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

import java.util.Locale

/**
 * Blank, null and "all" mean no type restriction, while any other unrecognised word throws
 * IllegalArgumentException.
 */
internal fun clientCatalogMediaType(value: String?): MediaType? = when (value?.trim()?.lowercase(Locale.US)) {
    "movie", "movies" -> MediaType.MOVIE
    "tv", "show", "shows", "series" -> MediaType.TV
    "all", "", null -> null
    else -> throw IllegalArgumentException("Unsupported client catalog media type")
}

internal suspend fun clientCatalogPage(
    offset: Int,
    limit: Int,
    mediaType: MediaType?,
    filter: ClientCatalogFilter,
    extraPredicate: suspend (MediaItem) -> Boolean = { true },
    fetch: suspend (offset: Int, limit: Int) -> MediaRepository.CategoryPageResult,
): MediaRepository.CategoryPageResult {
    require(offset >= 0 && limit > 0)
    val output = ArrayList<MediaItem>()
    // Items are deduplicated by media type and id across fetched pages.
    val seen = LinkedHashSet<Pair<MediaType, Int>>()
    var nextOffset = offset
    var hasMore = true
    while (output.size < limit && hasMore) {
        val requestOffset = nextOffset
        // Each request asks only for the slots still empty, capped at 50 per call.
        val page = fetch(requestOffset, (limit - output.size).coerceAtMost(50))
        page.items.forEach { item ->
            if (output.size >= limit || mediaType != null && mediaType != item.mediaType) return@forEach
            if (!filter.matches(item) || !extraPredicate(item)) return@forEach
            if (seen.add(item.mediaType to item.id)) output.add(item)
        }
        // Without a server cursor the offset advances by the batch size, so offset 40 with 20
        // returned items resumes at 60.
        val nextCursor = page.nextOffset ?: (requestOffset + page.items.size)
        // A cursor that does not move forward ends the loop, so a source that keeps answering the
        // same offset cannot be requested forever.
        hasMore = page.hasMore && nextCursor > requestOffset
        nextOffset = if (nextCursor > requestOffset) nextCursor else requestOffset
    }
    return MediaRepository.CategoryPageResult(output, hasMore, nextOffset)
}

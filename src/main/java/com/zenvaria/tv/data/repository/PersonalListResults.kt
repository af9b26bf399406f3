package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbCounts
import com.zenvaria.tv.data.api.MdbListModifyResponse
import com.zenvaria.tv.data.api.TraktSyncCounts
import com.zenvaria.tv.data.api.TraktSyncResponse
import com.zenvaria.tv.data.model.MediaType

// ===== List mutation helpers =====

// Paged list fetches: the loop keeps requesting pages and stops on a short page or after a
// fixed number of pages.

/** Page size used for list item fetches. */
const val LIST_ITEMS_PAGE = 1000
/** Maximum number of pages fetched for one list. */
const val LIST_ITEMS_MAX_PAGES = 50

/**
 * Fetch every page of a paged list by repeatedly calling [fetch] with the number of items
 * collected so far, until a page returns fewer than [pageSize] items (i.e. the end of the list)
 * or [maxPages] is reached. Returns null as soon as any page fetch fails, so callers can
 * distinguish a complete list from a truncated/errored one.
 */
suspend fun <T> fetchAllPages(
    pageSize: Int,
    maxPages: Int,
    fetch: suspend (offset: Int) -> List<T>?
): List<T>? {
    val all = mutableListOf<T>()
    repeat(maxPages) {
        // The offset is the count collected so far, so each page starts where the last one ended;
        // any failed page discards everything.
        val batch = fetch(all.size) ?: return null
        all += batch
        // A short page, including an empty one, means the list ended. A list that is an exact
        // multiple of pageSize costs one extra empty fetch.
        if (batch.size < pageSize) return all
    }
    // Reached only after maxPages full pages, so the result may be cut off at maxPages * pageSize
    // items (50,000 with the defaults).
    return all
}

/** Count of [mediaType] items in an MDBList count block: movies for MOVIE, shows otherwise. */
private fun countListChanges(counts: MdbCounts?, mediaType: MediaType): Int = when (mediaType) {
    MediaType.MOVIE -> counts?.movies ?: 0
    else -> counts?.shows ?: 0
}

/**
 * Count of [mediaType] items in a Trakt sync count block: movies for MOVIE, shows for every other
 * type.
 */
private fun countTraktChanges(counts: TraktSyncCounts?, mediaType: MediaType): Int = when (mediaType) {
    MediaType.MOVIE -> counts?.movies ?: 0
    else -> counts?.shows ?: 0
}

/** True when an MDBList add/remove response reports the item changed (or was already present, for
 *  adds). A null response yields false. */
fun listChangeAccepted(response: MdbListModifyResponse?, mediaType: MediaType, add: Boolean): Boolean {
    if (response == null) return false
    return if (add) {
        // Counting existing items lets a repeated add of an already-listed item still report
        // success.
        countListChanges(response.added, mediaType) + countListChanges(response.existing, mediaType) > 0
    } else {
        countListChanges(response.removed, mediaType) > 0
    }
}


/**
 * Trakt counterpart of the MDBList check; removals are read from the deleted block, not removed.
 */
fun listChangeAccepted(response: TraktSyncResponse?, mediaType: MediaType, add: Boolean): Boolean {
    if (response == null) return false
    return if (add) {
        countTraktChanges(response.added, mediaType) + countTraktChanges(response.existing, mediaType) > 0
    } else {
        countTraktChanges(response.deleted, mediaType) > 0
    }
}

/*
 * Pure list transforms that apply one continue watching change to home's rows, so the screen
 * updates without reloading the list. Both return new lists and leave the input untouched; every
 * row other than "continue_watching" passes through as it is.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

/** The home rows after one change of the continue watching list, without reading it again. */
object ContinueWatchingRowReducer {
    /** [item] leads the continue watching row (in place of its title's card); with no row, a row of it leads the rows. */
    fun upsert(categories: List<Category>, item: MediaItem): List<Category> {
        val index = categories.indexOfFirst { it.id == "continue_watching" }
        // With no row yet, a new row holding only [item] is put first, so it becomes the top row.
        if (index < 0) return listOf(Category("continue_watching", "Continue Watching", listOf(item))) + categories
        val row = categories[index]
        // Placeholders are dropped as well, since a real card now exists; e.g. row [A, tv:5,
        // placeholder] upserting tv:5 becomes [tv:5, A].
        val items = listOf(item) + row.items.filterNot { it.isPlaceholder || (it.mediaType == item.mediaType && it.id == item.id) }
        // Only the row at [index] is replaced, so the row keeps its position among the rows.
        return categories.toMutableList().apply { this[index] = row.copy(items = items) }
    }

    /**
     * The continue watching row without the cards of [tmdbId] (only the episode [season]x[episode]
     * when both are named); a row left empty goes.
     */
    fun remove(categories: List<Category>, mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?): List<Category> =
        categories.mapNotNull { row ->
            if (row.id != "continue_watching") return@mapNotNull row
            // A null season or episode matches any. remove(tv, 7, null, null) drops every card of
            // 7; with season 2 and episode 3 only cards whose nextEpisode is 2x3 go, and a card
            // with no nextEpisode stays.
            val items = row.items.filterNot { item ->
                item.mediaType == mediaType && item.id == tmdbId &&
                    (season == null || item.nextEpisode?.seasonNumber == season) &&
                    (episode == null || item.nextEpisode?.episodeNumber == episode)
            }
            if (items.isEmpty()) null else row.copy(items = items)
        }
}

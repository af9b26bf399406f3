package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

/**
 * One search: the movies and series found, and the people found with the titles TMDB lists
 * them as known for.
 */
data class MediaSearchResults(
    val items: List<MediaItem>,
    val people: List<PersonMediaSearchResult>
)

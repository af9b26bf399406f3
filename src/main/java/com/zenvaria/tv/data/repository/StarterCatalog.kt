package com.zenvaria.tv.data.repository

/**
 * A row a profile starts with: the catalog [id] it is saved under, its [title] and the TMDB
 * genre page [url] ("https://www.themoviedb.org/genre/10751-family/movie") its titles come from.
 */
data class StarterCatalog(
    val id: String,
    val title: String,
    val url: String
)

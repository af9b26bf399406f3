package com.zenvaria.tv.ui.screens.search

/** A TMDB genre of the discover filter. */
data class Genre(val id: Int, val name: String)

/**
 * The with_genres value for [genres]: "," asks TMDB for titles in all of them, "|" for titles in
 * any; no genre gives an empty value.
 */
internal fun genresParam(genres: List<Genre>, matchAll: Boolean): String =
    genres.joinToString(if (matchAll) "," else "|") { it.id.toString() }

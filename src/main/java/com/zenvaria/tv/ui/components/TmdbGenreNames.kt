/*
 * Maps TMDB genre ids to string resources, with one function for movie genres and one for series
 * genres, so genre names come from the app's localized strings. Any id not listed yields null for
 * the caller to handle.
 */
package com.zenvaria.tv.ui.components

import androidx.annotation.StringRes
import com.zenvaria.tv.R

/** Name of a TMDB movie genre id, or null for an id without one. */
@StringRes
internal fun movieGenreNameRes(genreId: Int): Int? = when (genreId) {
    // Ids shared by both lists, such as 16 and 35, map to the same resources in both, so common
    // genres read the same for movies and series.
    28 -> R.string.collections_genre_action
    12 -> R.string.collections_genre_adventure
    16 -> R.string.collections_genre_animation
    35 -> R.string.collections_genre_comedy
    80 -> R.string.tmdb_genre_crime
    99 -> R.string.collections_genre_documentary
    18 -> R.string.collections_genre_drama
    10751 -> R.string.collections_genre_family
    14 -> R.string.collections_genre_fantasy
    36 -> R.string.tmdb_genre_history
    27 -> R.string.collections_genre_horror
    10402 -> R.string.tmdb_genre_music
    9648 -> R.string.tmdb_genre_mystery
    10749 -> R.string.collections_genre_romance
    878 -> R.string.collections_genre_sci_fi
    10770 -> R.string.tmdb_genre_tv_movie
    53 -> R.string.collections_genre_thriller
    10752 -> R.string.tmdb_genre_war
    37 -> R.string.tmdb_genre_western
    else -> null
}

/** Name of a TMDB series genre id, or null for an id without one. */
@StringRes
internal fun tvGenreNameRes(genreId: Int): Int? = when (genreId) {
    // Series use their own combined ids, such as 10759 and 10765, which the movie list does not
    // contain, so the caller must pick the function that matches the media type.
    10759 -> R.string.tmdb_genre_action_adventure
    16 -> R.string.collections_genre_animation
    35 -> R.string.collections_genre_comedy
    80 -> R.string.tmdb_genre_crime
    99 -> R.string.collections_genre_documentary
    18 -> R.string.collections_genre_drama
    10751 -> R.string.collections_genre_family
    10762 -> R.string.tmdb_genre_kids
    9648 -> R.string.tmdb_genre_mystery
    10763 -> R.string.tmdb_genre_news
    10764 -> R.string.tmdb_genre_reality
    10765 -> R.string.tmdb_genre_sci_fi_fantasy
    10766 -> R.string.tmdb_genre_soap
    10767 -> R.string.tmdb_genre_talk
    10768 -> R.string.tmdb_genre_war_politics
    37 -> R.string.tmdb_genre_western
    else -> null
}

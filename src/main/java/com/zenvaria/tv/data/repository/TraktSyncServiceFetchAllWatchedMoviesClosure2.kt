/*
 * Function object that maps each watched movie to its watchedMovieIdentity string.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedMovie

internal object TraktSyncServiceFetchAllWatchedMoviesClosure2 : (TraktWatchedMovie) -> String {
    override fun invoke(movie: TraktWatchedMovie): String = watchedMovieIdentity(movie)
}

/*
 * Fetches one page of watched-movie records for a user and the active profile, with a fixed page
 * size and a start offset shared through an AtomicReference.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedMovieRecord
import java.util.concurrent.atomic.AtomicReference

internal class TraktSyncServiceGetWatchedMoviesPageClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val offset: AtomicReference<Int?>,
    private val pageSize: Int
) : suspend (String) -> List<WatchedMovieRecord> {
    /**
     * Reading the offset here rather than in the constructor lets one instance serve every page as
     * the caller advances it; a null offset makes the !! throw.
     */
    override suspend fun invoke(table: String): List<WatchedMovieRecord> =
        service.supabaseApi.getWatchedMovies(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            offset = offset.get()!!,
            limit = pageSize
        )
}

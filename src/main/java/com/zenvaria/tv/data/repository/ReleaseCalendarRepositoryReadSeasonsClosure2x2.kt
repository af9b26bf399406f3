/*
 * Starts a separate task in the caller's scope for each season of a batch that the appended
 * response lacked, and passes onSeason along to each task.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * The result holds one Unit per task that was started; awaitAll waits for every task and throws as
 * soon as any one of them fails.
 */
internal class ReleaseCalendarRepositoryReadSeasonsClosure2x2(
    private val batch: List<Int>,
    private val appended: Map<Int, TmdbSeasonDetails>,
    private val repository: ReleaseCalendarRepository,
    private val tvId: Int,
    private val language: String,
    private val onSeason: suspend (TmdbSeasonDetails?) -> Unit
) : suspend (CoroutineScope) -> List<Unit> {
    // Loads, in parallel, the seasons of the batch that the appended response did not contain.
    override suspend fun invoke(scope: CoroutineScope): List<Unit> = batch
        .filterNot(appended::containsKey)
        .map { season ->
            scope.async(
                block = ReleaseCalendarRepositoryReadSeasonsClosure2x2x2x1(repository, tvId, season, language, onSeason)
            )
        }
        .awaitAll()
}

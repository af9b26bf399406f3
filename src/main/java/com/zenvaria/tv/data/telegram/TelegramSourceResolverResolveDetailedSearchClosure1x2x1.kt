/*
 * Adapts the resolver's runSearch to a suspend function of a coroutine scope. It binds the key,
 * title, year, season, episode, imdbId and movie flag, and the shared found flow that the search
 * publishes into.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class TelegramSourceResolverResolveDetailedSearchClosure1x2x1(
    private val resolver: TelegramSourceResolver,
    private val key: String,
    private val title: String,
    private val year: Int?,
    private val season: Int?,
    private val episode: Int?,
    private val imdbId: String,
    private val isMovie: Boolean,
    private val found: MutableStateFlow<List<StreamSource>>
) : suspend (CoroutineScope) -> TelegramResolution {

    override suspend fun invoke(scope: CoroutineScope): TelegramResolution {
        // The scope argument is unused, so the search runs in the caller's coroutine.
        return resolver.runSearch(key, title, year, season, episode, imdbId, isMovie, found)
    }
}

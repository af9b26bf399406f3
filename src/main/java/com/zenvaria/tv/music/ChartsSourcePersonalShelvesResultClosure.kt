package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Personalised shelves: one "more by" row per artist plus one search row, fanned out in
 * parallel and failure-isolated to null (one empty or throwing search must not drop the
 * other rows). Only the surviving rows are returned, artist rows first.
 */
internal class ChartsSourcePersonalShelvesResultClosure(
    private val artists: List<String>,
    private val source: ChartsSource,
    private val titles: ChartCatalog.PersonalTitles,
    private val searches: List<String>,
) : suspend (CoroutineScope) -> List<MusicShelf> {

    override suspend fun invoke(scope: CoroutineScope): List<MusicShelf> {
        val artistRows = artists.map { name ->
            scope.async { runCatching { source.artistRow(name, titles) }.getOrNull() }
        }
        // The search row runs in parallel with the artist rows, not after them.
        val searchRow = scope.async { runCatching { source.searchRow(searches, titles) }.getOrNull() }
        // Artist rows keep the order of artists, and the search row is appended last only if it
        // produced a shelf.
        return artistRows.mapNotNull { it.await() } + listOfNotNull(searchRow.await())
    }
}

package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Universal pipeline: start the [MusicSource] direct search and, when the query
 * needs it, resolve the description to likely real titles via [names], search
 * each of them, and merge everything. A failing [names] call degrades to no
 * extra names; the direct search result is still returned.
 */
internal class MusicNameLookupSearchClosure2(
    private val query: String,
    private val source: MusicSource,
    /** Resolves a description to likely real names. */
    private val names: suspend (String) -> List<String>,
) : suspend (CoroutineScope) -> MusicSearchResult {

    override suspend fun invoke(scope: CoroutineScope): MusicSearchResult {
        // Start the direct find first so it runs in parallel with the name lookup.
        val direct = scope.async(block = MusicNameLookupSearchDirectClosure2x1(source, query))
        // Fast path — only run the lookup when the query actually needs it.
        if (!MusicNameLookup.needsLookup(query)) return direct.await()
        // Slow path — resolve to likely real names, then find each of them.
        // Any failure of the resolve degrades to an empty name list.
        val likely = try {
            // Catching Throwable also swallows CancellationException, so a cancelled lookup yields
            // no names instead of propagating.
            names(query)
        } catch (e: Throwable) {
            emptyList()
        }
        val byName = likely.map { nm ->
            scope.async(block = MusicNameLookupSearchByNameClosure2x1x1(nm, source))
        }.map { it.await() }
        // The direct result is awaited only here, after the by-name searches, so both paths
        // overlap.
        return MusicNameLookup.merge(direct.await(), byName)
    }
}

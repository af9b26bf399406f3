/*
 * Fetches only the IDs of one Simkl list type as a suspend function value. It rejects a non-empty
 * reply that lacks that type, decodes the rest, and returns the row keys of the entries as a set.
 */
package com.zenvaria.tv.data.repository.simkl

internal class SimklSyncServiceRefreshSnapshotIdsClosure2x1(
    private val service: SimklSyncService,
    private val authHeader: String,
    private val type: String
) : suspend () -> Set<String> {
    override suspend fun invoke(): Set<String> {
        val response = service.simklApi.getAllItems(authHeader, service.clientId, type, "ids_only")
        // An empty object is accepted; a non-empty object without the requested
        // type key is treated as an error.
        if (response.isJsonObject &&
            response.asJsonObject.size() > 0 &&
            !response.asJsonObject.has(type)
        ) {
            error("Unexpected Simkl $type IDs response")
        }
        val data = service.decodeAllItems(type, response)
        val ids = mutableListOf<String>()
        when (type) {
            "movies" -> data.movies.orEmpty().forEach { item -> service.rowKey(item.movie?.ids)?.let(ids::add) }
            "shows" -> data.shows.orEmpty().forEach { item -> service.rowKey(item.show?.ids)?.let(ids::add) }
            else -> data.anime.orEmpty().forEach { item -> service.rowKey(item.show?.ids)?.let(ids::add) }
        }
        // Entries whose rowKey is null are skipped, and duplicate keys collapse into one.
        return ids.toSet()
    }
}

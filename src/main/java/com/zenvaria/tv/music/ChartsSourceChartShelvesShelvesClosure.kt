package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * "Top" shelves. Rows fan out in parallel, each failure isolated to null so one dead
 * chart can't drop the shelf, then join in input order with failed rows skipped.
 */
internal class ChartsSourceChartShelvesShelvesClosure(
    private val rows: List<ChartCatalog.Row>,
    private val source: ChartsSource,
) : suspend (CoroutineScope) -> List<Pair<ChartCatalog.Row, List<MusicShelf.Item>>> {

    override suspend fun invoke(scope: CoroutineScope): List<Pair<ChartCatalog.Row, List<MusicShelf.Item>>> {
        // Every async starts before any await, so all row requests run at once.
        val shelves = rows.map { row ->
            scope.async {
                // runCatching also catches a CancellationException, so a cancelled row comes back
                // as null rather than rethrowing here.
                runCatching {
                    // A row with a query runs a playlist search; otherwise the global
                    // chart uses the /chart/0/playlists list.
                    val json = if (row.query == null) {
                        // The global chart asks for 50 playlists, while a row search asks for 25.
                        source.get(source.url(arrayOf("chart", "0", "playlists"), mapOf("limit" to "50")))
                    } else {
                        source.get(
                            source.url(arrayOf("search", "playlist"), mapOf("q" to row.query, "limit" to "25"))
                        )
                    }
                    // Skip playlists with fewer than 8 tracks.
                    val good = json.list("data").filter { (it.int("nb_tracks") ?: 0) >= 8 }
                    // A row whose playlists all have fewer than 8 tracks, or no nb_tracks, stays
                    // in the result with an empty list.
                    row to good.map { source.parsePlaylist(it) }
                }.getOrNull()
            }
        }
        // Awaiting in list order keeps the output in row order, whatever order the requests finish
        // in.
        return shelves.mapNotNull { it.await() }
    }
}

/*
 * Refreshes the Simkl snapshot held on the shared SimklSyncService, as a suspend function object
 * called with a coroutine scope. It takes one of three paths: a playback-only retry over an
 * existing complete snapshot, a delta merge pruned by per-type id lists, or a full sequential
 * fetch. Each path reads and writes the service's snapshotMovies, snapshotShows, snapshotAnime and
 * snapshotPlayback fields. Whenever caches are rebuilt, resolveMissingTmdbIds runs first. The
 * returned SnapshotRefreshOutcome reports whether cached data is usable, whether library data was
 * applied, and whether playback was fetched fresh.
 */
package com.zenvaria.tv.data.repository.simkl

import com.zenvaria.tv.data.api.SimklAllItemsResponse
import com.zenvaria.tv.data.repository.simkl.SimklSyncService.SnapshotRefreshOutcome
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * The removedTypes entries name the id lists fetched for deletion reconciliation; the filters
 * below look up only the "movies", "shows" and "anime" keys.
 */
internal class SimklSyncServiceRefreshSnapshotClosure2(
    private val refreshLibrary: Boolean,
    private val service: SimklSyncService,
    private val authHeader: String,
    private val refreshPlayback: Boolean,
    private val removedTypes: Set<String>
) : suspend (CoroutineScope) -> SnapshotRefreshOutcome {

    override suspend fun invoke(scope: CoroutineScope): SnapshotRefreshOutcome {
        // The playback-only path needs three things: no library refresh was requested, an initial
        // snapshot exists, and it is marked complete.
        if (!refreshLibrary && service.hasInitialSnapshot && service.snapshotComplete) {
            AppLogger.d("SimklSyncService", "Retrying Simkl playback without re-fetching library snapshot")
            val playback = service.fetchPlaybackSnapshot(authHeader, refreshPlayback, refreshLibrary)
            if (playback.succeeded) {
                service.snapshotPlayback = playback.value
            } else {
                // When playback fails, nothing is written or rebuilt, so the earlier playback rows
                // and caches stay in place.
                return SnapshotRefreshOutcome(
                    usable = true,
                    deltaApplied = true,
                    playbackFresh = playback.succeeded
                )
            }
            // Empty responses stand in for missing parts, so the resolve and rebuild calls always
            // receive non-null inputs.
            val movieRows = service.snapshotMovies ?: SimklAllItemsResponse()
            val showRows = service.snapshotShows ?: SimklAllItemsResponse()
            val animeRows = service.snapshotAnime ?: SimklAllItemsResponse()
            val playbackRows = service.snapshotPlayback ?: emptyList()
            service.resolveMissingTmdbIds(movieRows, showRows, animeRows, playbackRows)
            service.rebuildCaches(movieRows, showRows, animeRows, playbackRows)
            return SnapshotRefreshOutcome(
                usable = true,
                deltaApplied = true,
                playbackFresh = playback.succeeded
            )
        }
        // A delta needs both an earlier snapshot and a non-blank activity timestamp; otherwise
        // control drops to the full fetch.
        val canDelta = service.hasInitialSnapshot && !service.lastActivityTimestamp.isNullOrBlank()
        if (canDelta) {
            AppLogger.d("SimklSyncService", "Performing Simkl delta sync from ${service.lastActivityTimestamp}")
            val delta = service.fetchSnapshotPart(
                "Delta",
                SimklSyncServiceRefreshSnapshotDeltaFetchClosure2x1(service, authHeader)
            )
            val authoritativeIds = mutableMapOf<String, Set<String>>()
            var idsCompleted = true
            // The loop stops at the first failed id fetch. With removedTypes {movies, shows}, a
            // failed movies fetch means shows is never requested and idsCompleted becomes false.
            for (type in removedTypes) {
                val ids = service.fetchSnapshotPart(
                    "$type deletion reconciliation",
                    SimklSyncServiceRefreshSnapshotIdsClosure2x1(service, authHeader, type)
                )
                if (!ids.succeeded) {
                    idsCompleted = false
                    break
                }
                authoritativeIds[type] = ids.value.orEmpty()
            }
            // Playback is fetched even when reconciliation failed, so the early return below can
            // still store fresh playback.
            val playback = service.fetchPlaybackSnapshot(authHeader, refreshPlayback, refreshLibrary)
            // Without every id list, removals cannot be judged. The cached library rows are kept
            // unmerged, the caches are not rebuilt, and deltaApplied is false.
            if (!idsCompleted) {
                if (playback.succeeded) {
                    service.snapshotPlayback = playback.value
                }
                return SnapshotRefreshOutcome(
                    usable = true,
                    deltaApplied = false,
                    playbackFresh = playback.succeeded
                )
            }
            if (delta.succeeded && delta.value != null) {
                val deltaData = delta.value
                // Rows missing from the account's id list were removed remotely and are dropped.
                val mergedMovies = service.mergeMovieRows(
                    service.snapshotMovies?.movies ?: emptyList(),
                    deltaData.movies ?: emptyList()
                )
                    .filter { row ->
                        val authoritative = authoritativeIds["movies"]
                        // A null set means the type was not in removedTypes, so every merged row
                        // is kept. Otherwise a row whose key is absent from the set is dropped.
                        authoritative == null || authoritative.contains(service.rowKey(row.movie?.ids))
                    }
                val mergedShows = service.mergeShowRows(
                    service.snapshotShows?.shows ?: emptyList(),
                    deltaData.shows ?: emptyList()
                )
                    .filter { row ->
                        val authoritative = authoritativeIds["shows"]
                        authoritative == null || authoritative.contains(service.rowKey(row.show?.ids))
                    }
                val mergedAnime = service.mergeShowRows(
                    service.snapshotAnime?.anime ?: emptyList(),
                    deltaData.anime ?: emptyList()
                )
                    .filter { row ->
                        val authoritative = authoritativeIds["anime"]
                        authoritative == null || authoritative.contains(service.rowKey(row.show?.ids))
                    }
                // Each snapshot field is replaced by a response holding only its own list.
                service.snapshotMovies = SimklAllItemsResponse(movies = mergedMovies)
                service.snapshotShows = SimklAllItemsResponse(shows = mergedShows)
                service.snapshotAnime = SimklAllItemsResponse(anime = mergedAnime)
                if (playback.succeeded) {
                    service.snapshotPlayback = playback.value
                }
                val movieRows = service.snapshotMovies ?: SimklAllItemsResponse()
                val showRows = service.snapshotShows ?: SimklAllItemsResponse()
                val animeRows = service.snapshotAnime ?: SimklAllItemsResponse()
                val playbackRows = service.snapshotPlayback ?: emptyList()
                service.resolveMissingTmdbIds(movieRows, showRows, animeRows, playbackRows)
                service.rebuildCaches(movieRows, showRows, animeRows, playbackRows)
                // In this branch delta.succeeded is always true, so deltaApplied is true.
                return SnapshotRefreshOutcome(
                    usable = true,
                    deltaApplied = delta.succeeded,
                    playbackFresh = playback.succeeded
                )
            }
            // The delta failed, but cached library rows exist. Those rows are kept as usable
            // without a rebuild, and only playback may be updated.
            if (service.snapshotMovies != null || service.snapshotShows != null || service.snapshotAnime != null) {
                if (playback.succeeded) {
                    service.snapshotPlayback = playback.value
                }
                return SnapshotRefreshOutcome(
                    usable = true,
                    deltaApplied = false,
                    playbackFresh = playback.succeeded
                )
            }
        }

        // The full fetch runs when no delta was possible, or when the delta failed and no library
        // rows were cached. The three library parts are requested one after another.
        AppLogger.d("SimklSyncService", "Performing full sequential Simkl sync")
        val movies = service.fetchSnapshotPart("Movies", SimklSyncServiceRefreshSnapshotMoviesClosure2x1(service, authHeader))
        val shows = service.fetchSnapshotPart("Shows", SimklSyncServiceRefreshSnapshotShowsClosure2x1(service, authHeader))
        val anime = service.fetchSnapshotPart("Anime", SimklSyncServiceRefreshSnapshotAnimeClosure2x1(service, authHeader))
        val playback = service.fetchPlaybackSnapshot(authHeader, refreshPlayback, refreshLibrary)

        // A failed part leaves its earlier snapshot value in place, so partial failures still
        // merge with older data.
        if (movies.succeeded) service.snapshotMovies = movies.value
        if (shows.succeeded) service.snapshotShows = shows.value
        if (anime.succeeded) service.snapshotAnime = anime.value
        if (playback.succeeded) service.snapshotPlayback = playback.value

        val movieRows = service.snapshotMovies ?: SimklAllItemsResponse()
        val showRows = service.snapshotShows ?: SimklAllItemsResponse()
        val animeRows = service.snapshotAnime ?: SimklAllItemsResponse()
        val playbackRows = service.snapshotPlayback ?: emptyList()
        // hasAnySuccess also counts values cached before this call. A fully failed fetch over an
        // existing snapshot therefore still rebuilds and reports usable.
        val hasAnySuccess = service.snapshotMovies != null ||
            service.snapshotShows != null ||
            service.snapshotAnime != null ||
            service.snapshotPlayback != null
        if (hasAnySuccess) {
            service.resolveMissingTmdbIds(movieRows, showRows, animeRows, playbackRows)
            service.rebuildCaches(movieRows, showRows, animeRows, playbackRows)
        }

        // Library data counts as applied only when movies, shows and anime all succeeded; playback
        // is reported separately.
        val librarySnapshot = movies.succeeded && shows.succeeded && anime.succeeded
        return SnapshotRefreshOutcome(
            usable = hasAnySuccess,
            deltaApplied = librarySnapshot,
            playbackFresh = playback.succeeded
        )
    }
}

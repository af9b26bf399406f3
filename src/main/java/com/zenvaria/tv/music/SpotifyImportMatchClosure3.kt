package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

/**
 * Matches each imported track to a playable track via the given source,
 * running at most 4 searches at once. Per-track failures are swallowed:
 * that track is simply unmatched, as is one whose best score is below 0.7.
 */
internal class SpotifyImportMatchClosure3(
    private val tracks: List<ImportedTrack>,
    private val source: MusicSource,
    private val onProgress: (Int, Int) -> Unit,
) : suspend (CoroutineScope) -> List<MusicTrack?> {

    override suspend fun invoke(scope: CoroutineScope): List<MusicTrack?> {
        val gate = Semaphore(4)
        var done = 0
        // Results are awaited in input order, so the output list lines up index-for-index with
        // tracks.
        return tracks.map { t ->
            scope.async {
                gate.acquire()
                try {
                    // Blank parts are dropped so a missing artist leaves no leading space.
                    val query = listOf(t.artist, t.title).filter { it.isNotBlank() }.joinToString(" ")
                    val candidates = runCatching { source.search(query).tracks }.getOrDefault(emptyList())
                    val best = candidates.maxByOrNull { SpotifyImport.score(t, it) }
                        ?.takeIf { SpotifyImport.score(t, it) >= 0.7 }
                    // The progress counter is shared across concurrent searches, so the increment
                    // and report are done under one lock to keep counts distinct and ordered.
                    synchronized(SpotifyImport) {
                        done++
                        onProgress(done, tracks.size)
                    }
                    best
                } finally {
                    gate.release()
                }
            }
        }.map { it.await() }
    }
}

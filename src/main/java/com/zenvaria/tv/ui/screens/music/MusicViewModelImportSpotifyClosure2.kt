/*
 * Imports Spotify playlist exports. The selected files are read and parsed on the IO dispatcher.
 * Their distinct tracks are matched against a source, with progress written into the UI state. The
 * matched tracks are then merged into the saved collections. invoke turns any failure into an
 * error result and clears the progress in every case.
 */
package com.zenvaria.tv.ui.screens.music

import android.net.Uri
import com.zenvaria.tv.music.ImportedPlaylist
import com.zenvaria.tv.music.ImportedTrack
import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicSource
import com.zenvaria.tv.music.MusicTrack
import com.zenvaria.tv.music.SpotifyImport
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class MusicViewModelImportSpotifyClosure2(
    private val model: MusicViewModel,
    private val source: MusicSource,
    private val files: List<Uri>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An exception's message becomes the error text, or its class simple name when the message
        // is null.
        val result = runCatching { importPlaylists() }
            .getOrElse { SpotifyImportResult(error = it.message ?: it.javaClass.simpleName) }
        // The result is published and the progress cleared in one update, so the screen switches
        // from progress to result in a single step.
        model._state.update { it.copy(importResult = result, importProgress = null) }
    }

    private suspend fun importPlaylists(): SpotifyImportResult {
        // Reading and parsing the selected files runs on the IO dispatcher.
        val imported = withContext(Dispatchers.IO) {
            files.flatMap { uri ->
                val (name, bytes) = model.repository.readDocument(uri)
                SpotifyImport.parse(name, bytes)
            }
        }
        // Files that yield no playlists produce the error code no_playlists rather than an empty
        // success.
        if (imported.isEmpty()) return SpotifyImportResult(error = "no_playlists")

        // De-duplicate tracks across playlists, then resolve them against the source.
        val all = imported.flatMap { it.tracks }.distinct()
        // Resolve progress is reported into the UI state as (done, total).
        val results = SpotifyImport.match(source, all) { done, total ->
            model._state.update {
                it.copy(importProgress = done to total)
            }
        }
        // Each distinct track is paired with its match by position; a null value marks a track
        // that stayed unmatched.
        val matched = all.zip(results).toMap()

        model.repository.updateCollections { collections ->
            applyImportedPlaylists(imported, matched, collections)
        }

        return SpotifyImportResult(
            playlists = imported.size,
            found = imported.sumOf { p -> p.tracks.count { matched[it] != null } },
            total = imported.sumOf { it.tracks.size },
        )
    }

    companion object {
        /** Applies the parsed playlists and their matched tracks to the collections. */
        fun applyImportedPlaylists(
            imported: List<ImportedPlaylist>,
            matched: Map<ImportedTrack, MusicTrack?>,
            collections: MusicCollections,
        ): MusicCollections {
            var updated = collections
            for (playlist in imported) {
                val tracks = playlist.tracks.mapNotNull { matched[it] }
                // Playlists with no matched tracks are skipped, so they create no empty playlist
                // and add no favorites.
                if (tracks.isEmpty()) continue
                if (playlist.liked) {
                    // Liked songs go to the local favorites instead of a playlist.
                    for (track in tracks.reversed()) {
                        // The isFavorite check keeps the import from toggling an already favored
                        // track back off.
                        if (!updated.isFavorite(track)) {
                            updated = updated.toggleFavorite(track)
                        }
                    }
                } else {
                    updated = updated.replaceImported(
                        UUID.randomUUID().toString(),
                        playlist.name,
                        tracks,
                        "spotify:${playlist.name}",
                    )
                }
            }
            return updated
        }
    }
}

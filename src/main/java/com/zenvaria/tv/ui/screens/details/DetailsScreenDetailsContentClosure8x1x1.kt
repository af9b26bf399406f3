package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zenvaria.tv.data.model.Episode
import kotlinx.coroutines.CoroutineScope

internal class DetailsScreenDetailsContentClosure8x1x1(
    private val episodes: List<Episode>,
    private val cachedSeasonEpisodes: SnapshotStateMap<Int, List<Episode>>,
    private val currentSeason: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * An empty list or one holding episodes from another season leaves the cache untouched, so no
     * season is stored under the wrong number.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Cache the episodes only when every one of them belongs to the current season.
        if (episodes.isNotEmpty() && episodes.all { it.seasonNumber == currentSeason }) {
            cachedSeasonEpisodes[currentSeason] = episodes
        }
    }
}

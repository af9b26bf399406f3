/*
 * The suspending counterpart of the cached lookup: it casts the receiver to MediaRepository and
 * loads a season's episodes as a non-null list, throwing ClassCastException otherwise.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.repository.MediaRepository

// Bound reference to MediaRepository.getSeasonEpisodes
internal class HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1x2(
    private val receiver: Any?
) : suspend (Int, Int) -> List<Episode> {

    override suspend fun invoke(showId: Int, seasonNumber: Int): List<Episode> =
        (receiver as MediaRepository).getSeasonEpisodes(showId, seasonNumber)
}

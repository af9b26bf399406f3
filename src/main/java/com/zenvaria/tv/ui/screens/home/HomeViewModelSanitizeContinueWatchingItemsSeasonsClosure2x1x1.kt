/*
 * Casts the held receiver to MediaRepository and reads cached episodes for a show's season,
 * passing a null result through; any other receiver type throws ClassCastException.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.repository.MediaRepository

// Bound reference to MediaRepository.peekCachedSeasonEpisodes
internal class HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1x1(
    private val receiver: Any?
) : (Int, Int) -> List<Episode>? {

    override fun invoke(showId: Int, seasonNumber: Int): List<Episode>? =
        (receiver as MediaRepository).peekCachedSeasonEpisodes(showId, seasonNumber)
}

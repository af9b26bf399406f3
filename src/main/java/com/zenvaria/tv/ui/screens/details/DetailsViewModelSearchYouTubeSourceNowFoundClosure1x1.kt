package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.api.YouTubeKidsCorpus
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.YouTubeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Searches YouTube for the request and builds streams from the hits, matched
 * against the request names plus the English title, which is fetched
 * concurrently with the search.
 */
internal class DetailsViewModelSearchYouTubeSourceNowFoundClosure1x1(
    private val request: DetailsViewModel.YouTubeSourceRequest,
    private val corpus: YouTubeKidsCorpus,
    private val viewModel: DetailsViewModel
) : suspend (CoroutineScope) -> List<StreamSource> {
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // Started before the search so the title lookup overlaps the network search instead of
        // following it.
        val englishTitleAsync = scope.async { viewModel.englishTitleOf(request.mediaType, request.tmdbId) }
        val queryItems = YouTubeSource.search(request.query, corpus, viewModel.youTubeSearchApi::search)
        // Waits for the title only after the search returns; the match names are the request names
        // plus that title.
        val series = request.names + englishTitleAsync.await()
        return YouTubeSource.streams(queryItems, series)
    }
}

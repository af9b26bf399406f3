package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Run one smart search through discover or a similar-title lookup. */
internal class SearchViewModelExecuteSmartSearchItemsClosure1x1(
    private val sq: SearchViewModel.SmartQuery,
    private val model: SearchViewModel
) : suspend (CoroutineScope) -> List<MediaItem> {

    /**
     * A seed title in similarTo takes priority, so type, genre, sort and vote filters are ignored
     * on that path.
     */
    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> {
        // Only the first search hit is used as the seed; no hit gives an empty list.
        sq.similarTo?.let { title ->
            // resolve the seed title to an id, then fetch similar
            val seed = model.mediaRepository.search(title).firstOrNull()
                ?: return EMPTY_MEDIA_ITEMS
            return model.mediaRepository.getSimilar(seed.mediaType, seed.id)
        }

        // Computed once before the branch so the TV, anime and combined cases share the same
        // mapped genres.
        val rawTv = model.mapMovieGenresToTvGenres(sq.genreId)  // TV-appropriate genres for TV sides
        return when (sq.type) {
            DiscoverType.MOVIES  -> model.mediaRepository.discoverMovies(sq.genreId, sq.sort, sq.minVotes, 1)
            DiscoverType.TV_SHOWS -> model.mediaRepository.discoverTv(rawTv, sq.sort, sq.minVotes, 1)
            DiscoverType.ANIME ->
                model.mediaRepository.discoverTv(
                    model.buildAnimeGenre(rawTv), sq.sort, sq.minVotes, 1, keywords = "210024"
                )
            // coroutineScope makes a failure in either request cancel the other and propagate.
            DiscoverType.ALL     -> coroutineScope {
                // movies and TV are fetched in parallel, then interleaved
                val movies = async { model.mediaRepository.discoverMovies(sq.genreId, sq.sort, sq.minVotes, 1) }
                val tv = async { model.mediaRepository.discoverTv(rawTv, sq.sort, sq.minVotes, 1) }
                model.interleave(movies.await(), tv.await())
            }
        }
    }
}

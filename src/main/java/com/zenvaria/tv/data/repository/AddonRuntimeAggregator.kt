/*
 * Runs one fetch per add-on through StreamRepository for a movie or an episode request, with all
 * fetches started together in one coroutine scope. awaitAll returns the answers in the order of
 * the add-on list, and they are flattened. distinctBy on providerScopedStreamIdentity then keeps
 * the first stream of each identity, so an earlier add-on's copy wins. The two request classes
 * only carry the arguments the repository calls take.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** What a movie's streams are asked for by. */
data class MovieRuntimeRequest(
    val imdbId: String,
    val title: String,
    val year: Int?,
    val nativeType: String?
)

/** What an episode's streams are asked for by. */
data class EpisodeRuntimeRequest(
    val imdbId: String,
    val season: Int,
    val episode: Int,
    val tmdbId: Int?,
    val tvdbId: Int?,
    val genreIds: List<Int>,
    val originalLanguage: String?,
    val title: String,
    val airDate: String?,
    val animeQueryOverride: String?,
    val nativeType: String?
)

/**
 * Asks all the given add-ons at once for a title's streams and puts their answers together in
 * the add-ons' order, each stream once; an add-on that fails adds nothing.
 */
class AddonRuntimeAggregator(private val repository: StreamRepository) {

    suspend fun resolveMovieStreams(addons: List<Addon>, request: MovieRuntimeRequest): List<StreamSource> =
        collect(addons) { addon ->
            repository.fetchMovieStreamsFromAddon(addon, request.imdbId, request.title, request.year, request.nativeType)
        }

    suspend fun resolveEpisodeStreams(addons: List<Addon>, request: EpisodeRuntimeRequest): List<StreamSource> =
        collect(addons) { addon ->
            repository.fetchEpisodeStreamsFromAddon(
                addon, request.imdbId, request.season, request.episode, request.tmdbId, request.tvdbId,
                request.genreIds, request.originalLanguage, request.title, request.animeQueryOverride,
                request.airDate, request.nativeType
            )
        }

    private suspend fun collect(addons: List<Addon>, fetch: suspend (Addon) -> List<StreamSource>): List<StreamSource> =
        coroutineScope {
            addons.map { addon ->
                async {
                    try {
                        fetch(addon)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        emptyList()
                    }
                }
            }.awaitAll().flatten().distinctBy { providerScopedStreamIdentity(it) }
        }
}

/*
 * Builds a scrobble-clear body for a movie or for one episode of a show, then sends it to the
 * MDBList API with the current profile's credentials. Each request carries either an OAuth bearer
 * header or an API key, never both. A 401 on an API key asks the repository to mark that key
 * rejected. A 401 on OAuth forces one token refresh and exactly one retry.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbIds
import com.zenvaria.tv.data.api.MdbScrobbleClearBody
import com.zenvaria.tv.data.api.MdbScrobbleEpisodeNumber
import com.zenvaria.tv.data.api.MdbScrobbleMovie
import com.zenvaria.tv.data.api.MdbScrobbleSeason
import com.zenvaria.tv.data.api.MdbScrobbleShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

import retrofit2.HttpException

/**
 * Clears the MDBList playback scrobble for a movie or a single episode.
 * Missing auth and request failures are logged, not thrown; cancellation is rethrown.
 */
internal class MdbListRepositoryClearPlaybackClosure2(
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?,
    private val repository: MdbListRepository
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Every media type other than MOVIE takes the episode branch.
        val body = if (mediaType == MediaType.MOVIE) {
            MdbScrobbleClearBody(movie = MdbScrobbleMovie(ids = MdbIds(tmdb = tmdbId)))
        } else {
            val s = season; val e = episode
            // This exits before any auth lookup, so nothing is sent or logged; for example, season
            // 2 with a null episode returns silently.
            if (s == null || e == null) return // episode clear needs both pins
            MdbScrobbleClearBody(show = MdbScrobbleShow(ids = MdbIds(tmdb = tmdbId), season = MdbScrobbleSeason(number = s, episode = MdbScrobbleEpisodeNumber(e))))
        }
        try {
            // The same profile id is used for resolving auth and for any later markRejected call,
            // so both act on one profile.
            val profileId = repository.profileManager.getProfileIdSync()
            // A null result becomes the repository's unavailable exception, which the outer catch
            // logs rather than propagates.
            val auth = repository.resolveAuth(profileId, forceRefresh = false)
                ?: throw repository.unavailable(profileId)
            try {
                when (auth) {
                    is MdbListRepository.MdbListAuth.OAuth -> repository.api.scrobbleClear("Bearer ${auth.accessToken}", null, body)
                    is MdbListRepository.MdbListAuth.ApiKey -> repository.api.scrobbleClear(null, auth.apiKey, body)
                }
            } catch (e: HttpException) {
                // Non-401 HTTP errors skip all auth handling and reach the outer catch.
                if (e.code() != 401) throw e
                when (auth) {
                    // A rejected API key is marked as such; there is no token to refresh.
                    is MdbListRepository.MdbListAuth.ApiKey -> {
                        // markRejected decides the exception. True yields a reconnect-required
                        // error, and false rethrows the original 401. The outer catch logs both.
                        if (repository.markRejected(profileId, auth)) throw MdbListAuthUnavailable(reconnectRequired = true) else throw e
                    }
                    // Refresh the access token and retry once; a second 401 marks the auth rejected.
                    is MdbListRepository.MdbListAuth.OAuth -> {
                        // The refused token is passed as rejectedToken. Anything but an OAuth
                        // result, including null or an API key, ends as unavailable.
                        val healed = repository.resolveAuth(profileId, forceRefresh = true, rejectedToken = auth.accessToken) as? MdbListRepository.MdbListAuth.OAuth
                            ?: throw repository.unavailable(profileId)
                        try {
                            repository.api.scrobbleClear("Bearer ${healed.accessToken}", null, body)
                        } catch (e2: HttpException) {
                            if (e2.code() != 401) throw e2
                            // The retry gets the same treatment as the API-key case, so a second
                            // 401 is not retried again.
                            if (repository.markRejected(profileId, healed)) throw MdbListAuthUnavailable(reconnectRequired = true) else throw e2
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Rethrowing cancellation lets the coroutine stop normally. Every other failure ends
            // here as a log entry.
            if (e is CancellationException) throw e
            AppLogger.e(repository.TAG, "scrobble clear failed", e)
        }
    }
}

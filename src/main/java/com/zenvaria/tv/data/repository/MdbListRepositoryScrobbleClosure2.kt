/*
 * Builds an MDBList scrobble body from a progress percentage and TMDB ids, then sends it with the
 * auth resolved for the current profile. A movie gets a movie body, and any other media type gets
 * a show body with season and episode. An API key or OAuth token is picked, and a 401 response is
 * handled differently for each. An API key may be marked rejected, while an OAuth token gets a
 * single forced refresh and retry.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbIds
import com.zenvaria.tv.data.api.MdbScrobbleBody
import com.zenvaria.tv.data.api.MdbScrobbleEpisodeNumber
import com.zenvaria.tv.data.api.MdbScrobbleMovie
import com.zenvaria.tv.data.api.MdbScrobbleSeason
import com.zenvaria.tv.data.api.MdbScrobbleShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.zenvaria.tv.util.AppLogger

import java.util.concurrent.CancellationException

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope

import retrofit2.HttpException

/**
 * Sends a watch-progress scrobble with the given [action] to MDBList.
 * Failures other than cancellation are logged, not thrown.
 */
internal class MdbListRepositoryScrobbleClosure2(
    private val progress: Float,
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?,
    private val repository: MdbListRepository,
    private val action: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Clamps progress to 0..100 and rounds it to two decimals, so 42.3456 becomes 4234.56,
        // then 4235, then 42.35, and 150 becomes 100.0.
        val clampedProgress = (progress.coerceIn(0f, 100f) * 100f).roundToInt() / 100f
        val body: MdbScrobbleBody = if (mediaType == MediaType.MOVIE) {
            MdbScrobbleBody(progress = clampedProgress, movie = MdbScrobbleMovie(ids = MdbIds(tmdb = tmdbId)))
        } else {
            // A non-movie without a season or an episode returns here, before any network call and
            // without logging anything.
            if (season == null || episode == null) return
            MdbScrobbleBody(
                progress = clampedProgress,
                show = MdbScrobbleShow(
                    ids = MdbIds(tmdb = tmdbId),
                    season = MdbScrobbleSeason(number = season, episode = MdbScrobbleEpisodeNumber(episode))
                )
            )
        }

        try {
            val profileId = repository.profileManager.getProfileIdSync()
            // With no usable auth, the exception from unavailable goes to the outer catch.
            val auth = repository.resolveAuth(profileId, forceRefresh = false)
                ?: throw repository.unavailable(profileId)
            try {
                when (auth) {
                    is MdbListAuth.OAuth -> repository.api.scrobble(action, "Bearer ${auth.accessToken}", null, body)
                    is MdbListAuth.ApiKey -> repository.api.scrobble(action, null, auth.apiKey, body)
                }
            } catch (e: HttpException) {
                // Only a 401 leads to auth handling; any other HTTP error goes straight to the
                // outer catch.
                if (e.code() != 401) throw e
                when (auth) {
                    is MdbListAuth.ApiKey -> {
                        // If markRejected returns true, the caller gets a reconnect-required
                        // error; otherwise the original 401 is rethrown.
                        if (repository.markRejected(profileId, auth)) throw MdbListAuthUnavailable(reconnectRequired = true)
                        throw e
                    }
                    is MdbListAuth.OAuth -> {
                        // A rejected OAuth token gets one forced refresh and retry
                        val refreshed = repository.resolveAuth(
                            profileId,
                            forceRefresh = true,
                            rejectedToken = auth.accessToken
                        ) as? MdbListAuth.OAuth
                            ?: throw repository.unavailable(profileId)
                        // The retry happens only once; a second 401 marks the refreshed token
                        // rejected, not the old one.
                        try {
                            repository.api.scrobble(action, "Bearer ${refreshed.accessToken}", null, body)
                        } catch (retry: HttpException) {
                            if (retry.code() != 401) throw retry
                            if (repository.markRejected(profileId, refreshed)) {
                                throw MdbListAuthUnavailable(reconnectRequired = true)
                            }
                            throw retry
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine can still be cancelled; every other
            // exception is only logged with the action name.
            if (e is CancellationException) throw e
            AppLogger.e(repository.TAG, "scrobble $action failed", e)
        }
    }
}

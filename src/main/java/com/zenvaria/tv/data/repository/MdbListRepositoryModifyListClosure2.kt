package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbListModifyResponse
import com.zenvaria.tv.data.api.MdbTmdbRef
import com.zenvaria.tv.data.api.MdbWatchlistModifyBody
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

/**
 * Adds a title to, or removes it from, an mdblist list identified by [listId]. The action
 * (`add`/`remove`) follows [add].
 *
 * Authenticates with a Bearer OAuth access token or with an API key. On a 401 an API key is marked
 * rejected, while an OAuth token is refreshed once and the request retried.
 */
internal class MdbListRepositoryModifyListClosure2(
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val repository: MdbListRepository,
    private val add: Boolean,
    private val listId: Long,
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean = with(repository) {
        val action = if (add) "add" else "remove"
        try {
            // Any type that is not MOVIE is sent under shows.
            val body = if (mediaType == MediaType.MOVIE) {
                MdbWatchlistModifyBody(movies = listOf(MdbTmdbRef(tmdbId)))
            } else {
                MdbWatchlistModifyBody(shows = listOf(MdbTmdbRef(tmdbId)))
            }
            // Auth state is kept per profile.
            val profileId = profileManager.getProfileIdSync()

            suspend fun sendListModify(auth: MdbListAuth): MdbListModifyResponse {
                return when (auth) {
                    is MdbListAuth.ApiKey -> api.modifyList(listId, action, null, auth.apiKey, body)
                    is MdbListAuth.OAuth -> api.modifyList(listId, action, "Bearer ${auth.accessToken}", null, body)
                }
            }

            val auth = resolveAuth(profileId, forceRefresh = false) ?: throw unavailable(profileId)
            val response: MdbListModifyResponse = try {
                sendListModify(auth)
            } catch (e: HttpException) {
                // Only 401 takes the auth-recovery path; any other HTTP status is rethrown and
                // ends as false.
                if (e.code() != 401) throw e
                if (auth is MdbListAuth.ApiKey) {
                    // An API key cannot be refreshed, so a 401 goes straight to marking it
                    // rejected; the service-rejected error is thrown only when that marking
                    // reports true.
                    if (markRejected(profileId, auth)) throw MdbListAuthUnavailable(reconnectRequired = true)
                    throw e
                }
                // OAuth: refresh once and retry; if now valid use that token, else mark rejected.
                val refreshed = (auth as MdbListAuth.OAuth)
                    .let { resolveAuth(profileId, forceRefresh = true, rejectedToken = it.accessToken) }
                // A forced refresh that yields no OAuth token, or falls back to an API key, ends
                // the attempt rather than retrying with another kind of auth.
                val retryAuth = refreshed as? MdbListAuth.OAuth ?: throw unavailable(profileId)
                try {
                    sendListModify(retryAuth)
                } catch (e2: HttpException) {
                    if (e2.code() != 401) throw e2
                    // If the refreshed token also gets a 401, there is no second refresh; the
                    // token is marked rejected and the call fails.
                    if (markRejected(profileId, retryAuth)) throw MdbListAuthUnavailable(reconnectRequired = true)
                    throw e2
                }
            }
            // A successful call does not guarantee the change was applied; see [listChangeAccepted].
            val accepted = listChangeAccepted(response, mediaType, add)
            if (!accepted) AppLogger.w(TAG, "list $action not applied: $response")
            accepted
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops; every other failure, auth
            // ones included, is logged and turned into false.
            if (e is CancellationException) throw e
            AppLogger.e(TAG, "list $action failed", e)
            false
        }
    }
}

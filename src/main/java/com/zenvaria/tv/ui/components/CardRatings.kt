package com.zenvaria.tv.ui.components

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * In-memory rating cache keyed by media type and id.
 *
 * Lookups are lazy and cached for app lifetime.
 * Requests are deduped: at most one request per key.
 */
object CardRatings {

    // App-wide rating fetcher; requests are skipped while it is unset.
    @Volatile
    var fetcher: (suspend (MediaType, Int) -> String?)? = null

    /** Cache: mediaType_id -> imdbRating string e.g. "8.6" */
    val imdb: SnapshotStateMap<String, String> = mutableStateMapOf()

    /** Keys that have already been requested: "mediaType_id" */
    private val requested: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Caps concurrent background rating lookups. */
    private val permits = Semaphore(4)

    /**
     * SupervisorJob keeps one failing lookup from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * For example, a movie with id 550 gives the key "MOVIE_550" if MediaType prints its enum
     * name.
     */
    fun key(mediaType: MediaType, id: Int) = "${mediaType}_${id}"

    /**
     * Set a card rating synchronously.
     *
     * Pass null or blank to mark "no rating" (cached so we never retry).
     */
    fun put(mediaType: MediaType, id: Int, rating: String?) {
        val k = key(mediaType, id)
        // Null and blank both become an empty string, so the key counts as resolved and request
        // never fetches it again.
        imdb[k] = rating?.trim().orEmpty()
    }

    /**
     * Request rating in background (call from LaunchedEffect). Non-blocking.
     * Deduplicates: at most one request per key.
     */
    fun request(mediaType: MediaType, id: Int) {
        if (id <= 0) return
        val k = key(mediaType, id)
        val fetch = fetcher ?: return
        // A key already in the cache or already claimed in requested is skipped, so each key is
        // fetched at most once for the app's lifetime, even after a failure.
        if (imdb.containsKey(k) || !requested.add(k)) return
        scope.launch {
            val result = try {
                permits.withPermit { fetch(mediaType, id) }
            } catch (e: Exception) {
                // CancellationException is an Exception, so it is rethrown to keep coroutine
                // cancellation working; any other failure is cached as "no rating".
                if (e is CancellationException) throw e
                null
            }
            // The Compose snapshot map is written on the main thread; a failed or null result is
            // stored as an empty string, which marks the key as resolved.
            withContext(Dispatchers.Main.immediate) {
                imdb[k] = result?.trim().orEmpty()
            }
        }
    }
}

/*
 * Runs one blocking OkHttp call on the playback client and turns its reply into a reachability
 * verdict, recording each verdict against the resolved stream before returning it. Exceptions
 * thrown by execute are not caught here, so they reach the caller with no host note recorded.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.network.OkHttpProvider
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.util.Locale

/**
 * Probes a playable URL. A 416 reply still counts as reachable; any other non-success
 * code or an HTML content type counts as unreachable. Outcomes are recorded through
 * [StreamRepository.notePlaybackHostSuccess]/[StreamRepository.notePlaybackHostFailure].
 */
internal class StreamRepositoryIsHttpStreamReachableClosure2x6(
    private val request: Request,
    private val repository: StreamRepository,
    private val resolved: StreamSource
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        OkHttpProvider.playbackClient.newCall(request).execute().use { response ->
            when {
                // Checked before isSuccessful because 416 is outside the 2xx range and would
                // otherwise be recorded as a failure.
                response.code == 416 -> {
                    repository.notePlaybackHostSuccess(resolved)
                    true
                }
                !response.isSuccessful -> {
                    repository.notePlaybackHostFailure(resolved, "reachable_http_${response.code}")
                    false
                }
                // A missing header becomes an empty string and passes; lowercasing lets a header
                // such as Text/HTML still match.
                response.headers["Content-Type"].orEmpty().lowercase(Locale.US).contains("text/html") -> {
                    repository.notePlaybackHostFailure(resolved, "reachable_html")
                    false
                }
                else -> {
                    repository.notePlaybackHostSuccess(resolved)
                    true
                }
            }
        }
}
